/*
 * Aiming pointer drawn in the status strip below the board: a line from a fixed center to a tip
 * that slides left and right, with the current piece drawn at the center. The tip moves by elapsed
 * time rather than by frame count. shoot hands the current aim to a new BallPath overlay. Speed is
 * set through periodMs, kept between 30 and 120 ms, and direction through the sign of step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Spinner {

	private GameScreen screen;

	private HexBoard board;

	private boolean paused;

	public short tipX;

	public short tipY;

	public short centerX;

	public short centerY;

	private short minX;

	private short maxX;

	public short periodMs;

	private short step;

	private long timerStartTime = System.currentTimeMillis();

	public Spinner(GameScreen screen, int turnLimitMs) {
		this.screen = screen;
		board = screen.getGame();

		centerX = (short) (screen.columnLeftX + screen.panelWidth / 2);
		centerY = (short) (screen.boardBottom + screen.statusHeight);

		tipX = centerX;
		tipY = (short) (screen.boardHeight + screen.boardY);

		minX = (short) (screen.boardX + screen.cellSize / 2);
		maxX = (short) (screen.boardX + screen.boardWidth - screen.cellSize / 2);

		periodMs = 120;

		step = (short) (screen.cellSize / 5);

	}

	/**
	 * Drawing also advances the tip, so it moves only while screen.running holds and paint keeps
	 * being called.
	 */
	public void draw(Graphics g) {
		if (screen.running) {
			g.setColor(0xFFFFFF);
			g.fillRect(screen.columnLeftX, screen.boardBottom, screen.panelWidth,
					screen.statusHeight);
			g.setColor(0x000000);

			updatePosition();

			g.drawLine(centerX, centerY, tipX, tipY);
			g.drawImage((Image) screen.getView().getCell(board.getCurrentPiece(), -1),
					centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);

			Image image = ((ImageBank) screen.getView()).getImage(127);
			if (image != null)
				g.drawImage(image, screen.columnLeftX, screen.boardBottom,
						Graphics.LEFT | Graphics.TOP);

			g.drawRect(screen.columnLeftX, screen.boardBottom, screen.panelWidth,
					screen.statusHeight);
		}
	}

	// Moves the tip one step per elapsed period, bouncing between minX and maxX.
	private void updatePosition() {
		long currentTimeMillis = System.currentTimeMillis();
		// While paused, the start time follows the clock, so resuming does not jump the tip by the
		// paused time.
		if (paused) {
			timerStartTime = currentTimeMillis;
			return;
		}

		// Example: with a 120 ms period and 250 ms elapsed, steps is 2; with cellSize 20 the step
		// is 4, so the tip moves 8 pixels and the leftover 10 ms is dropped.
		short steps = (short) ((currentTimeMillis - timerStartTime) / periodMs);
		if (steps != 0) {
			timerStartTime = currentTimeMillis;
			tipX += steps * step;

			if (tipX >= maxX) {
				tipX = maxX;
				step = (short) -step;
			} else if (tipX <= minX) {
				tipX = minX;
				step = (short) -step;
			}
		}
	}

	public void shoot() {

		// No shot is taken while an overlay is showing.
		if (screen.getOverlay() != null)
			return;

		updatePosition();
		BallPath path = new BallPath(board.advancePiece(), 
										  screen, this, centerX, 
										  centerY, tipX, tipY);

		screen.setOverlay(path);
	}

	/**
	 * Each call shortens the period by 10 ms down to 30, which speeds up the tip; a call at 30
	 * computes 20 and is clamped back to 30.
	 */
	public short decreasePeriod() {
		periodMs -= 10;
		return (periodMs < 30) ? (periodMs = 30) : periodMs;
	}

	public short increasePeriod() {
		periodMs += 10;
		return (periodMs > 120) ? (periodMs = 120) : periodMs;
	}

	public void setPaused(boolean tf) {
		paused = tf;
	}

	public void setSpeedForward() {
		step = (short) Math.abs(step);
	}

	public void setSpeedBackward() {
		step = (short) -Math.abs(step);
	}
}
