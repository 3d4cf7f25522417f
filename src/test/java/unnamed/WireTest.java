/*
 * Checks byte layouts in both directions. Expected bytes are built with a DataOutputStream and
 * compared with what OutgoingMessage.send writes, or fed to Packet, MoveList and ChatMessage to
 * see which fields those readers fill. The buffer and stream are instance fields, so each test
 * gets its own, and every section resets the buffer before writing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.junit.Test;

/** The byte layouts that the client and the stand-in server share. */
public class WireTest {

	private final ByteArrayOutputStream expected = new ByteArrayOutputStream();

	/**
	 * Writes into expected, so expected.reset() also drops whatever this stream has written.
	 */
	private final DataOutputStream out = new DataOutputStream(expected);

	private static byte[] sent(OutgoingMessage message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.send(bytes);
		return bytes.toByteArray();
	}

	private static DataInputStream in(ByteArrayOutputStream bytes) {
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	/**
	 * Resets the buffer, then writes the prefix that every outgoing message here starts with: the
	 * category byte, the title "v" as UTF and the command byte. This matches the "v" passed to
	 * each OutgoingMessage.
	 */
	private void header(int category, int command) throws IOException {
		expected.reset();
		out.writeByte(category);
		out.writeUTF("v");
		out.writeByte(command);
	}

	/**
	 * Builds a new message with the same values on each call, so chat().write gives the same bytes
	 * that a message holding another chat() writes.
	 */
	private static ChatMessage chat() {
		return new ChatMessage("Ann", "Bob", "hi", new Date(1234567L));
	}

	@Test
	public void outgoingLayoutsPerType() throws IOException {
		OutgoingMessage login = new OutgoingMessage((byte) 1, "v", (byte) 1);
		login.nameFirst = "Ann";
		header(1, 1);
		out.writeUTF("Ann");
		// With only nameFirst set, login writes the name, an empty string and a zero byte.
		out.writeUTF("");
		out.writeByte(0);
		assertArrayEquals(expected.toByteArray(), sent(login));

		OutgoingMessage message = new OutgoingMessage((byte) 1, "v", (byte) 8);
		message.key = "K1";
		message.chat = chat();
		header(1, 8);
		out.writeUTF("K1");
		chat().write(out);
		out.writeByte(0);
		assertArrayEquals(expected.toByteArray(), sent(message));

		// Runs for commands 3 and 5, which share one layout: the key, then valueA as an int.
		for (int command = 3; command <= 5; command += 2) {
			OutgoingMessage find = new OutgoingMessage((byte) 2, "v", (byte) command);
			find.key = "K1";
			find.valueA = 61;
			header(2, command);
			out.writeUTF("K1");
			out.writeInt(61);
			assertArrayEquals(expected.toByteArray(), sent(find));
		}

		OutgoingMessage moves = new OutgoingMessage((byte) 3, "v", (byte) 2);
		moves.key = "K1";
		moves.chat = chat();
		moves.valueA = 7;
		moves.moves.add((byte) 0, (byte) 3, (byte) 0, (byte) 0);
		header(3, 2);
		out.writeUTF("K1");
		// A true flag comes before the chat bytes; without a chat, the flag is false and no chat
		// follows, as in the loop below.
		out.writeBoolean(true);
		chat().write(out);
		out.writeInt(7);
		out.writeInt(0);
		// The move list is one count byte, here 1, followed by the four bytes of each move.
		out.write(new byte[] { 1, 0, 3, 0, 0 });
		assertArrayEquals(expected.toByteArray(), sent(moves));

		// Runs for commands 4 and 8.
		for (int command = 4; command <= 8; command += 4) {
			OutgoingMessage poll = new OutgoingMessage((byte) 3, "v", (byte) command);
			poll.key = "K1";
			poll.valueA = 7;
			header(3, command);
			out.writeUTF("K1");
			out.writeBoolean(false);
			out.writeInt(7);
			out.writeInt(0);
			assertArrayEquals(expected.toByteArray(), sent(poll));
		}
	}

	@Test
	public void answerLayoutsPerType() throws IOException {
		// Each answer starts with the command byte and a status byte of 0. The category is not
		// read from the stream but given to the Packet constructor.
		expected.reset();
		out.writeByte(1);
		out.writeByte(0);
		out.writeUTF("K1");
		Packet login = new Packet((byte) 1);
		login.read(in(expected));
		assertEquals("K1", login.name);

		expected.reset();
		out.writeByte(5);
		out.writeByte(0);
		// The first int, 3, is read into amount; the string "Bob" after it is read into title.
		out.writeInt(3);
		out.writeInt(0);
		out.writeByte(0);
		out.writeUTF("Bob");
		out.writeInt(0);
		out.writeByte(0);
		out.writeInt(0);
		out.writeByte(0);
		out.writeUTF("");
		Packet found = new Packet((byte) 2);
		found.read(in(expected));
		assertEquals(3, found.amount);
		assertEquals("Bob", found.title);

		expected.reset();
		out.writeByte(4);
		out.writeByte(0);
		out.writeBoolean(true);
		chat().write(out);
		// A count of 2, then the moves {0,3,0,0} and {0,1,0,0}, then a result byte of 7.
		out.write(new byte[] { 2, 0, 3, 0, 0, 0, 1, 0, 0, 7 });
		Packet poll = new Packet((byte) 3);
		poll.read(in(expected));
		assertEquals("hi", poll.chat.text);
		assertEquals(2, poll.moves.getEntries().size());
		assertEquals(7, poll.result);

		expected.reset();
		out.writeByte(8);
		out.writeByte(0);
		out.writeBoolean(false);
		// With the chat flag false, chat stays null. The byte 8 goes to slot and the int 4 goes to
		// extra.
		out.writeByte(8);
		out.writeInt(4);
		Packet leave = new Packet((byte) 3);
		leave.read(in(expected));
		assertNull(leave.chat);
		assertEquals(8, leave.slot);
		assertEquals(4, leave.extra);
	}

	@Test
	public void aRefusalCarriesOnlyItsText() throws IOException {
		expected.reset();
		out.writeByte(1);
		// A status of 1 is a refusal, so only the text follows. name stays "", and the -1 from
		// in.read() shows that no byte is left unread.
		out.writeByte(1);
		out.writeUTF("Please enter a name.");
		Packet refused = new Packet((byte) 1);
		DataInputStream in = in(expected);
		refused.read(in);
		assertEquals(1, refused.status);
		assertEquals("Please enter a name.", refused.text);
		assertEquals("", refused.name);
		assertEquals(-1, in.read());
	}

	@Test
	public void moveListAndChatMessageRoundTrip() throws IOException {
		MoveList moves = new MoveList();
		moves.add((byte) 0, (byte) 5, (byte) 0, (byte) 0);
		moves.add((byte) 1, (byte) 2, (byte) 3, (byte) 4);
		expected.reset();
		// The move list and the chat are written into one stream back to back. Reading them back
		// in turn also checks that each reader takes exactly its own bytes.
		moves.write(out);
		chat().write(out);
		MoveList read = new MoveList();
		DataInputStream in = in(expected);
		read.read(in);
		assertEquals(2, read.getEntries().size());
		// Entries are byte arrays of four, kept in the order they were added.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, (byte[]) read.getEntries().elementAt(1));
		ChatMessage message = new ChatMessage();
		message.read(in);
		assertEquals("Ann", message.sender);
		assertEquals("Bob", message.recipient);
		assertEquals("hi", message.text);
		assertEquals(1234567L, message.sentAt.getTime());
	}
}
