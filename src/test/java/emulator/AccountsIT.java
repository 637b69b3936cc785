package emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

public class AccountsIT {
	static final String[] NETWORKS = {"Yahoo!", "MSN", "GTalk"};

	/** A new phone on the services screen with the service user alice and this password typed in. */
	static Phone services(String password) throws Exception {
		Relay.up();
		return Phone.start().enter("alice").press("DOWN").enter(password);
	}

	/** Options, Add account, the network; FIRE on its new row, the id and password typed, Set. */
	static Phone add(Phone phone, int network, String id, String password) throws Exception {
		phone.press("SOFT1", "DOWN", "DOWN", "RIGHT");
		for (int i = 0; i < network; i++)
			phone.press("DOWN");
		phone.press("SELECT").waitFor(NETWORKS[network]).press("DOWN", "SELECT").waitFor(" ID");
		return phone.enter(id).press("DOWN").enter(password).press("SOFT1", "SELECT").waitFor(NETWORKS[network] + " (" + id + ")");
	}

	/** Alice signed in with her Yahoo! account over the connection type set now; the contact list shows. */
	static Phone signedIn(Phone phone) throws Exception {
		return settled(add(phone, 0, "alice_y", "alice-yahoo").press("SOFT1", "SELECT").waitFor("Friends", "Work"));
	}

	/** Waits up to 15 s for the condition to hold. */
	static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150 && !condition.call(); i++)
			Thread.sleep(100);
	}

	/** Waits until the wait box (Connecting..., Disconnecting...) is gone: keys before that go astray. */
	static Phone settled(Phone phone) throws Exception {
		Object box = phone.get("unnamed.Screen", "waitDialog");
		until(() -> !(Boolean) phone.get(box, "active"));
		return phone;
	}

	/** From the contact list: Options, Services. */
	static Phone toServices(Phone phone) throws Exception {
		return phone.press("SOFT1", "UP", "UP", "UP", "SELECT").waitFor("Services", "Accounts:");
	}

	static Object account(Phone phone, int index) throws Exception {
		return ((Vector<?>) phone.get("shm.mobile.shMessengerPlatinum.Main", "accounts")).elementAt(index);
	}

	@Test
	public void addSetSignOutSetAgainAndRemoveAnAccount() throws Exception {
		Relay bob = new Relay("bob", "builder").send("16|LOGIN|bob@msn.example|bob-msn");
		bob.await("16|LOGIN|0");
		Phone phone = services("wonderland");
		phone.press("SOFT1", "DOWN", "DOWN", "RIGHT", "DOWN", "SELECT").waitFor("Accounts:", "MSN");
		phone.press("DOWN", "SELECT").waitFor("MSN ID (e-mail)", "MSN password", "Sign in invisible");
		phone.enter("alice@msn.example").press("DOWN").enter("alice-msn").press("SOFT1", "SELECT").waitFor("MSN (alice@msn.example)");
		Object row = phone.get(account(phone, 0), "checkBox");
		assertEquals(true, phone.call(row, "isChecked"));

		toServices(settled(phone.press("SOFT1", "SELECT").waitFor("Friends")));
		bob.await("16|LIST|alice@msn.example|0");
		Object contacts = phone.get("unnamed.MainController", "contacts");
		assertNotNull(phone.call(contacts, "findEntry", 16, "bob@msn.example"));
		phone.press("SELECT");
		bob.await("16|LIST|alice@msn.example|1");
		until(() -> phone.call(contacts, "findEntry", 16, "bob@msn.example") == null);
		assertNull(phone.call(contacts, "findEntry", 16, "bob@msn.example"));
		assertEquals(false, phone.call(row, "isChecked"));

		// checked again: its profile as set; Set while signed in signs it in at once
		phone.press("SELECT").waitFor("MSN ID (e-mail)|alice@msn.example|");
		phone.press("SOFT1", "SELECT").waitFor("Friends");
		bob.await("16|LIST|alice@msn.example|0");
		toServices(settled(phone)).press("SOFT2").waitFor("Remove this account?").answer("SOFT1").waitFor("No accounts");
		bob.await("16|LIST|alice@msn.example|1");
		bob.close();
	}
}
