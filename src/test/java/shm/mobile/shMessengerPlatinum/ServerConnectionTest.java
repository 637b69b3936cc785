package shm.mobile.shMessengerPlatinum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import emulator.Phone;

/**
 * ServerConnection.handleLine on each line the server sends, in the app running from its compiled
 * classes (the JAD is built after the unit tests), signed in with an MSN account (id 16) through a
 * transport that keeps what the app sends.
 */
public class ServerConnectionTest {
	private static final String CONTROLLER = "unnamed.MainController";
	private static Phone phone;
	private static Object account;
	private final List<String> sent = new Vector<String>();
	private Object server;

	@BeforeClass
	public static void startApp() throws Exception {
		System.setProperty("user.home", Phone.HOME.getPath());
		Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "shm.mobile.shMessengerPlatinum.Main"});
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++)
			Thread.sleep(100);
		Constructor<Phone> c = Phone.class.getDeclaredConstructor(MIDlet.class);
		c.setAccessible(true);
		phone = c.newInstance(MIDletBridge.getCurrentMIDlet());
		phone.waitFor("Services");
		Object services = phone.get(CONTROLLER, "chatScreen");
		phone.call(services, "onCommand", phone.get(services, "addThirdCommand"));
		account = ((Vector<?>) phone.get("shm.mobile.shMessengerPlatinum.Main", "accounts")).elementAt(0);
		set(account, "name", "alice@msn.example");
	}

	@AfterClass
	public static void stopApp() throws Exception {
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
	}

	@Before
	public void connect() throws Exception {
		set(account, "avatarRequested", true);
		server = phone.appClass("shm.mobile.shMessengerPlatinum.ServerConnection").getConstructor(int.class, int.class).newInstance(-1, 0);
		Class<?> transport = phone.appClass("unnamed.TransferListener");
		set(server, "transport", Proxy.newProxyInstance(transport.getClassLoader(), new Class<?>[] {transport}, (p, m, a) -> {
			sent.add(m.getName() + (a == null ? "" : " " + a[0].toString().replace('\0', '|')));
			return null;
		}));
		set("shm.mobile.shMessengerPlatinum.Main", "connection", server);
	}

	private static void set(Object target, String field, Object value) throws Exception {
		Field f = (target instanceof String ? phone.appClass((String) target) : target.getClass()).getDeclaredField(field);
		f.setAccessible(true);
		f.set(target instanceof String ? null : target, value);
	}

	/**
	 * Hands the line ('|' for NUL) to handleLine as the reader thread does; through a method handle,
	 * as a Method invoked often gets an accessor class that the MIDlet class loader cannot link.
	 */
	private void line(String line) throws Throwable {
		MethodHandles.lookup().unreflect(server.getClass().getMethod("handleLine", String.class)).invoke(server, line.replace('|', '\0'));
	}

	private Object status(String contact) throws Exception {
		return phone.call(phone.get(CONTROLLER, "contacts"), "getEntryStatus", 16, contact);
	}

	@Test
	public void aLineWithoutNulIsIgnoredAuthAndLoginAnswersSetTheError() throws Throwable {
		line("PING");
		line("AUTH|0");
		assertNull(phone.get(server, "error"));
		line("LOGIN|2");
		assertEquals("Login timed out (Yahoo!).", phone.get(server, "error"));
		line("16|LOGIN|1");
		assertEquals("You have entered invalid login information (MSN).", phone.get(server, "error"));
		assertEquals(true, phone.get(server, "connected"));
		line("AUTH|Invalid user name or password.");
		assertEquals("Invalid user name or password.", phone.get(server, "error"));
		assertEquals(false, phone.get(server, "connected"));
		assertEquals("[onReady]", sent.toString());
	}

	@Test
	public void groupListAndAddAnswersChangeTheContactList() throws Throwable {
		line("16|GROUP|Friends:bob@msn.example|at work|0|carol@msn.example||1|");
		assertEquals(0, status("bob@msn.example"));
		assertEquals(1, status("carol@msn.example"));
		line("16|LIST|bob@msn.example|2|");
		assertEquals(2, status("bob@msn.example"));
		line("16|ADD_RESP|0:Friends:dave@msn.example:0");
		assertEquals(0, status("dave@msn.example"));
		line("16|ADD_RESP|1:dave@msn.example");
		assertEquals(-1, status("dave@msn.example"));
	}

	@Test
	public void chatLinesReachTheContactsChat() throws Throwable {
		line("16|MSG|erin@msn.example|hello there");
		Object chat = phone.call(CONTROLLER, "findChat", 16, "erin@msn.example");
		phone.call(phone.get(CONTROLLER, "screenStack"), "selectTab", chat);
		phone.call(CONTROLLER, "showMain");
		phone.waitFor("hello there");
		line("16|BUZZ|erin@msn.example");
		line("16|STATUS|erin@msn.example|Out to lunch");
		phone.waitFor("BUZZ!!!", "erin@msn.example - Out to lunch");
		line("16|SPY|erin@msn.example|online");
		phone.waitFor("erin@msn.example - Invisible");
		sent.clear();
		line("16|IMG_CH|erin@msn.example");
		assertTrue(sent.toString(), sent.contains("onMessage 16|IMG|erin@msn.example|png|32|32"));
	}

	@Test
	public void noticesRequestsAndSignedOutElsewhereShow() throws Throwable {
		line("ADMIN_MSG|Restart at noon");
		phone.waitFor("Restart at noon");
		line("16|ADD_REQ|frank@msn.example|hi");
		phone.waitFor("frank@msn.example", "Accept?").answer("SOFT2");
		for (int i = 0; i < 150 && sent.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("[onMessage 16|ADD_RESP|frank@msn.example|1]", sent.toString());
		line("16|LOGIN|3");
		phone.waitFor("alice@msn.example", "signed out");
		assertEquals(false, phone.call(phone.get(account, "avatar"), "isChecked"));
		assertEquals(false, phone.get(account, "online"));
	}
}
