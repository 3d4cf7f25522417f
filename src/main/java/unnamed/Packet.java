/*
 * Parses a response frame: a type byte, a status byte and, only when status is non-zero, an error
 * text. Only on status 0 does a body follow, with a layout set by the role given at construction
 * and by the type. Fields a given role and type don't read keep their defaults, and types not
 * listed read no body.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Packet {

	public byte role;
	public byte type;
	public byte status;
	public String text = "";

	public String name = "";
	public String message = "";

	public int value;
	public int extra;
	public String label;
	public String subtitle = "";
	public Vector items = null;

	public byte count;
	public byte index;
	public int amount;
	public byte level;
	public byte slot;
	public byte flagC;

	public int size;
	public byte flagA;
	public byte flagB;
	public int limit;
	public String title = "";
	public int total;
	public byte kind;
	public String description = "";

	public byte result;
	public MoveList moves = new MoveList();
	public ChatMessage chat = null;

	public Packet(byte role) {
		this.role = role;
	}

	public void read(InputStream r) throws IOException {
		// The stream is cast rather than wrapped, so it must already be a DataInputStream or a
		// ClassCastException is thrown.
		DataInputStream datain = (DataInputStream) r;
		type = datain.readByte();
		status = datain.readByte();
		// A non-zero status means only the text follows, since every body branch below requires
		// status 0.
		if (status != 0)
			text = datain.readUTF();

		if (role == 1 && status == 0) {
			switch (type) {
			case 1:
				name = datain.readUTF();
				break;
			case 3:
				name = datain.readUTF();
				break;
			case 2:
				message = datain.readUTF();
				break;
			case 4:
				index = datain.readByte();
				subtitle = datain.readUTF();
				break;
			case 5:
				value = datain.readInt();
				extra = datain.readInt();
				label = datain.readUTF();
				subtitle = datain.readUTF();
				break;
			case 9:
				count = datain.readByte();
				items = new Vector();
				// A count byte comes first, then an int item count and that many ChatMessages; a
				// count of zero leaves an empty Vector.
				int itemCount = datain.readInt();
				for (int i = 0; i < itemCount; i++) {
					ChatMessage msg = new ChatMessage();
					msg.read(datain);
					items.addElement(msg);
				}
				break;

			}
		}
		if (role == 2 && status == 0) {
			switch (type) {
			case 1:
				amount = datain.readInt();
				level = datain.readByte();
				break;
			case 2:
				amount = datain.readInt();
				slot = datain.readByte();
				flagC = datain.readByte();
				break;
			case 3:
				amount = datain.readInt();
				break;
			case 4:
				amount = datain.readInt();
				level = datain.readByte();
				break;
			case 5:
				amount = datain.readInt();
				size = datain.readInt();
				kind = datain.readByte();
				title = datain.readUTF();
				total = datain.readInt();
				flagB = datain.readByte();
				limit = datain.readInt();
				flagA = datain.readByte();
				description = datain.readUTF();
				break;
			case 7:
				amount = datain.readInt();
				break;
			case 10:
				amount = datain.readInt();
				level = datain.readByte();
				break;
			}
		}
		if (role == 3 && status == 0) {
			// Role 3 bodies begin with a chat flag, and chat stays null when the flag is false.
			if (datain.readBoolean()) {
				chat = new ChatMessage();
				chat.read(datain);
			}
			switch (type) {
			case 2:
				result = datain.readByte();
				break;
			case 4:
				// Moves are appended to the existing list, then the result byte is read.
				moves.read(datain);
				result = datain.readByte();
				break;
			case 8:
				slot = datain.readByte();
				extra = datain.readInt();
				break;
			}
		}
	}
}
