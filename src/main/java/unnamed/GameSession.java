/*
 * Base game session joining a Display2 game, a MoveExecutor and a GameCanvas. Moves are replayed
 * through the executor, and the canvas shows the status after each one. Menu choices made on the
 * canvas come back here to resume play, compose chat, give up or leave the game. setCanvas must be
 * called before any method that touches the canvas, and dispose releases both the canvas and the
 * executor.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

public abstract class GameSession implements GameController {

	public MoveExecutor executor;

	public GameCanvas canvas;

	public Display2 game;

	public Display2 getGame() {
		return game;
	}

	public abstract boolean isMyTurn();

	public GameSession(Display2 game, MoveExecutor executor) {
		this.game = game;
		this.executor = executor;
	}

	public void endTurnIfNotMine() {
		if (!isMyTurn()) {
			game.setTurnActive(false);
		}
	}

	// Plays each move in turn, pausing between moves; returns the last move's result.
	public byte playMoves(MoveList moves) {
		// An empty list returns -1. A GameException stops replay and returns the result of the
		// last move that succeeded, and the executor's move list is then left uncleared.
		byte result = -1;
		int delay = 1000;
		Vector entries = moves.getEntries();
		try {
			// Devices that reject this light setting throw IllegalArgumentException, which is
			// ignored so replay still runs.
			DeviceControl.setLights(0, 80);
		} catch (IllegalArgumentException ignored) {
		}
		try {
			int size = entries.size();
			for (int i = 0; i < size; i++) {
				byte[] me = (byte[]) entries.elementAt(i);

				result = executor.executeMove(me[0], me[1], me[2],
						me[3]);

				canvas.setStatus(result, true);

				// There is no pause after the final move, so three moves wait two seconds in
				// total.
				if (i != size - 1) {
					try {
						Thread.sleep(delay);
					}catch (InterruptedException ignored) {
					}
				}
			}
			if (executor.getMoves() != null)
				executor.getMoves().clear();

			return result;
		}catch (GameException ignored) {
		}
		return result;
	}

	public void showPoints(int points) {
		canvas.showResult(game.getState().mode, points);
	}

	public void receiveMessage(ChatMessage message) {
		if (message != null)
			canvas.showIncomingMessage(message);
	}

	public void sendMessage(String text) {
		game.sendChat(text);
	}

	public void setBusy(boolean showMenu) {
		game.resetTurn();
		if (showMenu)
			canvas.showPostGameMenu();
	}

	public void dispose() {
		canvas.dispose();
		executor.reset();
		executor = null;
		canvas = null;
		System.gc();
	}

	public String[] getInGameMenuItems() {
		return new String[] { "Back", "Send message",
				"Give up" };
	}

	public Object[] getInGameImages() {
		return null;
	}

	/**
	 * Choice 2 gives up by resetting the turn and opening the post-game menu; every choice returns
	 * 2.
	 */
	public int handleInGameMenu(int menuitem) {
		switch (menuitem) {
		case 0:
			canvas.returnToCanvas();
			break;
		case 1:
			canvas.showSendMessage();
			break;
		case 2:
			setBusy(true);
			break;
		}
		return 2;
	}

	public String[] getPostGameMenuItems() {
		return new String[] { "Main menu", "Play again",
				"Message opponent" };
	}

	public Object[] getPostGameImages() {
		return null;
	}

	/**
	 * Each choice hands control to the game and then disposes this session, leaving canvas and
	 * executor null.
	 */
	public int handlePostGameMenu(int menuitem) {
		switch (menuitem) {
		case 0:
			game.showMainMenu();
			dispose();
			break;
		case 1:
			game.restartGame();
			dispose();
			break;
		case 2:
			game.messageOpponent();
			dispose();
			break;
		}
		return 2;
	}

	public void setCanvas(GameCanvas canvas) {
		this.canvas = canvas;
	}

}
