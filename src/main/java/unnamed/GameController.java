/*
 * Contract for turn checks, move replay, final points and incoming chat.
 */
package unnamed;

public interface GameController {

	public boolean isMyTurn();

	byte playMoves(MoveList moves);

	void showPoints(int points);

	void receiveMessage(ChatMessage message);

}
