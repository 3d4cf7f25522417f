/*
 * Chooses how a game starts once a GameState arrives. A non-empty opponent name goes straight to
 * multiplayer; otherwise a list offers multiplayer or one of three single-player levels. The
 * choice is stored in state.settings as a Boolean multiplayer flag and an Integer turn limit
 * before the game is started.
 */
package unnamed;

import com.belralia.games.midp.Games;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class GameTypeMenu implements GameStateListener, CommandListener {

	private Games game;

	private Display display;

	private GameState state;

	private List typeList;

	public GameTypeMenu(Games mid) {
		game = mid;
		display = game.getDisplay();
	}

	public void onGameState(GameState state) {
		this.state = state;
		if (this.state.opponentName != null
				&& !this.state.opponentName.equals(""))
			game.startMultiPlayer();
		else
			showTypeMenu();
	}

	private void showTypeMenu() {
		typeList = new List("Select game type:", Choice.IMPLICIT,
											  new String[] { "MultiPlayer", "Single Easy",
														   "Single Medium", "Single Hard" }, null);
		typeList.setCommandListener(this);
		display.setCurrent(typeList);
	}

	/**
	 * Needs typeList and state set by onGameState. Index 0 stores true with 60000 ms; index 1
	 * gives 60000 ms, index 2 gives 50000 ms, and index 3 or higher gives 40000 ms, each stored
	 * with false.
	 */
	public void commandAction(Command command, Displayable displayable) {

		int i = typeList.getSelectedIndex();

		if (i == 0) {
			state.settings = new Object[] { new Boolean(true),
					new Integer(60000) };
			game.startMultiPlayer();
		} else {

			game.prepareSinglePlayer();

			int turnLimitMs;

			switch (i) {
			case 1:
				turnLimitMs = 60000;
				break;
			case 2:
				turnLimitMs = 50000;
				break;
			default:
				turnLimitMs = 40000;
				break;
			}
			state.settings = new Object[] { new Boolean(false),
					new Integer(turnLimitMs) };
			game.startSinglePlayer(this.state);
		}
	}
}
