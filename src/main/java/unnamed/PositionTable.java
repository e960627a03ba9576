/*
 * Maps an index to a pair of values held in two parallel 28-entry tables. lookup reads the same
 * position from both tables and returns the two values in a new two-element array, distance first.
 */
package unnamed;

public class PositionTable {

    private static byte[] ids = new byte[]{
        0x01,
        0x02,
        0x03,
        0x04,
        0x05,
        0x06,
        0x07,
        0x08,
        0x09,
        0x0A,
        0x0B,
        0x0C,
        0x0D,
        0x0E,
        0x0F,
        0x10,
        0x11,
        0x12,
        0x13,
        0x14,
        0x15,
        0x16,
        0x17,
        0x18,
        0x19,
        0x1A,
        0x1B,
        0x1C
    };
    private static short[] distances = new short[]{
        0x0019,
        0x0023,
        0x0028,
        0x002D,
        0x0037,
        0x003C,
        0x0046,
        0x0050,
        0x0055,
        0x005F,
        0x0064,
        0x0069,
        0x0073,
        0x0078,
        0x0082,
        0x0087,
        0x0091,
        0x0096,
        0x009B,
        0x00A5,
        0x00AA,
        0x00B4,
        0x00B9,
        0x00C3,
        0x00C8,
        0x00D2,
        0x00D7,
        0x00E1
    };
    private static short[] delays = new short[]{
        0x09C4,
        0x09C4,
        0x09C4,
        0x09C4
    };

    // returns {distance, id} for the given index, or null for a negative index
    public static short[] lookup(byte id) {
        // Only negative indexes are screened; an index of 28 or more throws
        // ArrayIndexOutOfBoundsException. Each call builds a fresh array, so callers may keep or
        // change the result.
        if (id < 0) {
            return null;
        }
        short[] run = new short[2];
        run[1] = (short) ids[id];
        run[0] = distances[id];
        return run;
    }
}
