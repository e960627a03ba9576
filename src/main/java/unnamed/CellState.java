package unnamed;

public class CellState {
	public int count;
	/**
	 * There are five entries, and each starts at -1 rather than the default 0.
	 */
	public byte[] buffer = {
		-1,
		-1,
		-1,
		-1,
		-1
	};
	public byte state;
}
