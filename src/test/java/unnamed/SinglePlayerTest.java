/*
 * Drives the BallShot MIDlet in an emulator through the Phone helpers. Tests walk the menus by
 * choosing entries or pressing keys, then check the screens, the game board and the timing fields
 * of the GameScreen and its controller. All tests share one MIDlet, started once, and every test
 * that starts a game ends back on the main menu, either through quit() or by the game ending. The
 * game runs on its own clock, so most checks poll with Phone.until within a time limit or sleep
 * for a fixed time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belralia.BallShot;

/** The main menu, Help, the type menu and single player, worked by keys in the emulator. */
public class SinglePlayerTest {

	/**
	 * Shared by every test; it is set once in start() and reset to the menu in fromTheMainMenu()
	 * before each test.
	 */
	private static BallShot midlet;

	@BeforeClass
	public static void start() throws Exception {
		midlet = Phone.start("localhost:1");
	}

	@Before
	public void fromTheMainMenu() {
		midlet.returnToMenu(null);
	}

	/**
	 * The cast throws ClassCastException if the current screen is not a List.
	 */
	private static List mainMenu() throws Exception {
		Phone.waitForMainMenu();
		return (List) Phone.current();
	}

	/**
	 * The type must be one of the labels that gameTypeMenu expects. The method fails if no
	 * GameScreen appears within 5000 ms.
	 */
	private static GameScreen startGame(String type) throws Exception {
		mainMenu();
		Phone.choose("Ball Shot");
		Phone.choose(type);
		return Phone.waitFor(GameScreen.class, 5000);
	}

	/**
	 * GAME_C opens the in-game menu, whose entries inGameMenuSwitchesControlsAndQuits checks.
	 * Choosing "Quit game" must then lead back to the main menu, which mainMenu() waits for.
	 */
	private static void quit() throws Exception {
		Phone.key(Canvas.GAME_C);
		Phone.choose("Quit game");
		mainMenu();
	}

	@Test
	public void mainMenuAndHelp() throws Exception {
		List menu = mainMenu();
		assertEquals("Ball Shot", menu.getString(0));
		assertEquals("Help", menu.getString(1));
		assertNotNull(Phone.find("Exit"));
		Phone.choose("Help");
		Form help = Phone.waitFor(Form.class, 5000);
		String text = "";
		// The cast assumes that every item of the Help form is a StringItem. Each item's text is
		// followed by a newline.
		for (int i = 0; i < help.size(); i++)
			text += ((StringItem) help.get(i)).getText() + "\n";
		assertTrue(text.startsWith("Connect 3 balls"));
		assertTrue(text.contains(midlet.getVersion()));
		assertTrue(text.contains(midlet.getBuildDate()));
		assertTrue(text.contains(midlet.getHomeUrl()));
		Phone.command("Back");
		mainMenu();
	}

	@Test
	public void gameTypeMenu() throws Exception {
		mainMenu();
		Phone.choose("Ball Shot");
		// Waits until the title is no longer "Menu", which means the main menu has been replaced.
		Phone.until("the type menu", 5000, () -> !"Menu".equals(Phone.current().getTitle()));
		List shown = (List) Phone.current();
		assertEquals("Select game type:", shown.getTitle());
		String[] expected = { "MultiPlayer", "Single Easy", "Single Medium", "Single Hard" };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], shown.getString(i));
		assertEquals(10, Display2.getInstance().getState().status);
		// A state of another status starts no game.
		midlet.handleEvent(new GameState());
		assertEquals(shown, Phone.current());
	}

	@Test
	public void singlePlayerAimShootAndAutoShot() throws Exception {
		GameScreen screen = startGame("Single Easy");
		HexBoard board = screen.getGame();
		// A new Single Easy game has nine nonzero cells, as counted by balls().
		assertEquals(9, balls(board.getCells()));

		// LEFT held turns the aim; released, it stays.
		short tip = screen.controller.tipX;
		// Presses and releases the key directly on Phone.display(), using the screen's own code
		// for LEFT, so the key can be held for 600 ms instead of being tapped.
		int left = screen.getKeyCode(Canvas.LEFT);
		Phone.display().keyPressed(left);
		Thread.sleep(600);
		assertTrue(screen.controller.tipX < tip);
		Phone.display().keyReleased(left);
		// The 200 ms pause lets the aim settle. After it, tipX must not change over the next 400
		// ms.
		Thread.sleep(200);
		short held = screen.controller.tipX;
		Thread.sleep(400);
		assertEquals(held, screen.controller.tipX);

		Phone.key(Canvas.DOWN);
		// DOWN must bring periodMs to 110 and UP must bring it back to 120.
		Phone.until("a faster sweep", 2000, () -> screen.controller.periodMs == 110);
		Phone.key(Canvas.UP);
		Phone.until("a slower sweep", 2000, () -> screen.controller.periodMs == 120);

		// The cells are copied row by row, so the deepEquals below still sees a change even if
		// getCells() returns the board's live arrays.
		byte[][] before = copy(board.getCells());
		byte next = board.getNextPiece();
		Phone.key(Canvas.FIRE);
		Phone.until("the ball to fly", 2000, () -> screen.getOverlay() != null);
		// When the ball is fired, the piece that was next must become the current one.
		assertEquals(next, board.getCurrentPiece());
		Phone.until("the ball to stick", 5000, () -> screen.getOverlay() == null);
		assertFalse(java.util.Arrays.deepEquals(before, board.getCells()));

		// Ten seconds without FIRE shoot by themselves.
		Phone.until("a shot by itself", 12000, () -> screen.getOverlay() != null);
		// Waits for the automatic shot to land before quitting, so quit() does not run while a
		// ball is in flight.
		Phone.until("the ball to stick", 5000, () -> screen.getOverlay() == null);
		quit();
	}

	@Test
	public void ballKeepsItsSlantAndBouncesOffTheSideWall() throws Exception {
		GameScreen screen = startGame("Single Easy");
		// A line through the screen's corner has a zero intercept.
		short middle = (short) ((screen.leftX + screen.rightX) / 2);
		short high = (short) (screen.controller.centerY - 12);
		BallPath slant = new BallPath((byte) 1, screen, screen.controller, (short) (2 * middle),
				(short) (2 * high), middle, high);
		Thread.sleep(40);
		slant.move();
		// posX and deltaX are not public, so they are read by name through Phone.field.
		assertTrue(((Integer) Phone.field(slant, "posX")).intValue() < middle);

		// The ball is aimed from the centre at a point one pixel right of the left wall and 12
		// pixels up, so it travels almost flat toward the wall.
		BallPath path = new BallPath((byte) 1, screen, screen.controller,
				screen.controller.centerX, screen.controller.centerY,
				(short) (screen.leftX + 1), (short) (screen.controller.centerY - 12));
		// At every step the ball's left edge, posX minus half a cell, must stay right of leftX.
		int radius = screen.cellSize / 2;
		boolean bounced = false;
		// At most 200 moves of 20 ms each, about 4 seconds. The loop stops once deltaX turns
		// positive, which is the bounce.
		for (int i = 0; i < 200 && !bounced; i++) {
			Thread.sleep(20);
			path.move();
			int x = ((Integer) Phone.field(path, "posX")).intValue();
			assertTrue("inside the left wall at " + x, x - radius > screen.leftX);
			bounced = ((Integer) Phone.field(path, "deltaX")).intValue() > 0;
		}
		assertTrue(bounced);
		quit();
	}

	@Test
	public void ballLeftInTheBottomRowEndsTheGame() throws Exception {
		GameScreen screen = startGame("Single Hard");
		screen.getGame().fillRows(7);
		// The aim starts straight up, so the ball stops under row 6.
		Phone.key(Canvas.FIRE);
		// The menu key in the pause before the main menu is ignored.
		Thread.sleep(500);
		Phone.key(Canvas.GAME_C);
		Phone.waitForMainMenu();
		// Reaching the main menu alone is not enough; the ended game must also have running set to
		// false.
		assertFalse(screen.running);
	}

	@Test
	public void rowsShiftOnTheTimerWithAWarningAndAFullShiftEnds() throws Exception {
		mainMenu();
		Phone.choose("Ball Shot");
		GameState state = Display2.getInstance().getState();
		// These settings replace the difficulty's own. The 6000 keeps the timer short enough for
		// the 4000 ms and 6000 ms waits below.
		state.settings = new Object[] { Boolean.FALSE, new Integer(6000) };
		// Handing the changed state to the MIDlet starts the game directly, in place of choosing a
		// type from the menu.
		midlet.handleEvent(state);
		GameScreen screen = Phone.waitFor(GameScreen.class, 5000);
		HexBoard board = screen.getGame();
		assertFalse((Boolean) Phone.field(screen, "warningShown"));
		Phone.until("the warning icon", 4000, () -> (Boolean) Phone.field(screen, "warningShown"));
		// A nonzero cell at row 1, column 0 is taken as the sign that the rows have shifted.
		Phone.until("a shift", 6000, () -> board.getCells()[1][0] != 0);
		assertFalse((Boolean) Phone.field(screen, "warningShown"));
		// With seven rows filled, the next timed shift must end the game and return to the main
		// menu.
		board.fillRows(7);
		Phone.waitForMainMenu();
	}

	@Test
	public void inGameMenuSwitchesControlsAndQuits() throws Exception {
		GameScreen screen = startGame("Single Medium");
		Phone.key(Canvas.GAME_C);
		List menu = Phone.waitFor(List.class, 5000);
		assertEquals("Back", menu.getString(0));
		assertEquals("Set manual controls", menu.getString(1));
		assertEquals("Quit game", menu.getString(2));
		Phone.choose("Back");
		Phone.waitFor(GameScreen.class, 5000);

		// Manual controls sweep the aim by themselves.
		Phone.key(Canvas.GAME_D);
		Phone.choose("Set manual controls");
		Phone.waitFor(GameScreen.class, 5000);
		short tip = screen.controller.tipX;
		Phone.until("the aim to sweep", 3000, () -> screen.controller.tipX != tip);

		Phone.key(Canvas.GAME_C);
		Phone.choose("Set automatic controls");
		Phone.waitFor(GameScreen.class, 5000);
		// After a 300 ms pause for the aim to settle, tipX must not change over 500 ms under
		// automatic controls.
		Thread.sleep(300);
		short held = screen.controller.tipX;
		Thread.sleep(500);
		assertEquals(held, screen.controller.tipX);
		quit();
	}

	@Test
	public void difficultiesSetTheRowTimer() throws Exception {
		String[] types = { "Single Easy", "Single Medium", "Single Hard" };
		// The expected turnLimitMs for each entry of types, in the same order: 60, 50 and 40
		// seconds.
		long[] limits = { 60000, 50000, 40000 };
		for (int i = 0; i < types.length; i++) {
			GameScreen screen = startGame(types[i]);
			assertEquals(limits[i], ((Long) Phone.field(screen, "turnLimitMs")).longValue());
			quit();
		}
	}

	/**
	 * Counts the nonzero cells. Rows may differ in length, because each row's own length is used.
	 */
	static int balls(byte[][] cells) {
		int count = 0;
		for (int row = 0; row < cells.length; row++)
			for (int col = 0; col < cells[row].length; col++)
				if (cells[row][col] != 0)
					count++;
		return count;
	}

	/**
	 * Each row is cloned, so later changes to the board leave the copy as it was.
	 */
	static byte[][] copy(byte[][] cells) {
		byte[][] copy = new byte[cells.length][];
		for (int row = 0; row < cells.length; row++)
			copy[row] = (byte[]) cells[row].clone();
		return copy;
	}
}
