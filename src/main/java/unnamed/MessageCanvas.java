/*
 * Shows a full-screen message: one line of text centred along the bottom and a resource image
 * centred in the space above it, with the given commands routed to the listener.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageCanvas extends Canvas {

	private CommandListener clistener;
	private int height;
	private int width;
	private String image;
	private String text;

	/** Creates a message canvas. */
	public MessageCanvas(CommandListener clistener, String image, String text,
			Command[] cmds) {
		this.clistener = clistener;
		// Captured once at construction and used for placement in paint.
		this.height = getHeight();
		this.width = getWidth();
		this.image = image;
		this.text = text;
		for (int i = 0; i < cmds.length; i++) {
			addCommand(cmds[i]);
		}
		setCommandListener(clistener);
	}

	/** Standard Canvas drawing routine. */
	public void paint(Graphics g) {

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Stays 0 without text, so the image is centred on the whole screen.
		int textHeight = 0;
		if (text != null) {
			g.setColor(5, 5, 5);
			Font f = Font
					.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			textHeight = f.getHeight();
			g.setFont(f);
			g.drawString(text, width / 2, height - 1, Graphics.BOTTOM
					| Graphics.HCENTER);
		}

		try {
			// Area above the text line
			int areaHeight = height - textHeight;
			// Reloaded on every paint; a missing resource is skipped and only the text shows.
			Image bmp = Image.createImage(image);
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			g
					.drawImage(bmp, (width - w) / 2, (areaHeight - h) / 2,
							Graphics.TOP | Graphics.LEFT);
		} catch (IOException e) {
		}
	}

	public void release() {
		image = null;
		text = null;
		clistener = null;
	}

}
