/*
 * Sends files from alice to bob_y in a chat. Each send is checked through the relay and the file
 * server: the chat message must carry a link under LINK, the progress bar must be full, and the
 * bytes fetched from the link must match. chat signs alice in with a chosen connection type by
 * writing the settings map before sign-in. pickFile writes the file to the phone's files folder
 * and drives the send menu. Further tests cover stopping and hiding transfers and sending a camera
 * snapshot as a JPEG.
 */
package emulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class TransfersIT {
	/**
	 * Base of the links the app sends. The file name is appended, with a space turned into an
	 * underscore, as the my notes.txt case expects.
	 */
	private static final String LINK = "http://fs.chatapp.example/fileTransfer/alice/";
	/**
	 * Set by chat and closed after each test by bobLeaves; it stays null when a test never calls
	 * chat.
	 */
	private Relay bob;
	private Phone phone;

	@After
	public void bobLeaves() throws Exception {
		if (bob != null)
			bob.close();
	}

	/** alice signed in over connType (0 direct, 1 HTTP, 2 HTTPS via the stubs proxy), chatting with bob_y. */
	private void chat(String connType) throws Exception {
		bob = new Relay("bob", "builder");
		bob.send("0|LOGIN|bob_y|bob-yahoo").await("0|LOGIN|0");
		phone = Phone.start();
		Hashtable settings = (Hashtable) phone.get("shm.mobile.shMessengerPlatinum.Main", "settings");
		// Written into the live settings map before sign-in, so the sign-in uses this connection
		// type and a 1000 ms poll delay; the proxy entries are for type 2.
		settings.put("connType", connType);
		settings.put("httpDelay", "1000");
		settings.put("proxyHost", "127.0.0.1");
		settings.put("proxyPort", "8080");
		phone.signInAlice().waitFor("Friends (1)");
		phone.press("SELECT", "DOWN", "SELECT").waitFor("bob_y - ");
	}

	/** In the chat: Options, Send, Send file, the phone's root, the file (the only one there). */
	private void pickFile(String name, byte[] bytes) throws Exception {
		// Written before the chooser opens, so the folder listing includes the file.
		Files.write(new File(Phone.FILES, name).toPath(), bytes);
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "RIGHT").waitFor("Send photo", "Send file");
		phone.press("DOWN", "SELECT").waitFor("root1/");
		phone.press("SELECT").waitFor(name).press("DOWN", "SELECT");
		phone.waitFor("File transfers", name + " (" + bytes.length + " bytes)");
	}

	/**
	 * Reads the whole response body; try-with-resources closes the stream even when reading fails.
	 */
	private static byte[] fetch(String link) throws Exception {
		try (InputStream in = new URL(link).openStream()) {
			return in.readAllBytes();
		}
	}

	private Object bar() throws Exception {
		// Returns the transfers screen's focused item; sendsAFile compares its value with its
		// maximum to confirm that the upload finished.
		return phone.call(phone.get("unnamed.MainController", "transfersScreen"), "getFocusedItem");
	}

	private void sendsAFile(String connType) throws Exception {
		chat(connType);
		// nanoTime makes the content different on each run, so a file left on the server from an
		// earlier run cannot pass the byte comparison.
		byte[] bytes = ("notes " + System.nanoTime()).getBytes();
		pickFile("my notes.txt", bytes);
		String msg = bob.await("0|MSG|alice_y|");
		assertEquals("0|MSG|alice_y|" + LINK + "my_notes.txt", msg);
		assertEquals(phone.call(bar(), "getMaxValue"), phone.call(bar(), "getValue"));
		assertArrayEquals(bytes, fetch(LINK + "my_notes.txt"));
	}

	@Test
	public void sendsAFileDirect() throws Exception {
		sendsAFile("0");
	}

	@Test
	public void sendsAFileOverHttp() throws Exception {
		sendsAFile("1");
	}

	@Test
	public void sendsAFileOverHttps() throws Exception {
		sendsAFile("2");
	}

	/** Waits until the screen no longer shows text. */
	private void gone(String text) throws Exception {
		// Checks up to 150 times at 100 ms. The assertion message is the screen text, so a failure
		// shows what is still on screen.
		for (int i = 0; i < 150 && phone.screen().contains(text); i++)
			Thread.sleep(100);
		assertFalse(phone.screen(), phone.screen().contains(text));
	}

	@Test
	public void stopAsksForAnUnfinishedTransferAndHideRemovesTheTab() throws Exception {
		chat("1"); // the gateway's upload sends a chunk each 500 ms: 40 KB take 20 s
		pickFile("done.txt", "done".getBytes());
		bob.await("0|MSG|alice_y|" + LINK + "done.txt");
		// Deleted so that big.bin is the only file the chooser lists next, which is where
		// pickFile's single DOWN lands.
		new File(Phone.FILES, "done.txt").delete();
		phone.press("LEFT").waitFor("bob_y - ");
		pickFile("big.bin", new byte[40960]);
		phone.press("SOFT2"); // Stop on the first bar, finished: no question
		gone("done.txt");
		assertFalse(phone.screen().contains("Stop this"));
		// Stop on the unfinished big.bin asks first. No (SOFT2) keeps the row, and the next Stop
		// answered Yes (SOFT1) removes it.
		phone.press("SOFT2").waitFor("Stop this file transfer?", "Yes", "No");
		phone.press("SOFT2").waitFor("big.bin (40960 bytes)", "Hide", "Stop");
		phone.press("SOFT2").waitFor("Stop this file transfer?").press("SOFT1");
		gone("big.bin");
		Object connection = phone.get(phone.get("shm.mobile.shMessengerPlatinum.Main", "connection"), "transport");
		assertTrue("the upload's stream is closed and dropped", ((Hashtable) phone.get(connection, "streams")).isEmpty());
		phone.press("SOFT1");
		gone("File transfers");
		phone.press("LEFT", "SOFT1", "DOWN", "DOWN", "DOWN", "DOWN").waitFor("File transfers");
		phone.press("SELECT").waitFor("Buddies", "bob_y", "File transfers", "Hide");
	}

	@Test
	public void cameraCapturesShowsAndSendsAJpeg() throws Exception {
		chat("0");
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "RIGHT").waitFor("Send photo");
		phone.press("SELECT").waitFor("Camera", "Capture", "Cancel");
		phone.press("SOFT1").waitFor("Camera", "Accept", "Back");
		Object shown = phone.call(phone.call("unnamed.Screen", "getInstance"), "getCurrentScreen");
		gone("Please wait");
		Image picture = (Image) phone.get(phone.get(shown, "camera"), "snapshot");
		assertEquals("scaled to the screen", phone.get(shown, "width"), picture.getWidth());
		assertEquals(phone.get(shown, "height"), picture.getHeight());
		phone.press("SOFT2").waitFor("Camera", "Capture", "Cancel");
		phone.press("SELECT").waitFor("Camera", "Accept", "Back");
		phone.press("SOFT1").waitFor("File transfers", ".jpg (");
		// substring(14) skips the 14 characters of "0|MSG|alice_y|" and leaves the link.
		String link = bob.await("0|MSG|alice_y|").substring(14);
		// The file name must be exactly 13 digits followed by .jpg.
		assertTrue(link, link.matches(LINK + "\\d{13}\\.jpg"));
		byte[] jpeg = fetch(link);
		// JPEG data starts with the bytes 0xFF 0xD8. Each byte is masked to 0..255 before the two
		// are combined into 0xFFD8.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		phone.waitFor(link.substring(LINK.length()) + " (" + jpeg.length + " bytes)");
		// Opens the camera again and leaves with SOFT2, which must return to the chat with no
		// camera screen left showing.
		phone.press("LEFT", "SOFT1", "DOWN", "DOWN", "DOWN", "RIGHT", "SELECT").waitFor("Camera", "Capture", "Cancel");
		phone.press("SOFT2").waitFor("bob_y - ");
		assertFalse(phone.screen().contains("Camera"));
	}
}
