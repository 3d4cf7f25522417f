/*
 * Shows a main menu with one row for each game name and a last Help row, and turns each choice
 * into a screen. A chosen game gets a new GameState whose status is the game's id, and
 * Display2.play hands it to the screen from createScreen. MultiPlayer asks for the player's name
 * once and then hands over to Display2's login. Back and errors come back through returnToMenu.
 * The constructor makes the Display2 that Display2.getInstance() returns, so the MIDlet must exist
 * before any session code runs.
 */
package com.belralia.games.midp;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.Display2;
import unnamed.GameState;
import unnamed.GameStateListener;
import unnamed.LoadingCanvas;

/**
 * The games framework's MIDlet: a main menu of the games and Help. A chosen game gets a new
 * GameState, which the game's own screen takes over.
 */
public abstract class Games extends MIDlet implements CommandListener {

	public boolean optionEnabled = true;

	/**
	 * Set by Display2.findOpponent to the canvas shown while waiting for an opponent.
	 */
	public LoadingCanvas loadingCanvas;

	/**
	 * Parallel to ids and helps: menu row i stands for names[i], ids[i] and helps[i], so both
	 * other arrays need at least names.length entries.
	 */
	private String[] names;

	private byte[] ids;

	private String[] helps;

	private List menu;

	private TextBox nameBox;

	private Command exitCommand = new Command("Exit", Command.EXIT, 1);

	private Command backCommand = new Command("Back", Command.BACK, 1);

	public Games(String[] names, byte[] ids, String[] helps) {
		this.names = names;
		this.ids = ids;
		this.helps = helps;
		// Display2 registers itself as the static instance here, so the last Games constructed is
		// the one every session reaches.
		new Display2(this);
	}

	public abstract void handleEvent(GameState state);

	/**
	 * Called with the chosen menu row, which is also the index into names and ids.
	 */
	public abstract GameStateListener createScreen(int screenIndex);

	/**
	 * Sent as valueA of the find and stop requests while looking for an opponent.
	 */
	public abstract short getGameId();

	/**
	 * Goes into every server request and onto the Help form.
	 */
	public abstract String getVersion();

	public abstract String getBuildDate();

	public abstract String getHomeUrl();

	protected void startApp() {
		// A resumed MIDlet keeps the screen it had.
		if (menu != null)
			return;
		menu = new List("Menu", Choice.IMPLICIT);
		for (int i = 0; i < names.length; i++)
			menu.append(names[i], null);
		menu.append("Help", null);
		menu.addCommand(exitCommand);
		menu.setCommandListener(this);
		setScreen(menu);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	public void setScreen(Displayable screen) {
		getDisplay().setCurrent(screen);
	}

	public void returnToMenu(String message) {
		if (message == null) {
			setScreen(menu);
			return;
		}
		// An alert with a null next screen, so the menu it should return to is given in
		// callSerially below.
		final Alert alert = new Alert(null, message, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		// The menu is shown first, so that the screen before it is hidden properly.
		setScreen(menu);
		// Deferred until pending events are done, so the alert opens over the menu just made
		// current and falls back to it on dismiss.
		getDisplay().callSerially(new Runnable() {
			public void run() {
				getDisplay().setCurrent(alert, menu);
			}
		});
	}

	/** A local game has no opponent and no worker. */
	public void prepareSinglePlayer() {
		GameState state = Display2.getInstance().getState();
		state.opponentName = null;
		state.release();
	}

	public void startSinglePlayer(GameState state) {
		handleEvent(state);
	}

	/** Asks the player's name until a login has taken one. */
	public void startMultiPlayer() {
		// A name already in the state only needs a login, and Display2.login goes straight to
		// finding an opponent when a key exists.
		if (Display2.getInstance().getState().playerName != null) {
			Display2.getInstance().login();
			return;
		}
		nameBox = new TextBox("Your name:", null, 20, TextField.ANY);
		nameBox.addCommand(new Command("OK", Command.OK, 1));
		nameBox.addCommand(backCommand);
		nameBox.setCommandListener(this);
		setScreen(nameBox);
	}

	private void showHelp() {
		Form help = new Form("Help");
		for (int i = 0; i < names.length; i++)
			help.append(new StringItem(names[i], helps[i]));
		help.append(new StringItem("Version", getVersion()));
		help.append(new StringItem("Build date", getBuildDate()));
		help.append(new StringItem("Home", getHomeUrl()));
		help.addCommand(backCommand);
		help.setCommandListener(this);
		setScreen(help);
	}

	/**
	 * Exit and Back are shared objects, so they are told apart by identity. Any other command on
	 * the name box is its OK, and anything left comes from the main menu's implicit select.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			notifyDestroyed();
		} else if (command == backCommand) {
			returnToMenu(null);
		} else if (displayable == nameBox) {
			// The text is passed on as typed, even when empty, and the server's answer decides
			// whether it is accepted.
			Display2.getInstance().getState().playerName = nameBox.getString();
			Display2.getInstance().login();
		} else {
			int i = menu.getSelectedIndex();
			// Help comes after the games: with one game, row 0 is that game and row 1 (==
			// names.length) is Help.
			if (i == names.length) {
				showHelp();
				return;
			}
			// A fresh state for each choice, so nothing from an earlier match carries into the new
			// one.
			GameState state = new GameState();
			state.status = ids[i];
			Display2.getInstance().play(state, createScreen(i));
		}
	}
}
