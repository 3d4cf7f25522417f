/*
 * Moves one fired ball up the screen along a straight line y = m·x + b, kept in integer form as
 * deltaX, deltaY and intercept. Each draw call first advances the ball by the wall-clock time
 * elapsed. A move steps the position and reflects the line at the left and right walls. When the
 * ball touches a tile or the top limit, it is backed off to a free spot and reported through
 * screen.handleTap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BallPath {

	/**
	 * One movement step per 20 ms of elapsed time, and move advances by whole steps only.
	 */
	private static int stepMillis = 20;

	public BallPath(byte imageIndex, GameScreen canvas, Spinner spinner,
			short startX, short startY, short ballXPos, short ballYPos) {
		instanceCount++;
		this.imageIndex = imageIndex;
		screen = canvas;

		originX = startX;
		originY = startY;
		this.startX = ballXPos;
		this.startY = ballYPos;
		posX = ballXPos;
		posY = ballYPos;

		// For example, cellSize 18 gives radius 9 and speed 3 vertical pixels per step.
		diameter = canvas.cellSize;
		radius = diameter / 2;
		speed = radius / 3;

		// The startX/startY parameters shadow the fields here, so the direction runs from the
		// start point to the ball's position.
		deltaX = posX - startX;
		deltaY = posY - startY;
		intercept = computeIntercept(deltaX, deltaY, posX, posY);
		leftLimit = canvas.leftX;
		rightLimit = canvas.rightX;
		topLimit = canvas.topY;
		lastTime = System.currentTimeMillis();
	}

	public void move() {
		int saveLastX = posX;
		// interpolate position based on time difference
		long timeNow = System.currentTimeMillis();
		// With no full step elapsed, lastTime is kept so the time carries into the next call. For
		// example, 70 ms at speed 3 gives 3 steps, or 9 pixels, and any jump is capped at one
		// diameter.
		int steps = (int) ((timeNow - lastTime) / stepMillis);
		if (steps == 0)
			return;
		int newY = steps * speed;
		newY = newY > diameter ? diameter : newY;

		posY -= newY;
		// A zero deltaX is a vertical path, so x stays unchanged.
		posX = deltaX == 0 ? posX : xAtY(deltaX, deltaY, posY, intercept);

		// limit the horizontal step to one radius
		int newX = posX - saveLastX;
		// A shallow line would jump far sideways for a small rise, so x is clamped to one radius
		// and y is recomputed from the line.
		if (Math.abs(newX) > radius) {
			posX = newX > 0 ? saveLastX + radius : saveLastX - radius;
			posY = yAtX(deltaX, deltaY, posX, intercept);
		}

		bounceOffLeft();
		bounceOffRight();
		// hitTop is tested only when no tile is hit, and either way the settled position goes to
		// the screen.
		if (hitBall() || hitTop())
			screen.handleTap(imageIndex, posX, posY);
		lastTime = timeNow;
	}

	private boolean hitBall() {
		boolean result = false;
		// Eight probes sit round the rim: vertical ones at a full radius, side ones at 4/5 of it
		// and diagonals at 2/3. Radius 9 gives offsets 7 and 6.
		short third = (short) (radius / 3 * 2);
		if ((screen.hasTileAt(posX, posY - radius)
				|| screen.hasTileAt(posX, posY + radius)
				|| screen.hasTileAt(posX - radius / 5 * 4, posY)
				|| screen.hasTileAt(posX + radius / 5 * 4, posY)
				|| screen.hasTileAt(posX + third, posY - third)
				|| screen.hasTileAt(posX - third, posY - third)
				|| screen.hasTileAt(posX + third, posY + third) || screen
				.hasTileAt(posX - third, posY + third))) {
			result = true;
			// step back along the path until the ball no longer overlaps a tile
			if (Math.abs(deltaX) > Math.abs(deltaY)) {
				while (screen.hasTileAt(posX, posY)) {
					posX = deltaX > 0 ? posX - 1 : posX + 1;
					if (deltaY != 0)
						posY = yAtX(deltaX, deltaY, posX, intercept);
				}
			} else {
				// delta x could be zero
				do {
					// Moves the ball back down its upward path; the do-while steps at least once.
					posY++;
					if (deltaX != 0)
						posX = xAtY(deltaX, deltaY, posY, intercept);
				} while (screen.hasTileAt(posX, posY));

			}
		}
		return result;
	}

	private void bounceOffLeft() {
		// Backs the ball along its line until its edge clears the wall, then negates deltaX and
		// recomputes the intercept through that point, which mirrors the line.
		if ((posX - radius) <= leftLimit) {
			lastPos[0] = posX;
			lastPos[1] = posY;
			if (Math.abs(deltaX) > Math.abs(deltaY))
				do {
					posX = deltaX > 0 ? posX - 1 : posX + 1;
					posY = yAtX(deltaX, deltaY, posX, intercept);
				} while ((posX - radius) <= leftLimit);
			else
				do {
					posY++;
					posX = xAtY(deltaX, deltaY, posY, intercept);
				} while ((posX - radius) <= leftLimit);
			deltaX = -deltaX;
			intercept = computeIntercept(deltaX, deltaY, posX, posY);
		}
	}

	private void bounceOffRight() {
		if ((posX + radius) >= rightLimit) {
			if (Math.abs(deltaX) > Math.abs(deltaY))
				do {
					posX = deltaX > 0 ? posX - 1 : posX + 1;
					posY = yAtX(deltaX, deltaY, posX, intercept);
				} while ((posX + radius) >= rightLimit);
			else
				do {
					posY++;
					posX = xAtY(deltaX, deltaY, posY, intercept);
				} while ((posX + radius) >= rightLimit - 1);
			deltaX *= -1;
			intercept = computeIntercept(deltaX, deltaY, posX, posY);
		}
	}

	private boolean hitTop() {
		boolean result = false;
		// Backs the ball down its line until its top edge is inside topLimit.
		if ((posY - radius) < topLimit) {
			result = true;
			if (Math.abs(deltaX) > Math.abs(deltaY))
				do {
					posX = deltaX > 0 ? posX - 1 : posX + 1;
					posY = yAtX(deltaX, deltaY, posX, intercept);
				} while ((posY - radius) < topLimit);
			else
				do {
					posY++;
					if (deltaX != 0)
						posX = xAtY(deltaX, deltaY, posY, intercept);
				} while ((posY - radius) < topLimit);
		}
		return result;
	}

	public void draw(Graphics g) {
		if (screen.running) {
			move();
			g.setColor(0x0000);
			if (screen.running)
				g.drawImage((Image) screen.getView().getCell(imageIndex,
						-1), posX, posY, anchor);
		}
	}

	/**
	 * Computes b = y - m·x with m = deltaY/deltaX, multiplying before dividing to keep integer
	 * precision; a vertical path gets 0. For example, deltaX 2 and deltaY -6 at (40,100) give b =
	 * 220, and xAtY(94) then returns 42.
	 */
	public int computeIntercept(int deltaX, int deltaY, int posX, int posY) {
		if (deltaX == 0)
			return 0;
		else
			return posY - deltaY * posX / deltaX;
	}

	public int xAtY(int deltaX, int deltaY, int posY, int intercept) {
		return (posY - intercept) * deltaX / deltaY;
	}

	public int yAtX(int deltaX, int deltaY, int posX, int intercept) {
		return deltaY * posX / deltaX + intercept;
	}

	/* a line equation of the following form Y = mX + b */
	private int diameter;

	private byte imageIndex;

	private int topLimit;

	private int leftLimit;

	private int rightLimit;

	private volatile int startX;

	private volatile int startY;

	private volatile int posX;

	private volatile int posY;

	private int deltaX;

	private int deltaY;

	private int intercept;

	private int radius;

	private int speed;

	private long lastTime;

	private int anchor = Graphics.HCENTER | Graphics.VCENTER;

	private GameScreen screen;

	private int[] lastPos = new int[2];

	private static int instanceCount = 0;

	private int originX;
	private int originY;
}
