/*
 * Ordered list of four-byte moves with a compact wire form: a count byte followed by four bytes
 * per move. read appends to the current entries rather than replacing them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MoveList {

	private Vector entries = new Vector();

	public void add(byte first, byte second, byte third, byte fourth) {
		byte[] entry = new byte[] { first, second, third, fourth };
		entries.addElement(entry);
	}

	public void clear() {
		entries.removeAllElements();
	}

	/**
	 * Returns the Vector itself, so a caller that clears or changes it changes this list.
	 */
	public Vector getEntries() {
		return entries;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(entries.size());
		if (entries.size() > 0) {
			Enumeration e = entries.elements();
			while (e.hasMoreElements()) {
				byte[] me = (byte[]) e.nextElement();
				out.writeByte(me[0]);
				out.writeByte(me[1]);
				out.writeByte(me[2]);
				out.writeByte(me[3]);
			}
		}
	}

	public void read(DataInputStream in) throws IOException {
		byte num = in.readByte();
		byte[] data;

		// Each move gets its own new array, so entries never share storage.
		for (int i = 0; i < num; i++) {
			data = new byte[4];
			data[0] = in.readByte();
			data[1] = in.readByte();
			data[2] = in.readByte();
			data[3] = in.readByte();
			entries.addElement(data);
		}
	}

}
