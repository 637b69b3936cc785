/*
 * Starts the app with no accounts, adds an MSN account and a Yahoo! account, turns sound off,
 * signs in and exits. It then restarts the app and checks that both accounts and the sound setting
 * survived. A second relay user, bob, is signed in first and watches alice_y through LIST lines,
 * whose last field goes from 0 to 1 when the app exits.
 */
package emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class StartIT {
	@Test
	public void startShowsServicesAndExitKeepsAccountsAndSettings() throws Exception {
		Relay bob = new Relay("bob", "builder").send("0|LOGIN|bob_y|bob-yahoo");
		// Waits for bob's own sign-in to succeed before the phone starts, so that the LIST lines
		// about alice_y have someone to receive them.
		bob.await("0|LOGIN|0");
		Phone phone = Phone.start();
		phone.waitFor("Services", "User", "Password", "No accounts", "Options");
		phone.enter("alice").press("DOWN").enter("wonderland");
		phone.press("SOFT1").waitFor("Sign in", "Add account", "Settings", "Exit");
		phone.press("DOWN", "DOWN", "RIGHT").waitFor("Yahoo!", "MSN", "GTalk");
		phone.press("DOWN", "SELECT").waitFor("Accounts:", "MSN");
		// an MSN account set invisible, then unchecked; a Yahoo! account checked
		phone.press("DOWN", "SELECT").waitFor("MSN ID").enter("alice@msn.example").press("DOWN").enter("alice-msn");
		phone.press("DOWN", "SELECT", "SOFT1", "SELECT").waitFor("MSN (alice@msn.example)");
		phone.press("SELECT", "SOFT1", "DOWN", "DOWN", "RIGHT", "SELECT", "DOWN", "SELECT").waitFor("Yahoo! ID");
		phone.enter("alice_y").press("DOWN").enter("alice-yahoo").press("SOFT1", "SELECT").waitFor("Yahoo! (alice_y)");
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "Sounds");
		phone.press("DOWN", "SELECT", "SOFT1").waitFor("Services", "MSN");
		phone.press("SOFT1", "SELECT").waitFor("Buddies", "Friends");
		bob.await("0|LIST|alice_y|0");
		phone.press("SOFT1", "UP", "SELECT");
		// Polls up to 50 times at 100 ms, about 5 s, for the MIDlet to be destroyed.
		for (int i = 0; i < 50 && !phone.destroyed(); i++)
			Thread.sleep(100);
		assertTrue("Exit closes the app", phone.destroyed());
		bob.await("0|LIST|alice_y|1");

		phone = Phone.restart();
		phone.waitFor("Services", "Accounts:", "MSN (alice@msn.example)", "Yahoo! (alice_y)");
		String accounts = "";
		// Joins each account's name, password, hidden flag and check box state in list order. The
		// expected result has the MSN account hidden and unchecked, and the Yahoo! account visible
		// and checked.
		for (Object a : (Vector<?>) phone.get("shm.mobile.shMessengerPlatinum.Main", "accounts"))
			accounts += phone.get(a, "name") + " " + phone.get(a, "password") + " " + phone.get(a, "hidden") + " "
					+ phone.call(phone.get(a, "checkBox"), "isChecked") + ", ";
		assertEquals("alice@msn.example alice-msn true false, alice_y alice-yahoo false true, ", accounts);
		// The sound setting comes back as the string "false", and the settings screen's sound box
		// shows it unchecked.
		assertEquals("false", ((Hashtable) phone.get("shm.mobile.shMessengerPlatinum.Main", "settings")).get("sound"));
		assertEquals(false, phone.call(phone.get(phone.get("unnamed.MainController", "settingsScreen"), "soundItem"), "isChecked"));
		bob.close();
	}
}
