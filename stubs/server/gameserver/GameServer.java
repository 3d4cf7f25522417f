/*
 * Each HTTP body is read as a category byte, a UTF string and a command byte, and the reply starts
 * with those two bytes; a refusal from answer discards whatever was written and sends status 1
 * with its text, and an unreadable body gets an empty reply. Category 2 command 5 pairs the caller
 * with the head of the game's waiting list, and the waiting key learns of that match through found
 * on its own next search. A category 3 poll hands over all queued moves but at most one chat,
 * ending with 7 once the opponent has left; leaving answers 8 and the sum of the second bytes of
 * the player's sent moves.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game's server, which is not here: answers the client's three servlets
 * (games.Player.do, games.Game.do, games.Move.do) from the requests it got. Keys for names, a
 * waiting list per game id, matches of two keys whose moves and chat wait in the receiver's
 * queue until its poll. One thread answers, so the state needs no locks.
 * Run: java stubs/server/gameserver/GameServer.java PORT
 */
public class GameServer {

	/** One message as ChatMessage writes it. */
	static class Chat {
		String sender, recipient, text;
		long sentAt;
	}

	static class Match {
		final int id;
		final String[] keys;
		final boolean[] left = new boolean[2];
		final int[] sent = new int[2];
		final List<List<byte[]>> moves = new ArrayList<>();

		Match(int id, String a, String b) {
			this.id = id;
			keys = new String[] { a, b };
			moves.add(new ArrayList<byte[]>());
			moves.add(new ArrayList<byte[]>());
		}

		int side(String key) {
			return keys[0].equals(key) ? 0 : 1;
		}
	}

	private final Map<String, String> names = new HashMap<>();
	private final Map<Integer, List<String>> waiting = new HashMap<>();
	// Matches made for a key that has not been told yet.
	private final Map<String, Match> found = new HashMap<>();
	private final Map<Integer, Match> matches = new HashMap<>();
	// The last match of each key, for a message after it.
	private final Map<String, Match> lastMatch = new HashMap<>();
	private final Map<String, LinkedList<Chat>> chats = new HashMap<>();
	private int nextKey = 1;
	private int nextMatch = 1;

	public static HttpServer start(int port) throws IOException {
		final GameServer game = new GameServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> game.handle(exchange));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Stand-in game server on port " + server.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String line;
		try {
			DataInputStream in = new DataInputStream(exchange.getRequestBody());
			byte category = in.readByte();
			in.readUTF(); // title
			byte command = in.readByte();
			out.writeByte(category);
			out.writeByte(command);
			line = exchange.getRequestURI().getPath() + " " + category + "/" + command;
			String error = answer(category, command, in, out);
			if (error != null) {
				bytes.reset();
				out.writeByte(category);
				out.writeByte(command);
				out.writeByte(1);
				out.writeUTF(error);
				line += " refused: " + error;
			}
		} catch (IOException e) {
			bytes.reset();
			line = exchange.getRequestURI().getPath() + " unreadable: " + e;
		}
		System.out.println(line);
		byte[] body = bytes.toByteArray();
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Writes status 0 and the payload, or returns the text of a refusal. */
	private String answer(byte category, byte command, DataInputStream in, DataOutputStream out)
			throws IOException {
		if (category == 1 && command == 1) {
			String name = in.readUTF();
			if (name.trim().length() == 0)
				return "Please enter a name.";
			String key = "K" + nextKey++;
			names.put(key, name);
			out.writeByte(0);
			out.writeUTF(key);
			return null;
		}
		String key = in.readUTF();
		if (!names.containsKey(key))
			return "Unknown player.";
		if (category == 1 && command == 8) {
			Chat chat = readChat(in);
			Match last = lastMatch.get(key);
			if (last == null)
				return "No opponent to message.";
			queueChat(last.keys[1 - last.side(key)], chat);
			out.writeByte(0);
			return null;
		}
		if (category == 2) {
			int gameId = in.readInt();
			out.writeByte(0);
			List<String> list = waiting.computeIfAbsent(gameId, id -> new ArrayList<String>());
			Match match = null;
			if (command == 5) {
				match = found.remove(key);
				if (match == null && !list.isEmpty() && !list.get(0).equals(key)) {
					match = new Match(nextMatch++, list.remove(0), key);
					matches.put(match.id, match);
					found.put(match.keys[0], match);
					lastMatch.put(match.keys[0], match);
					lastMatch.put(key, match);
				} else if (match == null && !list.contains(key)) {
					list.add(key);
				}
			} else if (command == 3) {
				list.remove(key);
				// Matched but not told yet: the match ends for the opponent.
				Match unseen = found.remove(key);
				if (unseen != null)
					unseen.left[unseen.side(key)] = true;
			}
			out.writeInt(match == null ? 0 : match.id);
			if (command == 5) {
				String opponent = match == null ? "" : names.get(match.keys[1 - match.side(key)]);
				out.writeInt(0);
				out.writeByte(0);
				out.writeUTF(opponent);
				out.writeInt(0);
				out.writeByte(0);
				out.writeInt(0);
				out.writeByte(0);
				out.writeUTF("");
			}
			return null;
		}
		// category 3: an optional chat, then the match
		Chat chat = in.readBoolean() ? readChat(in) : null;
		Match match = matches.get(in.readInt());
		in.readInt();
		if (match == null || !key.equals(match.keys[match.side(key)]))
			return "No such match.";
		int me = match.side(key);
		String opponent = match.keys[1 - me];
		if (chat != null)
			queueChat(opponent, chat);
		out.writeByte(0);
		if (command == 2) {
			int count = in.readByte();
			for (int i = 0; i < count; i++) {
				byte[] move = new byte[4];
				in.readFully(move);
				match.moves.get(1 - me).add(move);
				match.sent[me] += move[1];
			}
			out.writeBoolean(false);
			out.writeByte(0);
		} else if (command == 4) {
			LinkedList<Chat> mine = chats.get(key);
			Chat oldest = mine == null ? null : mine.poll();
			out.writeBoolean(oldest != null);
			if (oldest != null) {
				out.writeUTF(oldest.sender);
				out.writeUTF(oldest.recipient);
				out.writeUTF(oldest.text);
				out.writeLong(oldest.sentAt);
			}
			List<byte[]> moves = match.moves.get(me);
			out.writeByte(moves.size());
			for (byte[] move : moves)
				out.write(move);
			moves.clear();
			out.writeByte(match.left[1 - me] ? 7 : 0);
		} else if (command == 8) {
			match.left[me] = true;
			out.writeBoolean(false);
			out.writeByte(8);
			out.writeInt(match.sent[me]);
		}
		return null;
	}

	private Chat readChat(DataInputStream in) throws IOException {
		Chat chat = new Chat();
		chat.sender = in.readUTF();
		chat.recipient = in.readUTF();
		chat.text = in.readUTF();
		chat.sentAt = in.readLong();
		return chat;
	}

	private void queueChat(String key, Chat chat) {
		chats.computeIfAbsent(key, k -> new LinkedList<Chat>()).add(chat);
	}
}
