package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.belralia.BallShot;

/**
 * Starts BallShot in MicroEmulator's headless device, as the README's command does in a window,
 * and works its screens with the emulator's own key and command calls. One MIDlet a test JVM.
 */
public class Phone {

	public static BallShot start(String host) throws Exception {
		System.setProperty("java.awt.headless", "true");
		File jad = File.createTempFile("ballshot", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-1: Ball Shot, , com.belralia.BallShot\nGame-Host: " + host + "\n");
		out.close();
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad",
				jad.getPath(), "com.belralia.BallShot" });
		waitFor(List.class, 5000);
		return (BallShot) MIDletBridge.getCurrentMIDlet();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until a screen of that type is current. */
	static <T> T waitFor(Class<T> type, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Displayable shown = current();
			if (type.isInstance(shown))
				return type.cast(shown);
			Thread.sleep(20);
		}
		fail("no " + type.getSimpleName() + " shown; current is " + current());
		return null;
	}

	/** Picks a row of the current list as the select key does, once the list shows it. */
	static void choose(String item) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			Displayable shown = current();
			if (shown instanceof List) {
				List list = (List) shown;
				for (int i = 0; i < list.size(); i++) {
					if (list.getString(i).equals(item)) {
						list.setSelectedIndex(i, true);
						display().commandAction(List.SELECT_COMMAND, list);
						return;
					}
				}
			}
			Thread.sleep(20);
		}
		fail("no " + item + " in " + current().getTitle());
	}

	/** The current screen's command with that label, or null. */
	static Command find(String label) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector all = (Vector) commands.invoke(current());
		for (int i = 0; i < all.size(); i++) {
			Command command = (Command) all.elementAt(i);
			if (command.getLabel().equals(label))
				return command;
		}
		return null;
	}

	/** Presses the soft key of the current screen's command with that label. */
	static void command(String label) throws Exception {
		Displayable shown = current();
		Command command = find(label);
		if (command == null)
			fail("no " + label + " on " + shown);
		display().commandAction(command, shown);
	}

	static void type(String text, String label) throws Exception {
		waitFor(TextBox.class, 5000).setString(text);
		command(label);
	}

	/** Presses and releases the key of a game action on the current canvas. */
	static void key(int gameAction) {
		int code = ((Canvas) current()).getKeyCode(gameAction);
		display().keyPressed(code);
		display().keyReleased(code);
	}

	static void waitForMainMenu() throws Exception {
		until("the main menu", 8000, () -> "Menu".equals(current().getTitle()));
	}

	/** Reads a private field that the screen shows but does not hand out. */
	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void until(String what, long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.met()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	interface Check {
		boolean met() throws Exception;
	}
}
