/*
 * Request builder that serializes into a memory buffer and then writes the whole frame to the
 * given stream in one call. Every frame begins with category, title and command. Categories 1, 2
 * and 3 then choose which fields follow for each command; a command not listed for its category
 * adds nothing more. Fields carry defaults, so a caller sets only those its category and command
 * use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutgoingMessage {

	public byte category;
	public String title;
	public byte command;
	public String nameFirst = "";
	public String nameSecond = "";
	public String key = "";
	public String detailA = "";
	public String detailB = "";
	public String detailC = "";
	public byte count;
	public ChatMessage chat = null;
	public byte code;
	public String label = "";
	public int valueA;
	public byte flag;
	public int valueB;
	public int valueC;
	public MoveList moves = new MoveList();

	public OutgoingMessage(byte category, String title,
			byte command) {
		this.category = category;
		this.title = title;
		this.command = command;
	}

	/**
	 * Because the frame is built in memory first, a failure while encoding leaves nothing written
	 * to r; r is neither flushed nor closed here.
	 */
	public void send(OutputStream r) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream s = new DataOutputStream(baos);
		s.writeByte(category);
		s.writeUTF(title);
		s.writeByte(command);
		if (category == 1) {
			switch (command) {
			case 1:
				s.writeUTF(nameFirst);
				s.writeUTF(nameSecond);
				s.writeByte(0);
				break;

			case 3:
				s.writeUTF(nameFirst);
				s.writeUTF(nameSecond);
				s.writeByte(0);
				break;

			case 5:
				s.writeUTF(key);
				s.writeByte(count);
				break;

			case 2:
				s.writeUTF(key);
				s.writeByte(0);
				break;

			case 6:
				s.writeUTF(key);
				s.writeUTF(detailA);
				s.writeUTF(detailB);
				s.writeUTF(detailC);
				break;

			// chat is written without a null check, so it must be set for this command.
			case 8:
				s.writeUTF(key);
				chat.write(s);
				s.writeByte(code);
				break;

			case 9:
				s.writeUTF(key);
				s.writeByte(code);
				break;

			// Writes a zero byte and then the title a second time.
			case 4:
				s.writeByte(0);
				s.writeUTF(title);
				break;

			}
		}
		// Every category 2 body begins with key, whatever the command.
		if (category == 2) {
			s.writeUTF(key);
			switch (command) {
			case 4:
				s.writeInt(valueA);
				break;

			case 1:
				s.writeUTF(label);
				s.writeByte(count);
				s.writeByte(flag);
				s.writeInt(valueB);
				break;

			case 10:
				s.writeInt(valueA);
				break;

			case 5:
				s.writeInt(valueA);
				break;

			case 7:
				s.writeInt(valueA);
				s.writeInt(valueC);
				break;

			case 2:
				s.writeInt(valueA);
				s.writeInt(valueC);
				break;

			case 3:
				s.writeInt(valueA);
				break;

			}
		}
		if (category == 3) {
			s.writeUTF(key);
			// A boolean flag marks whether a ChatMessage follows, the same layout Packet reads for
			// role 3.
			if (chat != null) {
				s.writeBoolean(true);
				chat.write(s);
			} else {
				s.writeBoolean(false);
			}
			switch (command) {
			case 8:
				s.writeInt(valueA);
				s.writeInt(valueC);
				break;

			case 2:
				s.writeInt(valueA);
				s.writeInt(valueC);
				// The moves go out as a count byte followed by four bytes per move.
				moves.write(s);
				break;

			case 4:
				s.writeInt(valueA);
				s.writeInt(valueC);
				break;

			}
		}
		byte[] data = baos.toByteArray();
		s.close();

		r.write(data);
	}
}
