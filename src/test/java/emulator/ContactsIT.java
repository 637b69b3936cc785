/*
 * Checks the contact list as buddies sign in and out: group headers count online buddies, the
 * offline filter shows totals, groups collapse and expand, and bob_y's icon follows his status.
 */
package emulator;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ContactsIT {
	/** A new phone with alice signed in as alice_y: Friends=bob_y, Work=carol_y. */
	static Phone signIn() throws Exception {
		Relay.up();
		return Phone.start().signInAlice();
	}

	/** A test client signed in to the service and to its Yahoo! account. */
	static Relay online(String user, String password, String yahoo, String yahooPassword, String login) throws Exception {
		Relay relay = new Relay(user, password);
		// send turns each '|' into NUL; the login frame is answered by 0|LOGIN|0 once the account
		// is in.
		relay.send("0|" + login + "|" + yahoo + "|" + yahooPassword).await("0|LOGIN|0");
		return relay;
	}

	private static Object icon(Phone phone, int status) throws Exception {
		Object entry = phone.call(phone.get("unnamed.MainController", "contacts"), "findEntry", 0, "bob_y");
		// Row 0 of statusIcons is used, with column 0 for online and 1 for offline, as this test
		// uses them.
		assertSame(((Object[][]) phone.get("unnamed.ContactListScreen", "statusIcons"))[0][status], phone.get(entry, "icon"));
		return entry;
	}

	@Test
	public void groupsCountOnlineBuddiesFollowSignInsAndCollapse() throws Exception {
		Phone phone = signIn().waitFor("Buddies|Friends (0)|Work (0)|");
		// Showing offline buddies turns the counts into online/total.
		phone.press("SOFT1", "SELECT").waitFor("|Friends (0/1)|Work (0/1)|");
		phone.press("SELECT").waitFor("|Friends (0/1)|bob_y|Work (0/1)|");
		icon(phone, 1);
		phone.press("SOFT1", "SELECT").waitFor("|Friends (0)|Work (0)|");

		Relay bob = online("bob", "builder", "bob_y", "bob-yahoo", "LOGIN");
		phone.waitFor("|Friends (1)|bob_y|Work (0)|", "bob_y - online.");
		icon(phone, 0);
		phone.press("SELECT").waitFor("|Friends (1)|Work (0)|");
		phone.press("SELECT").waitFor("|Friends (1)|bob_y|Work (0)|");
		// Closing the client's socket is what takes bob_y offline.
		bob.close();
		phone.waitFor("|Friends (0)|Work (0)|", "bob_y - offline.");
		icon(phone, 1);
	}
}
