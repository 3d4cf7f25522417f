/*
 * Acts as the second player by talking to the game server directly over HTTP. Each call builds an
 * OutgoingMessage, posts it to the servlet for its category and reads back one Packet. It also
 * checks that the answer's role and type echo the request's category and command. The key and
 * match fields keep the login and the current match between calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/** The second player, played straight through OutgoingMessage and Packet. */
public class Bob {

	/**
	 * Indexed by category - 1: 1 for login and chat, 2 for finding a game, 3 for moves.
	 */
	private static final String[] SERVLETS = { "games.Player.do", "games.Game.do",
			"games.Move.do" };

	private final int port;

	/**
	 * Empty until the first login, which find tests for.
	 */
	String key = "";

	int match;

	Bob(int port) {
		this.port = port;
	}

	Packet call(int category, int command, ChatMessage chat, MoveList moves) throws IOException {
		OutgoingMessage request = new OutgoingMessage((byte) category, "test", (byte) command);
		request.key = key;
		request.nameFirst = "Bob";
		// Category 2 carries the game id in valueA, as Display2.findOpponent does; the others
		// carry the match id.
		request.valueA = category == 2 ? 61 : match;
		request.chat = chat;
		if (moves != null)
			request.moves = moves;
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port
				+ "/" + SERVLETS[category - 1]).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		request.send(connection.getOutputStream());
		DataInputStream in = new DataInputStream(connection.getInputStream());
		// The first byte is the answer's role, which the Packet needs before reading the rest.
		Packet answer = new Packet(in.readByte());
		answer.read(in);
		assertEquals(category, answer.role);
		assertEquals(command, answer.type);
		return answer;
	}

	/** Logs in the first time, then looks for the waiting player. */
	void find() throws Exception {
		if (key.equals(""))
			key = call(1, 1, null, null).name;
		// A nonzero amount is the match id, as the dispatcher also takes it.
		Phone.until("a match for Bob", 5000, () -> (match = call(2, 5, null, null).amount) != 0);
	}

	void send(int balls, String text) throws IOException {
		MoveList moves = new MoveList();
		// With zero balls the move list stays empty, so a call can carry chat alone.
		if (balls > 0)
			moves.add((byte) 0, (byte) balls, (byte) 0, (byte) 0);
		call(3, 2, text == null ? null : new ChatMessage("Bob", "Ann", text, new Date()), moves);
	}

	Packet poll() throws IOException {
		return call(3, 4, null, null);
	}
}
