/*
 * Holds one chat message and serializes it in a fixed order: sender, recipient and text as
 * modified-UTF strings, then the send time in milliseconds. read must consume the fields in
 * exactly the order write emits them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class ChatMessage {

	public int id;
	public String sender = "";
	public String recipient = "";
	public String text = "";
	public Date sentAt = new Date();
	public boolean isRead;

	public ChatMessage() {
	}

	public ChatMessage(String sender, String recipient,
			String text, Date sentAt) {
		this.sender = sender;
		this.recipient = recipient;
		this.text = text;
		this.sentAt = sentAt;
	}

	/**
	 * id and isRead are not written, so a round trip through write and read keeps only the other
	 * four fields.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(sender);
		out.writeUTF(recipient);
		out.writeUTF(text);
		out.writeLong(sentAt.getTime());
	}

	public void read(DataInputStream in) throws IOException {
		sender = in.readUTF();
		recipient = in.readUTF();
		text = in.readUTF();
		sentAt = new Date(in.readLong());
	}
}
