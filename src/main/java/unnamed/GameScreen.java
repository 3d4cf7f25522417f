/*
 * Runs and draws a board game of tile rows on a MIDP canvas. The constructor sizes an 8-row,
 * 10-column board plus a two-row status strip to the screen and builds the tile images. run then
 * loops while running is true: it refreshes the cached grid from the HexBoard, repaints about
 * every 40 ms, fires after idle time and drives the turn timer. Key events go to the Spinner
 * controller, and handleTap executes a move at the cell under a screen point. The running flag,
 * the grid, and the highlight and game-over timestamps are shared between the loop and the event
 * callbacks.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class GameScreen extends GameCanvas implements Runnable{
	
	/**
	 * Only used to number the initial fill of a local game; it is pre-incremented, so the first
	 * value passed is 1.
	 */
	private byte requestCounter = 0;
	private boolean networked;
	private boolean manual;
	/**
	 * Held until the player presses a menu key in a networked game; later messages are appended to
	 * its text instead of replacing it.
	 */
	private ChatMessage pendingMessage;
	/**
	 * Time of the last successful move, or 0 when no move is highlighted; while set, run keeps the
	 * marked grid copy for one second.
	 */
	private long highlightTime;
	/**
	 * screenId value that tells commandAction the in-game option list is on screen.
	 */
	public byte menuScreenId = 120;
	/**
	 * Cell rows reserved below the board for the status strip, so the layout is sized for 8 + 2 =
	 * 10 rows.
	 */
	private byte headerRows = 2;
	/**
	 * Pixels taken off the longer screen side before the cell size is computed.
	 */
	private byte topMargin = 20;
	/**
	 * True when the screen is wider than tall; paint then uses the side panel instead of the
	 * bottom panel.
	 */
	private boolean wide;
	private short footerY;
	private short sideX;
	public boolean running;
	/**
	 * What drawBoard paints: either the board's own cells or a marked copy made by handleTap.
	 */
	private byte[][] grid;
	private HexBoard game;
	private int drawAnchor;
	public Spinner controller;
	public short leftX;
	public short rightX;
	public short topY;
	public short statusY;
	public short boardX;
	public short boardY;
	public short boardWidth;
	public short boardHeight;
	public short[] topLeftPoint;
	public short[] topRightPoint;
	private short centerX;
	public short boardBottom;
	public short columnLeftX;
	public short statusHeight;
	public short panelWidth;
	public short screenWidth;
	public short screenHeight;
	public byte cellSize;
	/**
	 * Path drawn over the board when set; cleared after a move, a failed tap and at game end.
	 */
	private BallPath overlay;
	/**
	 * Time of the last shot; run fires automatically once 10 seconds pass without one.
	 */
	private long lastInputTime;
	private long turnLimitMs;
	/**
	 * Start of the current turn-timer period, reset each time the rows are shifted.
	 */
	private long lastPollTime;
	/**
	 * 0 while the game goes on; set when shiftRows reports the end, and run stops the game 4
	 * seconds later.
	 */
	private long gameOverTime;
	private boolean warningShown;
	
	/** Creates a new game screen. */
	public GameScreen(HexBoard game, Display display,
			boolean networked,int turnLimitMs) {
		
		super(display, false);
		this.turnLimitMs = turnLimitMs;
		this.networked = networked;
		this.game = game;
		drawAnchor = Graphics.TOP | Graphics.LEFT;
		// Only a local game fills its opening rows here.
		if (networked == false) {
			this.game.fillRows(++requestCounter);
		}

		screenWidth = (short)getWidth();
		screenHeight = (short)getHeight();

		// The longer side loses topMargin; for example 176x208 becomes 176x188.
		if (screenWidth > screenHeight) {
			screenWidth -= topMargin;
			wide = true;
		}
		else {
			screenHeight -= topMargin;
		}
	
		// Cell size fits 10 rows by 10 columns; for 176x188 that is min(188/10, 176/10) = 17.
		cellSize = fitCellSize((byte) (8 + headerRows), (byte) 10);

		// Centres the board; with cell 17 on 176x188, boardX = (176 - 170) / 2 = 3 and boardY =
		// (188 - 170) / 2 = 9.
		boardX = (short)((screenWidth - cellSize * 10) / 2);
		boardY = (short)((screenHeight - cellSize * (8 + headerRows)) / 2);
		// Rows with fewer than ten cells start here, half a cell right of boardX, so they sit
		// staggered against full rows in drawBoard and toCell.
		centerX = (short)(cellSize / 2 + boardX);
		boardHeight = (short)(cellSize * 8);
		boardWidth = (short)(cellSize * 10);
		boardBottom = (short)(cellSize * 8 + boardY);

		columnLeftX = boardX;
		statusHeight = (short)(cellSize * headerRows);
		panelWidth = boardWidth;

		leftX = boardX;
		rightX = (short)(boardX + boardWidth);
		topY = boardY;
		statusY = boardBottom;
		topLeftPoint = new short[] { leftX, topY };
		topRightPoint = new short[] { rightX, topY };

		// The bottom panel draws one pixel below the status strip.
		footerY = (short)(boardBottom + statusHeight + 1);
		// Centre of the side panel, halfway between the board's right edge and the full, unreduced
		// screen width.
		sideX = (short)(rightX + (getWidth() - rightX) / 2);
		super.view = new ImageBank(cellSize, cellSize, display.isColor());

		// The controller must exist before setManualControls, which pauses it; the screen starts
		// in automatic mode with the controller paused.
		controller = new Spinner(this, turnLimitMs);
		running = true;

		setManualControls(false);
	}

	/** Game loop: updates the state and repaints about every 40 ms. */
	public void run() {
		lastPollTime = lastInputTime = System.currentTimeMillis();
		while (running) {
			// Ends the game four seconds after it finished
			long now = System.currentTimeMillis();
			// On a local game the session is closed and the loop left at once; on a networked game
			// the turn is handed back and the loop ends at the next check of running.
			if (gameOverTime != 0 && System.currentTimeMillis() - gameOverTime >= 4000) {
				running = false;
				if (networked == false) {
					session.getGame().finish();
					session.dispose();
					break;
				}

				((OpponentTurn)session).endTurnAfterDelay();

			}
			
			// Keeps the highlighted grid for a second after a move, else refreshes it every frame
			if (highlightTime == 0) {
				grid = game.getCells();
			}
			else if (highlightTime + 1000 < now) {
				
				grid = game.getCells();
				highlightTime = 0;
				if (manual) {
					controller.setPaused(false);
				}
			}
			
			// serviceRepaints waits for paint to finish, so the frame time below includes drawing.
			repaint();
			serviceRepaints();
			
			// Wait for a while
			try {
				// Sleeps only for what is left of a 40 ms frame measured from now; a slow paint
				// skips the sleep.
				long left = now + 40 - System.currentTimeMillis();
				if (left > 0) {
					Thread.sleep(left);
				}
			}
			catch (InterruptedException e) {
			}
			
			now = System.currentTimeMillis();
			if (10000 < now - lastInputTime) {
				controller.shoot();
				lastInputTime = now;
			}
			if (networked == false) {
				// Run the game timer
				if (turnLimitMs < (now - lastPollTime)) {
					warningShown = false;
					// Time's up!
					byte result = game.shiftRows();
					lastPollTime = now;
					// A result of 4 ends the game: the controller is paused, the overlay dropped
					// and the four-second countdown started.
					if (result == 4) {
						gameOverTime = System.currentTimeMillis();
						overlay = null;
						controller.setPaused(true);
					}
				}
				else if (turnLimitMs - 5000 < (now - lastPollTime)) {
					// Warns during the last five seconds of the turn
					warningShown = true;
				}
			}
		}
	}

	/** Draws the complete game screen. */
	public void paint(Graphics g) {

		drawBackground(g);

		// Drawing the board's background
	

		g.setClip(boardX, boardY, boardWidth, boardHeight);
		// Fills only the board rectangle through the clip, then restores the full clip so later
		// drawing is not cut.
		g.setColor(0xDDFFCC);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setClip(0, 0, getWidth(), getHeight());

		drawBoard(g);

		controller.draw(g);

		g.setColor(0xDEAAE2);
		// Painted after the board and controller, so it covers whatever lies in the board's last
		// row, one cell high.
		g.fillRect(boardX + 1, boardY + cellSize * 7, boardWidth - 1, cellSize);

		if (wide) {
			drawSidePanel(g);
		}
		else {
			drawBottomPanel(g);
		}

		if (overlay != null) {
			overlay.draw(g);
		}
	}

	private void drawSidePanel(Graphics g) {
		int anchor = Graphics.TOP | Graphics.HCENTER;
		// Splits the board plus strip height into five slots: icon in slot 0, next tile in slot 2,
		// fill count in slot 3 and removed count in slot 4.
		short yDiff = (short)((boardHeight + statusHeight) / 5);
		short y = boardY;

		// Warning and message icons
		if (game.resolving || warningShown) {
			g.drawImage(((ImageBank)view).getImage(126), sideX,
					y, anchor);
		}
		else if (pendingMessage != null) {
			g.drawImage(((ImageBank)view).getImage(125),
					sideX, y, anchor);
		}

		// Next tile
		y += yDiff + yDiff;
		g.drawImage((Image)view.getCell(game.getNextPiece(), -1),
				sideX, y, anchor);

		// Balls of the last fill
		y += yDiff;
		g.setColor(0xFF5555);
		g.drawString(Integer.toString(game.getFillCount()), sideX, y, anchor);

		// Removed tiles
		y += yDiff;
		g.setColor(0x55FF55);
		g.drawString(Integer.toString(game.getRemovedCount()), sideX, y, anchor);
	}

	private void drawBottomPanel(Graphics g) {
		int anchor = Graphics.TOP | Graphics.HCENTER;
		// Five equal columns centred at half a column in; with boardWidth 170 the first centre is
		// boardX + 17 and each next one is 34 further.
		short xDiff = (short)(boardWidth / 5);
		short x = (short)(boardX + xDiff / 2);

		// Warning icon
		if (game.resolving || warningShown) {
			g.drawImage(((ImageBank)view).getImage(126), x,
					footerY, anchor);
		}

		// Balls of the last fill
		x += xDiff;
		g.setColor(0xFF5555);
		g.drawString(Integer.toString(game.getFillCount()), x, footerY, anchor);

		// Next tile
		x += xDiff;
		g.drawImage((Image)view.getCell(game.getNextPiece(), -1),
				x, footerY, anchor);

		// Removed tiles
		x += xDiff;
		g.setColor(0x55FF55);
		g
				.drawString(Integer.toString(game.getRemovedCount()), x,
						footerY, anchor);

		// Message icon
		x += xDiff;
		if (pendingMessage != null) {
			g.drawImage(((ImageBank)view).getImage(125), x,
					footerY, anchor);
		}

	}

	/** Tiles the background image, or clears to white when there is none. */
	private void drawBackground(Graphics g) {
		Image bg = ((ImageBank)view).getImage(124);

		if (bg != null) {
			// Tiles of 15 pixels; the loops run to <=, adding one tile to cover the remainder,
			// e.g. 176/15 = 11 gives tiles at 0..165, reaching 180.
			byte xTiles = (byte)(getHeight() / 15);
			byte yTiles = (byte)(getWidth() / 15);
			for (int i = 0; i <= xTiles; i++) {
				for (int j = 0; j <= yTiles; j++) {
					g.drawImage(bg, j * 15, i * 15, Graphics.TOP
							| Graphics.LEFT);
				}
			}

		}
		else {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	private void drawBoard(Graphics g) {

		short startY = boardY;

		g.setColor(0);
		g.drawRect(boardX, startY, boardWidth, boardHeight);

		for (byte row = 0; row < grid.length; row++) {

			int y = row * cellSize + boardY;

			// Short rows are offset by centerX; zero cells are empty and skipped.
			if (grid[row].length < 10) {
				for (byte col = 0; col < grid[row].length; col++) {
					if (grid[row][col] == 0) {
						continue;
					}
					g.drawImage((Image)view.getCell(grid[row][col],
							-1), col * cellSize + centerX, y, drawAnchor);
				}
			}
			else {
				for (byte col = 0; col < grid[row].length; col++) {
					if (grid[row][col] == 0) {
						continue;
					}
					g.drawImage((Image)view.getCell(grid[row][col],
							-1), col * cellSize + boardX, y, drawAnchor);
				}
			}
		}
	}

	public void handleTap(byte command, int x, int y) {

		byte[] xy = toCell(x, y);
		byte result = 0;
		try {
			// A GameException leaves result at 0, which falls to the last branch: the overlay is
			// cleared and a manual controller resumes.
			result = game.executeMove((byte) 1, command, xy[0], xy[1]);
		}
		catch (GameException e) {
		}

		// A move that recorded entries is highlighted: the grid is deep-copied so the marks do not
		// change the board.
		if (result == 1
				&& game.getMoves().getEntries().size() > 0) {
			highlightTime = System.currentTimeMillis();
			grid = new byte[8][];
			for (byte i = 0; i < grid.length; i++) {
				grid[i] = new byte[game.getCells()[i].length];
				for (byte j = 0; j < grid[i].length; j++) {
					grid[i][j] = game.getCells()[i][j];
				}
			}

			// Marks the cells of the move in the cached grid
			Enumeration entries = game.getMoves().getEntries().elements();
			while (entries.hasMoreElements()) {
				byte[] entry = (byte[])entries.nextElement();
				// Entry bytes 2 and 3 are row and column; value 14 makes ImageBank return a random
				// tile each frame, so marked cells flicker until run drops the copy one second
				// later.
				grid[entry[2]][entry[3]] = 14;
			}

			// The entry count is sent before the list is cleared below.
			if (networked) {
				((OpponentTurn)session).sendMove((byte) 0,
						(byte)game.getMoves().getEntries().size());
			}

			// Clearing the move list makes the next tap start a new move.
			game.getMoves().clear();
			overlay = null;

		}
		else if (result == 4) {

			// A result of 4 ends the game at once, without the four-second delay used by the
			// timer.
			running = false;

			if (networked) {
				((OpponentTurn)session).endTurnAfterDelay();
			}
			else {
				try {
					Thread.sleep(2000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}

				session.getGame().finish();
				session.dispose();
			}
		}
		else {
			overlay = null;
			if (manual) {
				controller.setPaused(false);
			}
		}
	}

	/**
	 * True when the cell under the point holds a nonzero tile; a GameException counts as empty.
	 */
	public boolean hasTileAt(int x, int y) {
		
		byte[] xy = toCell(x, y);
		byte type = 0;
		try {
			type = game.getTile(xy[0], xy[1]);
		}
		catch (GameException e) {
		}
		if (type != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Maps a screen point to a row and column, clamped into the board so any point yields a cell.
	 * With cell 17 and boardY 9, y = 30 gives row (30 - 9) / 17 = 1. Rows of nine cells measure
	 * from centerX and clamp to column 8, others from boardX and clamp to 9. Integer division
	 * rounds toward zero, so points just above or left of the board also map to index 0.
	 */
	public byte[] toCell(int x, int y) {

		byte row = (byte)((y - boardY) / cellSize);
		if (row < 0)
			row = 0;
		else if (row >= 8)
			row = 7;

		byte col;
		if (game.getCells()[row].length == 9) {
			col = (byte)((x - centerX) / cellSize);
			if (col >= 8)
				col = 8;
		}
		else {
			col = (byte)((x - boardX) / cellSize);
			if (col >= 9)
				col = 9;
		}
		if (col < 0)
			col = 0;

		return new byte[] { row, col };
	}

	/**
	 * Takes the smaller of the two quotients so both the rows and the columns fit.
	 */
	private byte fitCellSize(byte stackHeight, byte width) {

		byte cell1 = (byte)(screenHeight / stackHeight);
		byte cell2 = (byte)(screenWidth / width);
		return cell1 < cell2 ? cell1 : cell2;
	}

	public void setOverlay(BallPath path) {
		overlay = path;
	}

	public BallPath getOverlay() {
		return overlay;
	}

	public HexBoard getGame() {
		return game;
	}

	/** {@inheritDoc} */
	public void keyReleased(int keyCode) {
		// In automatic mode releasing any key pauses the controller, and left or right unpause it
		// in handleAutoKey, so it only runs while a key is held.
		if (!manual)
			controller.setPaused(true);
	}

	private void handleManualKey(int keyCode) {

		switch (getGameAction(keyCode)) {
		case Canvas.DOWN:
			controller.decreasePeriod();
			break;

		case Canvas.LEFT:
			controller.setSpeedBackward();
			break;
		case Canvas.RIGHT:
			controller.setSpeedForward();
			break;
		case Canvas.UP:
			controller.increasePeriod();
			break;
		default:
			handleCommonKey(keyCode);
		}
	}

	/**
	 * Same mapping as handleManualKey, except that left and right also unpause the controller.
	 */
	private void handleAutoKey(int keyCode) {

		switch (getGameAction(keyCode)) {
		case Canvas.DOWN:
			controller.decreasePeriod();
			break;
		case Canvas.LEFT:
			controller.setSpeedBackward();
			controller.setPaused(false);
			break;
		case Canvas.RIGHT:
			controller.setSpeedForward();
			controller.setPaused(false);
			break;
		case Canvas.UP:
			controller.increasePeriod();
			break;
		default:
			handleCommonKey(keyCode);
		}

	}

	private void handleCommonKey(int keyCode) {

		switch (getGameAction(keyCode)) {
		case Canvas.FIRE:
			// Shots are ignored once the game has ended; each one resets the idle timer in run.
			if (gameOverTime == 0) {
				controller.shoot();
				lastInputTime = System.currentTimeMillis();
			}
			break;
		// On menu key show menu
		case Canvas.GAME_C:
		case Canvas.GAME_D:
			// Keys queued while a finished game pauses reach it after its session is disposed.
			if (!running)
				break;
			if (networked) {

				// A waiting message is shown on the first menu-key press and cleared; the next
				// press opens the in-game menu.
				if (pendingMessage != null) {

					super.showIncomingMessage(pendingMessage);
					pendingMessage = null;
				}
				else {
					showInGameMenu();
				}
			}
			else {
				showMenu();
			}
			break;
		}
	}

	public void keyPressed(int keyCode) {
		if (this.manual) {
			handleManualKey(keyCode);
		}
		else {
			handleAutoKey(keyCode);
		}
	}

	private void showMenu() {
		screenId = menuScreenId;
		String[] menu = session.getInGameMenuItems();
		// The session items are only checked for being present; the list shows three fixed entries
		// whose positions commandAction relies on.
		boolean error = menu == null || menu.length == 0;

		if (!error) {
			List list = new List("Choose option:", List.IMPLICIT, new String[] {
					"Back",
					manual ? "Set automatic controls" : "Set manual controls",
					"Quit game" }, null);
			list.setCommandListener(this);
			display.setCurrent(list);

		}
	}

	/** {@inheritDoc} */
	public void commandAction(Command cmd, Displayable d) {

		// Index 0 goes back, 1 toggles the control mode and goes back, anything else stops the
		// loop and closes the session; other screens are passed to GameCanvas.
		if (screenId == menuScreenId) {
			int i = ((List)d).getSelectedIndex();
			if (i == 0) {
				returnToCanvas();
			}
			else if (i == 1) {
				setManualControls(!manual);
				returnToCanvas();
			}
			else {
				running = false;
				session.getGame().finish();
				session.dispose();
			}

		}
		else {
			super.commandAction(cmd, d);
		}
	}

	public void showPostGameMenu() {
		// This screen id differs from menuScreenId's initial value, so commandAction hands the
		// selection to the superclass.
		screenId = 102;
		String[] menu = session.getPostGameMenuItems();
		boolean error = menu == null || menu.length == 0;
		if (!error) {
			List list = new List("Choose option:", List.IMPLICIT, menu,
					(Image[])session.getPostGameImages());
			list.setCommandListener(this);
			display.setCurrent(list);
		}
	}

	public void showIncomingMessage(ChatMessage msg) {
		if (this.pendingMessage == null) {
			this.pendingMessage = msg;
		}
		else {
			// Merges into the first message's text, separated by a newline.
			this.pendingMessage.text = this.pendingMessage.text + "\n"
					+ msg.text;
		}
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Manual mode leaves the controller running; automatic mode pauses it until left or right is
	 * pressed.
	 */
	public void setManualControls(boolean manual) {
		this.controller.setPaused(!manual);
		this.manual = manual;
	}
}
