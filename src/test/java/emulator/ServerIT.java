/*
 * Checks how a signed-in phone handles server notices: a broadcast message, a second sign-in of
 * alice_y from another relay client, and a dropped session.
 */
package emulator;

import static emulator.AccountsIT.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServerIT {
	@Test
	public void noticeSignedInElsewhereAndDroppedSession() throws Exception {
		Phone phone = signedIn(services("wonderland"));
		phone.call(Relay.server(), "broadcast", "Maintenance at noon");
		phone.waitFor("Maintenance at noon").press("SOFT2");

		Relay other = new Relay("bob", "builder").send("3|LOGIN|alice_y|alice-yahoo");
		phone.waitFor("alice_y was signed out", "signed in from another");
		Object box = phone.get(account(phone, 0), "checkBox");
		// Polls up to 50 times at 100 ms, about 5 s, for the account box to be unchecked.
		for (int i = 0; i < 50 && (Boolean) phone.call(box, "isChecked"); i++)
			Thread.sleep(100); // unchecked just after the message shows
		assertEquals(false, phone.call(box, "isChecked"));
		other.close();

		phone.press("SOFT2").call(Relay.server(), "drop", "alice");
		phone.waitFor("The connection to the", "server was lost.", "Services");
	}
}
