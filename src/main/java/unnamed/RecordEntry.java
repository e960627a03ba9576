/*
 * Holds a slot, a level and a five-byte name preset to -1.
 */
package unnamed;

public class RecordEntry {
	public int slot;
	public byte[] name = {
		-1,
		-1,
		-1,
		-1,
		-1
	};
	public byte level;
}
