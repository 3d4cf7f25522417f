/*
 * Registers the Ball Shot game with the Games base class and builds a play session on request.
 * When handleEvent gets status 10, it reads the network flag and rate from the state's settings.
 * It then creates a board, an OpponentTurn session and a GameScreen over that board, links session
 * and screen to each other and to the state, runs the screen on its own thread and shows it.
 */
package com.belralia;

import com.belralia.games.midp.Games;

import unnamed.Display2;
import unnamed.GameScreen;
import unnamed.GameSession;
import unnamed.GameState;
import unnamed.GameStateListener;
import unnamed.GameTypeMenu;
import unnamed.HexBoard;
import unnamed.OpponentTurn;

public class BallShot extends Games {

	public BallShot() {
		super(new String[] { "Ball Shot" }, new byte[] { 10 },
				new String[] { "Connect 3 balls of the same color to pop them."	+
						" All balls that are no longer connected to the top are sent to the opponent."
						+ " To see in-game menu press '*' or '#'." +
							" In multiplayer mode when a message is received from opponent a" +
							" letter icon appears, to view the message press '*' or '#'." });
		super.optionEnabled = false;

	}

	public void handleEvent(GameState newState) {
		GameSession session = null;
		GameScreen canvas = null;
		boolean networked = false;
		System.gc();

		switch (newState.status) {

		// start a new session
		case 10: {
			// The settings must be an Object[] with a Boolean at index 0 and an Integer at index
			// 1, or the casts throw.
			Object[] params = (Object[]) newState.settings;
			networked = ((Boolean) params[0]).booleanValue();
			int gameRate = ((Integer) params[1]).intValue();
			HexBoard board = new HexBoard();
			session = new OpponentTurn(Display2
					.getInstance(), newState, board);

			canvas = new GameScreen(board, getDisplay(), networked,
					gameRate);

			board.setEnabled(false);
			// Session and screen hold references to each other, so both links are set before the
			// screen thread starts.
			session.setCanvas(canvas);
			canvas.setSession(session);
			newState.controller = session;
			new Thread(canvas).start();
		}
			break;
		}

		// networked is only set in the status 10 case, so other statuses never reach
		// endTurnIfNotMine.
		if (networked)
			session.endTurnIfNotMine();
		setScreen(canvas);

	}

	/**
	 * screenIndex is ignored, so every index gets a new GameTypeMenu.
	 */
	public GameStateListener createScreen(int screenIndex) {
		return new GameTypeMenu(this);
	}

	public short getGameId() {
		return 61;
	}

	public String getVersion() {
		return "2.2enf";
	}

	public String getBuildDate() {
		return "3 2004";
	}

	public String getHomeUrl() {
		return "wap.gamesite.example";
	}

	public short getMinPlayers() {
		return 8;
	}

	public short getMaxPlayers() {
		return 8;
	}
}
