/*
 * Holds two byte arrays and a count together, with no behaviour of its own.
 */
package unnamed;

public class Chunk {

    public byte[] first;
    public byte[] second;
    public int count;

    public Chunk(byte[] first, byte[] second, int count) {
        this.first = first;
        this.second = second;
        this.count = count;
    }
}
