/*
 * Checks that a login refused by the server and a login to a stopped server each show their text
 * in an alert. It also checks that OK on that alert returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

/** A refusal and a server out of reach show their text, then the menu. */
public class ErrorsTest {

	private static void expectError(String text) throws Exception {
		Alert alert = Phone.waitFor(Alert.class, 45000);
		assertEquals(text, alert.getString());
		Phone.command("OK");
		Phone.waitForMainMenu();
	}

	@Test
	public void refusedNameAndUnreachableServer() throws Exception {
		HttpServer server = GameServer.start(0);
		Phone.start("localhost:" + server.getAddress().getPort());
		Phone.choose("Ball Shot");
		Phone.choose("MultiPlayer");
		Phone.type("", "OK");
		expectError("Please enter a name.");

		server.stop(0);
		// The refused login never set Display2's name, so the new state has no playerName and the
		// name box opens again.
		Phone.choose("Ball Shot");
		Phone.choose("MultiPlayer");
		Phone.type("Ann", "OK");
		expectError("Internet connection failure.");
	}
}
