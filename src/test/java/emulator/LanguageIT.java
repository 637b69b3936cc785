/*
 * Choosing Romanian downloads its language pack: with the site silent the download fails and
 * English stays, while with the relay up the pack is stored in settings and used by new screens
 * and after a restart.
 */
package emulator;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;

public class LanguageIT {
	@Test
	public void romanianIsDownloadedForThisVersionAndKeptButRefusedWhenTheSiteIsDown() throws Exception {
		// Stopping the relay frees loopback port 80 for the silent site below.
		Relay.down();
		Phone phone = Phone.start();
		Map<?, ?> settings = (Map<?, ?>) phone.get("shm.mobile.shMessengerPlatinum.Main", "settings");
		// the site takes the request but never answers, then goes away
		try (ServerSocket site = new ServerSocket()) {
			site.setReuseAddress(true);
			site.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80));
			phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "Language|English");
			phone.press("SELECT", "DOWN", "SELECT").waitFor("Română").press("SOFT1").waitFor("Downloading language pack");
		}
		phone.waitFor("The language pack could");
		phone.press("SOFT2", "SOFT1", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "Language|English");
		// A failed download leaves lang unset.
		assertEquals(null, settings.get("lang"));

		Relay.up();
		phone.press("SELECT", "DOWN", "SELECT", "SOFT1").waitFor("Repornește aplicația");
		assertEquals("1", settings.get("lang"));
		// screens built from now on, and after a restart, speak Romanian
		phone.press("SOFT2", "SOFT1", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "Language|Română");
		phone.press("DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Alege un fișier");
		// restart keeps the record stores, so the choice survives.
		Phone.restart().waitFor("Servicii", "Utilizator", "Parolă");
	}
}
