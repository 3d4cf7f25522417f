/*
 * Animated wait screen. run loops until stopped, advancing a frame counter every 200 ms and
 * repainting. paint draws a disc as four quarter arcs in alternating colours, rotated by the
 * frame, with an optional message along the bottom edge. The loop ends through stop, which runs on
 * the Stop command or when the canvas is hidden. stop also clears the game's loadingCanvas
 * reference when it points to this canvas.
 */
package unnamed;

import com.belralia.games.midp.Games;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends Canvas implements Runnable,
															  CommandListener {
	private boolean running = true;
	private int frame;
	private int frameCount;
	private int delayMs;
	private int canvasWidth;
	private int canvasHeight;
	private int arcSize;
	private int arcX;
	private int arcY;
	private String message;
	private Image buffer = null;
	private RequestWorker2 parent;
	private Games game;

	public LoadingCanvas(String message, RequestWorker2 parent,
									  boolean stoppable, Games mid) {

		this.parent = parent;
		game = mid;
		// The Stop command is added only for stoppable waits; otherwise the screen has no way to
		// cancel.
		if (stoppable) {
			addCommand(new Command("Stop", Command.STOP, 1));
			setCommandListener(this);
		}
		this.message = message;
		frame = 0;
		frameCount = 36;
		delayMs = 200;
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		// An offscreen image is used only when the platform doesn't double buffer, so paint draws
		// into it and copies it in one step.
		if (!isDoubleBuffered()) {
			buffer = Image.createImage(canvasWidth, canvasHeight);
		}
		int w = (canvasWidth - arcSize) / 2;
		int h = (canvasHeight - arcSize) / 2;
		arcSize = (w < h) ? w : h;
		arcX = canvasWidth / 2 - arcSize / 2;
		arcY = canvasHeight / 2 - arcSize / 2;
	}

	public void stop() {
		running = false;
		if (game.loadingCanvas == this)
			game.loadingCanvas = null;
	}

	public void run() {
		while (running) {
			// frame cycles through 0 to 35; at 10 degrees and 200 ms per frame, the disc turns
			// once every 7.2 seconds.
			frame = (frame + 1) % frameCount;
			try {
				Thread.sleep(delayMs);
			}catch (InterruptedException ignored) {
			}
			repaint();
		}
	}

	public void paint(Graphics g) {
		Graphics mg = g;
		if (buffer != null) {
			mg = buffer.getGraphics();
		}
		int backgroundColor = 0xFFFFFF;
		int color = 0x000000;
		int borderColor = 0xFFCC00;
		// Arc angles grow counterclockwise, so the negated angle turns the pattern clockwise; e.g.
		// frame 9 gives -90.
		int angle = -(frame * 360 / frameCount);
		mg.setColor((backgroundColor >> 16) & 0xFF,
				(backgroundColor >> 8) & 0xFF, backgroundColor & 0xFF);
		mg.fillRect(0, 0, canvasWidth, canvasHeight);
		mg.setColor(color);
		mg.fillArc(arcX, arcY, arcSize, arcSize, angle, 90);
		mg.fillArc(arcX, arcY, arcSize, arcSize, angle + 180, 90);
		mg.setColor(borderColor);
		mg.fillArc(arcX, arcY, arcSize, arcSize, angle + 90, 90);
		mg.fillArc(arcX, arcY, arcSize, arcSize, angle + 270, 90);
		mg.setColor(color);
		if (message != null)
			mg.drawString(message, canvasWidth / 2, canvasHeight - 1,
					Graphics.HCENTER | Graphics.BOTTOM);
		if (mg != g)
			g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Finishes the parent worker with true before stopping the animation and going back to the
	 * menu.
	 */
	public void commandAction(Command command, Displayable displayable) {
		parent.finish(true);

		stop();

		game.returnToMenu(null);
	}

	public void hideNotify() {
		stop();
	}

}
