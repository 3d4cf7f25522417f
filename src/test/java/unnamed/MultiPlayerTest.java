/*
 * Runs the MIDlet in the headless emulator against a GameServer, with Bob playing the other side
 * over HTTP. One MIDlet and one Bob serve every test, so each test starts by stopping any running
 * match and going back to the main menu. Matches start with Ann waiting and Bob finding her.
 * Results are read from the message canvas and the post-game menu that follows.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belralia.BallShot;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

/** Multiplayer: the MIDlet against the stand-in server, Bob playing the other side. */
public class MultiPlayerTest {

	private static BallShot midlet;

	private static Bob bob;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server pick a free port, which both Bob and the MIDlet's Game-Host then
		// use.
		HttpServer server = GameServer.start(0);
		bob = new Bob(server.getAddress().getPort());
		midlet = Phone.start("localhost:" + server.getAddress().getPort());
	}

	@Before
	public void fromTheMainMenu() throws Exception {
		// A match that a test left running stops polling, as the post-game menu's Main menu does.
		if (Display2.getInstance().getState() != null)
			Display2.getInstance().getState().release();
		midlet.returnToMenu(null);
		Phone.waitForMainMenu();
	}

	private static LoadingCanvas waitForOpponent() throws Exception {
		Phone.choose("Ball Shot");
		Phone.choose("MultiPlayer");
		// Only the first match asks for a name; later ones go straight to waiting because Display2
		// keeps the login's name and key.
		Phone.until("a name or waiting", 5000, () -> Phone.current() instanceof TextBox
				|| Phone.current() instanceof LoadingCanvas);
		if (Phone.current() instanceof TextBox)
			Phone.type("Ann", "OK");
		return Phone.waitFor(LoadingCanvas.class, 5000);
	}

	private static GameScreen startMatch() throws Exception {
		waitForOpponent();
		// Bob's find pairs him with the waiting Ann, and her dispatcher then opens the game
		// screen.
		bob.find();
		return Phone.waitFor(GameScreen.class, 5000);
	}

	/** Drops one ball, as a shot that pops three under a hanging ball does. */
	private static void dropOne(GameScreen screen) {
		// The same layout as HexBoardTest's pop and drop. The tap is half a cell right of boardX
		// and one and a half cells below boardY, the first cell of row 1.
		byte[][] cells = screen.getGame().getCells();
		cells[0][0] = 2;
		cells[1][1] = 2;
		cells[2][1] = 3;
		screen.handleTap((byte) 2, screen.boardX + screen.cellSize / 2,
				screen.boardY + screen.cellSize * 3 / 2);
	}

	private static MessageCanvas result(String image, String points) throws Exception {
		// Reads the private image and text fields, since the canvas does not hand them out.
		MessageCanvas shown = Phone.waitFor(MessageCanvas.class, 8000);
		assertEquals(image, Phone.field(shown, "image"));
		assertEquals(points, Phone.field(shown, "text"));
		return shown;
	}

	private static List postGameMenu() throws Exception {
		Phone.command("OK");
		return shownPostGameMenu();
	}

	private static List shownPostGameMenu() throws Exception {
		// The main menu is a List too, so the wait checks for the Main menu row.
		Phone.until("the post-game menu", 5000, () -> Phone.current() instanceof List
				&& ((List) Phone.current()).getString(0).equals("Main menu"));
		List menu = (List) Phone.current();
		assertEquals("Main menu", menu.getString(0));
		assertEquals("Play again", menu.getString(1));
		assertEquals("Message opponent", menu.getString(2));
		return menu;
	}

	@Test
	public void stopWhileWaitingTellsTheServer() throws Exception {
		waitForOpponent();
		assertNotNull(Phone.find("Stop"));
		Phone.command("Stop");
		Phone.waitForMainMenu();
		// The worker asks after its two-second step.
		Thread.sleep(4000);
		// Bob logs in here only when no earlier test has done so.
		if (bob.key.equals(""))
			bob.key = bob.call(1, 1, null, null).name;
		// An amount of 0 means Ann is no longer waiting, so her stop reached the server.
		assertEquals(0, bob.call(2, 5, null, null).amount);
		// Stops Bob's own search so it cannot pair with a later test's Ann.
		bob.call(2, 3, null, null);
	}

	@Test
	public void aMatchOpensAnEmptyBoard() throws Exception {
		GameScreen screen = startMatch();
		assertEquals(0, SinglePlayerTest.balls(screen.getGame().getCells()));
		assertEquals("Bob", Display2.getInstance().getState().opponentName);
		Phone.key(Canvas.GAME_C);
		Phone.choose("Give up");
		shownPostGameMenu();
	}

	@Test
	public void droppedBallsFillTheOpponentsBoard() throws Exception {
		GameScreen screen = startMatch();
		// Bob's three balls reach Ann through her poll and are counted by getFillCount.
		bob.send(3, null);
		Phone.until("three balls from Bob", 5000,
				() -> SinglePlayerTest.balls(screen.getGame().getCells()) == 3);
		assertEquals(3, screen.getGame().getFillCount());

		dropOne(screen);
		Packet[] sent = new Packet[1];
		// Polled until Ann's move arrives: one entry whose second byte, 1, is the one ball she
		// dropped. A result of 0 means the match goes on.
		Phone.until("Ann's move", 3000, () -> (sent[0] = bob.poll()).moves.getEntries().size() > 0);
		assertEquals(1, sent[0].moves.getEntries().size());
		assertArrayEquals(new byte[] { 0, 1, 0, 0 },
				(byte[]) sent[0].moves.getEntries().elementAt(0));
		assertEquals(0, sent[0].result);

		// Bob leaves with the three balls he sent: Ann has won with the one she sent.
		assertEquals(3, bob.call(3, 8, null, null).extra);
		result("/cv.png", "Points: 1");
		postGameMenu();
	}

	@Test
	public void chatBothWays() throws Exception {
		GameScreen screen = startMatch();
		bob.send(0, "hi");
		bob.send(0, "again");
		// Both chats end up in one pending message, so the wait is for the second text.
		Phone.until("the letter icon", 5000, () -> Phone.field(screen, "pendingMessage") != null
				&& ((ChatMessage) Phone.field(screen, "pendingMessage")).text.contains("again"));
		Phone.key(Canvas.GAME_D);
		Form form = Phone.waitFor(Form.class, 5000);
		StringItem item = (StringItem) form.get(0);
		assertEquals("[Bob] : ", item.getLabel());
		// Consecutive messages from one sender are joined with a newline under a single label.
		assertEquals("hi\nagain", item.getText());
		Phone.command("OK");
		Phone.waitFor(GameScreen.class, 5000);

		Phone.key(Canvas.GAME_C);
		Phone.choose("Send message");
		// Cancel sends nothing, which the single hello Bob gets and the following empty poll
		// confirm.
		Phone.type("not sent", "Cancel");
		Phone.waitFor(GameScreen.class, 5000);
		Phone.key(Canvas.GAME_C);
		Phone.choose("Send message");
		Phone.type("hello", "OK");
		Phone.waitFor(GameScreen.class, 5000);
		ChatMessage[] got = new ChatMessage[1];
		Phone.until("Ann's message", 5000, () -> (got[0] = bob.poll().chat) != null);
		assertEquals("Ann", got[0].sender);
		assertEquals("hello", got[0].text);
		assertNull(bob.poll().chat);

		Phone.key(Canvas.GAME_C);
		List menu = Phone.waitFor(List.class, 5000);
		// The in-game menu opens on the C key with Back first.
		assertEquals("Back", menu.getString(0));
		Phone.choose("Give up");
		shownPostGameMenu();
	}

	@Test
	public void aBallInTheBottomRowLosesAndTheOpponentWins() throws Exception {
		GameScreen screen = startMatch();
		// Rows 0 to 6 are filled, so the one ball Bob sends lands in the bottom row and Ann loses
		// with 0 points.
		screen.getGame().fillRows(7);
		bob.send(1, null);
		result("/cl.png", "Points: 0");
		// The worker sends the leave after the result screen, once its blocked turn returns.
		Phone.until("Bob to win", 5000, () -> bob.poll().result == 7);
		postGameMenu();
	}

	@Test
	public void giveUpShowsThePostGameMenuAndTheOpponentWins() throws Exception {
		startMatch();
		Phone.key(Canvas.GAME_C);
		Phone.choose("Give up");
		shownPostGameMenu();
		Phone.until("Bob to win", 3000, () -> bob.poll().result == 7);
	}

	@Test
	public void postGameMenuMessagesPlaysAgainAndGoesToTheMenu() throws Exception {
		startMatch();
		Phone.key(Canvas.GAME_C);
		Phone.choose("Give up");
		// Display2 sends this chat in a one-shot login-category request and returns to the main
		// menu.
		Phone.choose("Message opponent");
		Phone.type("gg", "OK");
		Phone.waitForMainMenu();

		// Bob's next game gets it with its first poll.
		GameScreen screen = startMatch();
		// The chat waited on the server, so Bob's first poll of the new match carries it.
		Packet first = bob.poll();
		assertEquals("gg", first.chat.text);

		// Bob leaving gives Ann the win with 0 points, as she sent no balls.
		bob.call(3, 8, null, null);
		result("/cv.png", "Points: 0");
		postGameMenu();
		// Play again goes straight to waiting, with no name box.
		Phone.choose("Play again");
		Phone.waitFor(LoadingCanvas.class, 5000);
		bob.find();
		assertNotNull(Phone.waitFor(GameScreen.class, 5000));
		bob.call(3, 8, null, null);
		result("/cv.png", "Points: 0");
		postGameMenu();
		Phone.choose("Main menu");
		Phone.waitForMainMenu();
		// The board of the first screen still has its 8 rows, 0 to 7.
		assertEquals(screen.getGame().getCells().length, 8);
	}
}
