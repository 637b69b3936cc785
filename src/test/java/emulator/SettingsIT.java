/*
 * Checks the settings screen against the app's settings map, which it reads through reflection.
 * Cancel must store nothing and OK must store the toggled values. With sound off, a ready player
 * must not start. A new HTTP delay must reach the live transport, and a new connection type while
 * connected needs a Yes before it disconnects. values turns the map entries into one string that
 * each assertion compares as a whole.
 */
package emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.media.Player;

import org.junit.Test;

public class SettingsIT {
	static final String MAIN = "shm.mobile.shMessengerPlatinum.Main";

	/**
	 * Joins the values for the keys in order, separated by single spaces, and trims the final
	 * space; a missing key shows as "null". For example, sound false and connType 1 give "false
	 * 1".
	 */
	static String values(Phone phone, String... keys) throws Exception {
		Map<?, ?> settings = (Map<?, ?>) phone.get(MAIN, "settings");
		String s = "";
		for (String key : keys)
			s += settings.get(key) + " ";
		return s.trim();
	}

	@Test
	public void settingsShowStoreAndApplyTheirValues() throws Exception {
		Relay.up();
		Phone phone = Phone.start();
		String[] keys = {"sound", "vibration", "backlight", "imAvatars", "connType", "httpDelay"};
		String stored = values(phone, keys);
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "Sounds");
		// every box toggled; HTTP shows the delay choice, HTTPS the proxy fields, direct neither
		phone.press("DOWN", "SELECT", "DOWN", "SELECT", "DOWN", "SELECT", "DOWN", "SELECT", "DOWN", "DOWN");
		phone.press("SELECT", "DOWN", "SELECT").waitFor("HTTP poll interval", "10 seconds");
		assertFalse(phone.screen().contains("Proxy"));
		phone.press("SELECT", "DOWN", "SELECT").waitFor("Proxy host", "Proxy port");
		assertFalse(phone.screen().contains("poll"));
		phone.press("SELECT", "UP", "UP", "SELECT").waitFor("Direct (socket)");
		assertFalse(phone.screen().matches(".*(poll|Proxy).*"));
		phone.press("SOFT2").waitFor("Services", "No accounts");
		// Compared with the snapshot taken before the screen opened, so any change stored during
		// the cancelled visit fails here.
		assertEquals("Cancel stores nothing", stored, values(phone, keys));

		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "Direct (socket)");
		phone.press("SELECT", "DOWN", "SELECT", "DOWN", "SELECT", "DOWN", "DOWN", "SELECT").waitFor("30 seconds");
		phone.press("SOFT1").waitFor("Services", "No accounts");
		// In key order: sound, vibration and imAvatars false, backlight true, connType 1 (HTTP)
		// and an httpDelay of 30000 ms.
		assertEquals("false false true false 1 30000", values(phone, keys));
		// sound off: even a player ready for the sound is not started
		Object main = phone.get(MAIN, "instance");
		set(main, "soundName", "/res/snd/message.wav");
		set(main, "player", Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, (p, m, a) -> {
			throw new AssertionError("sound played: " + m.getName());
		}));
		phone.call(main, "playSound", "/res/snd/message.wav");

		phone.signInAlice().waitFor("Buddies", "Friends");
		Object http = phone.get(phone.get(MAIN, "connection"), "transport");
		// The transport's timeout must equal the stored httpDelay of 30000 ms.
		assertEquals(30000, phone.get(http, "timeout"));
		// from the contact list: a new delay applies at once
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "30 seconds");
		phone.press("DOWN", "SELECT", "UP", "UP", "UP", "SELECT").waitFor("5 seconds");
		phone.press("SOFT1").waitFor("Buddies", "Friends");
		assertEquals(5000, phone.get(http, "timeout"));
		// a new type while connected: No keeps the old one and the screen, Yes disconnects and stores it
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "5 seconds");
		phone.press("UP", "SELECT", "UP", "SELECT", "SOFT1").waitFor("Changing the connection");
		phone.press("SOFT2").waitFor("Settings", "Connection type|HTTP");
		assertEquals("1", values(phone, "connType"));
		assertNotNull(phone.get(MAIN, "connection"));
		phone.press("SELECT", "UP", "SELECT", "SOFT1").waitFor("Changing the connection");
		phone.press("SOFT1");
		// Polls up to 150 times at 100 ms, about 15 s; concatenation turns a null connection into
		// "null", so a dropped connection with type 0 stored reads "null0".
		for (int i = 0; i < 150 && !(phone.get(MAIN, "connection") + values(phone, "connType")).equals("null0"); i++)
			Thread.sleep(100);
		assertEquals("null0", phone.get(MAIN, "connection") + values(phone, "connType"));
	}

	/**
	 * Works only on fields declared by the target's own class, not on inherited ones, and bypasses
	 * access checks.
	 */
	static void set(Object target, String field, Object value) throws Exception {
		java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}
}
