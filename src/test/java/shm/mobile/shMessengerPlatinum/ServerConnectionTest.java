package shm.mobile.shMessengerPlatinum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Transport;

import emulator.Phone;

/**
 * ServerConnection.handleLine on the server lines the relay of stubs/ never sends, in the app
 * running from its compiled classes (the JAD is built after the unit tests).
 */
public class ServerConnectionTest {
	private static final String CONTROLLER = "unnamed.MainController";

	@Test
	public void aLoginTimeOutIsTheErrorAndABuddysRowShowsItsDisplayText() throws Throwable {
		System.setProperty("user.home", Phone.HOME.getPath());
		Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "shm.mobile.shMessengerPlatinum.Main"});
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++)
			Thread.sleep(100);
		Constructor<Phone> c = Phone.class.getDeclaredConstructor(MIDlet.class);
		c.setAccessible(true);
		Phone phone = c.newInstance(MIDletBridge.getCurrentMIDlet());
		phone.waitFor("Services");
		Object server = phone.appClass("shm.mobile.shMessengerPlatinum.ServerConnection").getConstructor(int.class, int.class).newInstance(-1, 0);
		// through a method handle, as a Method invoked often gets an accessor class that the MIDlet class loader cannot link
		MethodHandle line = MethodHandles.lookup().unreflect(server.getClass().getMethod("handleLine", String.class)).bindTo(server);
		line.invoke("LOGIN|2".replace('|', '\0'));
		assertEquals("Login timed out (Yahoo!).", phone.get(server, "error"));

		line.invoke("16|GROUP|Friends:bob@msn.example|Bob at work|0|".replace('|', '\0'));
		Object contacts = phone.get(CONTROLLER, "contacts");
		phone.call(contacts, "updateLayout"); // as Main.connect does once the sign-in returns
		phone.call(CONTROLLER, "showMain");
		phone.waitFor("Friends (1)").press("SELECT").waitFor("Friends (1)|Bob at work|");
		assertEquals(0, phone.call(contacts, "getEntryStatus", 16, "bob@msn.example"));
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
	}

	/**
	 * A transport that answers a LOGIN at once from its reading thread, before login gets to wait,
	 * and that fails to send AUTH as one does before the relay's KEY came.
	 */
	@Test(timeout = 10000)
	public void aLoginAnsweredAtOnceReturnsAndAnAuthThatCannotBeSentIsTheError() throws Exception {
		ServerConnection server = new ServerConnection(-1, 0);
		Field transport = ServerConnection.class.getDeclaredField("transport");
		transport.setAccessible(true);
		transport.set(server, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Transport.class}, (proxy, method, args) -> {
			if (args[0].toString().startsWith("AUTH"))
				throw new IllegalStateException("RSA engine not initialised");
			Thread reader = new Thread(() -> server.handleLine("LOGIN|0".replace('|', '\0')));
			reader.start();
			reader.join(500);
			return null;
		}));
		assertNull(server.login(16, "bob", "secret", false));
		assertEquals("java.lang.IllegalStateException: RSA engine not initialised", server.authenticate("alice", "secret"));
	}
}
