/*
 * Session whose isMyTurn is always false. Single moves and chat are sent through the game. A
 * replay result of 4 resets the turn, waits two seconds and shows the result screen with code 8
 * and zero points.
 */
package unnamed;

public class OpponentTurn extends GameSession {

	private GameState state;

	public OpponentTurn(Display2 game, GameState state, 
										   MoveExecutor executor) {
		super(game, executor);
		this.state = state;
	}

	public boolean isMyTurn() {
		return false;
	}

	/**
	 * Wraps the two bytes as one move padded with two zero bytes.
	 */
	public void sendMove(byte first, byte second) {
		MoveList moves = new MoveList();
		moves.add(first, second, (byte) 0, (byte) 0);
		game.sendMoves(moves);
	}

	public void dispose() {
		super.dispose();
		state = null;
	}

	public void showPoints(int points) {
		((GameScreen) canvas).setRunning(false);
		super.showPoints(points);
	}

	public byte playMoves(MoveList moves) {
		byte result = super.playMoves(moves);
		if (result == 4)
			endTurnAfterDelay();
		return result;
	}

	public void endTurnAfterDelay() {
		game.resetTurn();
		try {
			Thread.sleep(2000);
		}catch (InterruptedException ignored) {
		}
		((GameScreen) canvas).setRunning(false);
		canvas.showResult((byte) 8, 0);
	}

	/**
	 * After the chat text, an empty move list is sent as well.
	 */
	public void sendMessage(String text) {
		super.sendMessage(text);

		game.sendMoves(new MoveList());
	}

}
