/*
 * Abstract full-screen game canvas that also switches the display among helper screens: in-game
 * and post-game option lists, a chat compose box, an incoming-message form and a result screen.
 * Each show method records a screenId before making its screen current, and the single
 * commandAction dispatches on that id. The dispatch passes the selection to the GameSession or
 * brings this canvas back. setSession must be called before the menus are shown, since they ask
 * the session for their items.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public abstract class GameCanvas extends
									   FullCanvas implements CommandListener {

	public Display display;

	public GameSession session;

	public ImageProvider view;

	private int padding = 10;

	private int contentWidth;

	private int screenHeight;

	private int boxWidth;

	private int scrollOffset;

	private int gap;

	private int boxHeight;

	private int lineHeight;

	public String title;

	public boolean fullScreen = false;

	public boolean waiting = false;

	public byte screenId;

	public Command okCommand = new Command("OK", Command.OK,
												   1);

	public Command cancelCommand = new Command("Cancel",
													   Command.CANCEL, 1);

	public boolean dirty = false;

	/**
	 * With padding 10, padding * 3 / 5 is 6, so contentWidth is the screen width minus 6 and gap
	 * is 6; lineHeight is a tenth of the height, e.g. 32 on a 320-pixel screen.
	 */
	public GameCanvas(Display display, boolean isFullScreen) {
		this.display = display;
		fullScreen = isFullScreen;
		contentWidth = this.getWidth() - padding * 3 / 5;
		screenHeight = this.getHeight();
		boxWidth = contentWidth;
		scrollOffset = 0;
		gap = padding * 3 / 5;
		boxHeight = screenHeight;
		lineHeight = boxHeight / 10;
	}

	public void setSession(GameSession s) {
		session = s;

		repaint();
	}

	/**
	 * Calls release on view without a null check, so view must have been assigned before dispose
	 * runs.
	 */
	public void dispose() {
		session = null;

		view.release();
		view = null;

		title = null;

		okCommand = null;
		cancelCommand = null;

		System.gc();
	}

	/**
	 * Only status 0 and 2 yield a title text, and any other status sets title to null; dirty is
	 * cleared before the content area is repainted.
	 */
	public void setStatus(byte status, boolean wait) {
		waiting = wait;
		title = statusText(status);
		dirty = false;
		repaintAll();
	}

	public void repaintAll() {
		// The extra pixel of width makes the repaint region include the column at x =
		// contentWidth.
		repaint(0, 0, contentWidth + 1, screenHeight);
	}

	/**
	 * Results 7, 8 and 9 each pick an image path, and any other result leaves it null. Because
	 * screenId is 105, the OK command reaching commandAction opens the post-game menu.
	 */
	public void showResult(byte result, int points) {
		screenId = 105;
		String imagePath = null;
		if (result == 7)
			imagePath = "/cv.png";
		else if (result == 8)
			imagePath = "/cl.png";
		else if (result == 9)
			imagePath = "/cd.png";
		Command[] commands = { new Command("OK", Command.OK, 1) };
		MessageCanvas screen = new MessageCanvas(this,
														   imagePath, "Points: " + points, commands);
		display.setCurrent(screen);
	}

	/**
	 * Fresh okCommand and cancelCommand objects are created here, and commandAction compares the
	 * fired command to okCommand by identity. As a result, only OK sends the text, while both OK
	 * and Cancel return to the canvas.
	 */
	public void showSendMessage() {
		screenId = 103;
		TextBox textBox = new TextBox("Send message", null, 100,
											   TextField.ANY);
		textBox.setMaxSize(textBox.getMaxSize());
		okCommand = new Command("OK", Command.OK, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL,
												   1);
		textBox.addCommand(okCommand);
		textBox.addCommand(cancelCommand);
		textBox.setCommandListener(this);
		display.setCurrent(textBox);
	}

	/**
	 * The sender in brackets becomes the item label and the text its value; screenId 104 makes OK
	 * return to the canvas.
	 */
	public void showIncomingMessage(ChatMessage message) {

		screenId = 104;
		Form form = new Form("");
		form.setCommandListener(this);
		form.addCommand(new Command("OK", Command.OK, 1));
		form.setTitle("New message");
		form.append(new StringItem("[" + message.sender + "] : ",
										   message.text));
		display.setCurrent(form);
	}

	/**
	 * If the session offers no items, the method returns with screenId already set to 101, but the
	 * current screen is left unchanged.
	 */
	public void showInGameMenu() {
		screenId = 101;
		String[] items = session.getInGameMenuItems();
		if (items == null || items.length == 0)
			return;
		List list = new List("Choose option:", Choice.IMPLICIT,
										  items, (Image[]) session.getInGameImages());
		list.setCommandListener(this);
		display.setCurrent(list);
	}

	public void showPostGameMenu() {
		screenId = 102;
		String[] items = session.getPostGameMenuItems();
		if (items == null || items.length == 0)
			return;
		List list = new List("Choose option:", Choice.IMPLICIT,
										  items, (Image[]) session.getPostGameImages());
		list.setCommandListener(this);
		display.setCurrent(list);
	}

	/**
	 * On the two list screens any command, including the implicit select, passes the selected
	 * index to the session. screenId 100, set by returnToCanvas, and unknown ids do nothing except
	 * run the collector.
	 */
	public void commandAction(Command command, Displayable displayable) {
		int i = 0;
		if (screenId == 101) {
			i = ((List) displayable).getSelectedIndex();

			session.handleInGameMenu(i);
		} else if (screenId == 102) {

			i = ((List) displayable).getSelectedIndex();

			session.handlePostGameMenu(i);
		} else if (screenId == 105) {
			showPostGameMenu();
		} else if (screenId == 103) {

			if (command == okCommand)
				session.sendMessage(((TextBox) displayable).getString());

			returnToCanvas();
		} else if (screenId == 104) {
			returnToCanvas();
		}
		System.gc();

	}

	public ImageProvider getView() {
		return view;
	}

	public String statusText(byte status) {
		switch (status) {
		case 0:
			return "UNFINISHED";
		case 2:
			return "INVALID";
		default:
			return null;
		}
	}

	/**
	 * screenId 100 matches no branch in commandAction, so commands fired while the canvas is
	 * current are ignored there.
	 */
	public void returnToCanvas() {
		screenId = 100;
		display.setCurrent(this);
	}
}
