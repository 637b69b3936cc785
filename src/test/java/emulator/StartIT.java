package emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class StartIT {
	@Test
	public void startShowsServicesAndExitKeepsAccountsAndSettings() throws Exception {
		Phone phone = Phone.start();
		phone.waitFor("Services", "User", "Password", "No accounts", "Options");
		phone.press("SOFT1").waitFor("Sign in", "Add account", "Settings", "Exit");
		phone.press("DOWN", "DOWN", "RIGHT").waitFor("Yahoo!", "MSN", "GTalk");
		phone.press("DOWN", "SELECT").waitFor("Accounts:", "MSN");
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "Sounds");
		phone.press("DOWN", "SELECT", "SOFT1").waitFor("Services", "MSN");
		assertEquals("false", ((Hashtable) phone.get("shm.mobile.shMessengerPlatinum.Main", "settings")).get("sound"));
		phone.press("SOFT1", "UP", "SELECT");
		for (int i = 0; i < 50 && !phone.destroyed(); i++)
			Thread.sleep(100);
		assertTrue("Exit closes the app", phone.destroyed());

		phone = Phone.restart();
		phone.waitFor("Services", "Accounts:", "MSN");
		assertEquals("false", ((Hashtable) phone.get("shm.mobile.shMessengerPlatinum.Main", "settings")).get("sound"));
	}
}
