/*
 * Drives the emulated phone through each way of signing in and out: a direct sign-in with one
 * rejected account, a rejected service password, the HTTP gateway whose poll timeout follows key
 * activity, the HTTPS proxy, and a disconnect, second sign-in and account removal. settings
 * chooses the connection type before signing in, and transport reads the live connection by
 * reflection once signedIn has finished.
 */
package emulator;

import static emulator.AccountsIT.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.junit.Test;

public class ConnectionIT {
	static final String MAIN = "shm.mobile.shMessengerPlatinum.Main";

	/** Settings: connection type (0 direct, 1 HTTP, 2 HTTPS proxy), then the fields it adds. */
	static Phone settings(Phone phone, int type) throws Exception {
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "Connection type");
		phone.press("DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "SELECT");
		// type counts DOWN presses from the first entry, so 2 moves twice and selects the HTTPS
		// proxy.
		for (int i = 0; i < type; i++)
			phone.press("DOWN");
		return phone.press("SELECT");
	}

	/** The app's transport (ChatConnection or MessengerConnection) once signed in. */
	static Object transport(Phone phone) throws Exception {
		// Reads MAIN's static connection, then its transport; before sign-in connection is null
		// and Phone.get throws on it.
		return phone.get(phone.get(MAIN, "connection"), "transport");
	}

	@Test
	public void signsInDirectlyAndReportsAWrongAccountPassword() throws Exception {
		ChatIT.aliceImage();
		Phone phone = add(add(services("wonderland"), 0, "alice_y", "alice-yahoo"), 1, "alice@msn.example", "wrong");
		// the relay holds each encrypted frame (AUTH, LOGIN) until the step before it was seen
		Semaphore next = new Semaphore(0);
		PrintStream err = System.err;
		System.setErr(new PrintStream(err, true) {
			public void println(String line) {
				if (line.contains("> ENC"))
					next.acquireUninterruptibly();
				super.println(line);
			}
		});
		try {
			phone.press("SOFT1", "SELECT").waitFor("Authenticating...");
			// Each release lets one held frame go only after the previous status was seen, so no
			// status screen is skipped.
			next.release();
			phone.waitFor("Signing in to Yahoo!...");
			next.release();
			phone.waitFor("Signing in to MSN...");
			next.release();
		} finally {
			System.setErr(err);
			// Spare permits free any thread still blocked, should a waitFor above fail.
			next.release(10);
		}
		settled(phone.waitFor("You have entered invalid", "login information (MSN).", "Services"));
		Hashtable<?, ?> avatars = (Hashtable<?, ?>) phone.get("unnamed.MainController", "avatarCache");
		// The image arrives after sign-in settles, so wait for it before reading its width.
		until(() -> avatars.get("0") != null);
		assertEquals(32, phone.call(avatars.get("0"), "getWidth"));
		phone.press("SOFT2", "SOFT1", "DOWN", "SELECT").waitFor("Friends", "Work");
	}

	@Test
	public void aWrongServicePasswordShowsTheServersReason() throws Exception {
		Phone phone = services("wrong").press("SOFT1", "SELECT").waitFor("Invalid user name or", "password.", "Services");
		assertNull(phone.get(MAIN, "connection"));
	}

	@Test
	public void signsInOverTheHttpGatewayAndPollsSlowerWhenIdle() throws Exception {
		Phone phone = settings(services("wonderland"), 1).press("DOWN", "SELECT", "UP", "SELECT", "SOFT1").waitFor("Services");
		Object gateway = transport(signedIn(phone));
		assertEquals("MessengerConnection", gateway.getClass().getSimpleName());
		assertEquals(5000, phone.get(gateway, "timeout"));
		// a minute without keys, as the IdleWatcher sees it
		Object idle = phone.get(phone.call("unnamed.Screen", "getInstance"), "idleWatcher");
		java.lang.reflect.Field last = idle.getClass().getDeclaredField("lastActivity");
		last.setAccessible(true);
		// Backdating by 61 s puts the last key just past a minute ago.
		last.setLong(idle, System.currentTimeMillis() - 61000);
		until(() -> phone.get(gateway, "timeout").equals(30000));
		assertEquals(30000, phone.get(gateway, "timeout"));
		// Any key counts as activity and brings the timeout back to 5000.
		phone.press("DOWN");
		until(() -> phone.get(gateway, "timeout").equals(5000));
		assertEquals(5000, phone.get(gateway, "timeout"));
	}

	@Test
	public void signsInThroughTheHttpsProxy() throws Exception {
		Phone phone = settings(services("wonderland"), 2).press("DOWN").enter("127.0.0.1").press("DOWN").enter("8080").press("SOFT1").waitFor("Services");
		assertEquals(true, phone.get(transport(signedIn(phone)), "useProxy"));
	}

	@Test
	public void disconnectsSignsInAgainWithEachGroupOnceThenSignsTheAccountOut() throws Exception {
		Phone phone = toServices(signedIn(services("wonderland")));
		phone.press("SOFT1", "UP", "UP", "SELECT");
		until(() -> phone.get(MAIN, "connection") == null);
		assertNull(phone.get(MAIN, "connection"));
		Vector<?> groups = (Vector<?>) phone.get(phone.get("unnamed.MainController", "contacts"), "groups");
		assertEquals(0, groups.size());
		settled(phone).press("SOFT1", "SELECT").waitFor("Buddies|Friends (0)|Work (0)|");
		// Signing in again must add each group once, not a second copy, so the size is 2 and not
		// 4.
		assertEquals(2, groups.size());
		toServices(settled(phone)).press("SELECT"); // alice_y unchecked
		// Unchecking the account signs it out and drops its groups.
		until(() -> groups.isEmpty());
		assertEquals(0, groups.size());
		phone.press("SOFT2").waitFor("Remove this account?");
	}
}
