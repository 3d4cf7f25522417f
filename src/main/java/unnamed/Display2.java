package unnamed;

import com.belralia.games.midp.Games;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The game in play as its sessions see it: the state, the way back to the menu, and the server
 * requests of a networked game.
 */
public class Display2 implements CommandListener {

	private static Display2 instance;

	Games midlet;

	private GameState state;

	private GameStateListener screen;

	// The key of the login, sent with every later request, and the name it was given for.
	String key;

	String name;

	int matchId;

	// Text left by sendChat for the next sendMoves.
	private String chat;

	private Vector requests;

	private Vector results;

	private RequestWorker worker;

	private TextBox messageBox;

	public Display2(Games mid) {
		midlet = mid;
		instance = this;
	}

	public static Display2 getInstance() {
		return instance;
	}

	public GameState getState() {
		return state;
	}

	/** A chosen game's new state keeps the logged-in name and goes to the game's screen. */
	public void play(GameState newState, GameStateListener listener) {
		state = newState;
		screen = listener;
		state.playerName = name;
		screen.onGameState(state);
	}

	public void finish() {
		showMainMenu();
	}

	public void showMainMenu() {
		state.release();
		midlet.returnToMenu(null);
	}

	public void showError(String text) {
		state.release();
		midlet.returnToMenu(text);
	}

	public void login() {
		if (key != null) {
			findOpponent();
			return;
		}
		OutgoingMessage login = request(1, 1);
		login.nameFirst = state.playerName;
		state.worker = startWorker(login, 0, 0, null, null);
	}

	void findOpponent() {
		state.playerScore = 0;
		state.mode = 0;
		OutgoingMessage find = request(2, 5);
		find.valueA = midlet.getGameId();
		OutgoingMessage stop = request(2, 3);
		stop.valueA = find.valueA;
		state.worker = startWorker(find, 2, -1, null, stop);
		LoadingCanvas loading = new LoadingCanvas("Waiting for opponent", state.worker, true,
				midlet);
		midlet.loadingCanvas = loading;
		new Thread(loading).start();
		midlet.setScreen(loading);
	}

	/** Not this player's turn: the opponent's moves are polled until the match ends. */
	public void setTurnActive(boolean active) {
		if (active)
			return;
		OutgoingMessage poll = request(3, 4);
		poll.valueA = matchId;
		OutgoingMessage leave = request(3, 8);
		leave.valueA = matchId;
		state.worker = startWorker(poll, 1, -1, new int[] { 2 }, leave);
	}

	public void sendChat(String text) {
		chat = text;
	}

	public void sendMoves(MoveList moves) {
		OutgoingMessage send = request(3, 2);
		if (chat != null)
			send.chat = new ChatMessage(state.playerName, state.opponentName, chat, new Date());
		chat = null;
		send.valueA = matchId;
		send.moves = moves;
		// A move's second byte is the number of balls it sends.
		Enumeration e = moves.getEntries().elements();
		while (e.hasMoreElements())
			state.playerScore += ((byte[]) e.nextElement())[1];
		queue(send);
	}

	/** Leaves the match: the poll sends its pending leave request once. */
	public void resetTurn() {
		state.worker.finish(true);
	}

	/** Looks for an opponent again, through the game's screen with the last opponent's name. */
	public void restartGame() {
		state.release();
		screen.onGameState(state);
	}

	public void messageOpponent() {
		messageBox = new TextBox("Message opponent", null, 100, TextField.ANY);
		messageBox.addCommand(new Command("OK", Command.OK, 1));
		messageBox.setCommandListener(this);
		midlet.setScreen(messageBox);
	}

	public void commandAction(Command command, Displayable displayable) {
		OutgoingMessage message = request(1, 8);
		message.chat = new ChatMessage(state.playerName, state.opponentName,
				messageBox.getString(), new Date());
		showMainMenu();
		startWorker(message, 0, 0, null, null);
	}

	private OutgoingMessage request(int category, int command) {
		OutgoingMessage message = new OutgoingMessage((byte) category, midlet.getVersion(),
				(byte) command);
		if (key != null)
			message.key = key;
		return message;
	}

	/** Starts a worker that sends player and hands its answers to the dispatcher. */
	private RequestWorker2 startWorker(OutgoingMessage player, long stepSec, long timeoutSec,
			int[] excluded, OutgoingMessage pending) {
		startSender();
		// Answers to sendMoves that no poll is left to take would stay at the head for good.
		synchronized (results) {
			results.removeAllElements();
		}
		RequestWorker2 poller = new RequestWorker2(player, 0, timeoutSec, stepSec, requests,
				results, excluded);
		poller.setPendingPlayer(pending);
		poller.start();
		return poller;
	}

	private void queue(OutgoingMessage message) {
		startSender();
		synchronized (requests) {
			requests.addElement(message);
			requests.notifyAll();
		}
	}

	/**
	 * A sender that gave up leaves its queues to the workers still waiting on them, so a new one
	 * gets new queues.
	 */
	private void startSender() {
		if (worker != null && worker.isAlive())
			return;
		requests = new Vector();
		results = new Vector();
		worker = new RequestWorker(requests, results);
		worker.setHost(midlet.getAppProperty("Game-Host"));
		worker.start();
	}
}
