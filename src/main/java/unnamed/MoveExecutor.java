/*
 * Applies four-byte moves for a result code, with access to and reset of its move list.
 */
package unnamed;

public interface MoveExecutor {

	public byte executeMove(byte first, byte second, byte third, byte fourth)
			throws GameException;

	public MoveList getMoves();

	public void reset();
}
