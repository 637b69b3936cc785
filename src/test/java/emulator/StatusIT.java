/*
 * Tests the My status screen and the display image upload, using relay users. A preset status, a
 * custom status and the invisible status must each reach another user through the relay.
 * Cancelling must keep the status that was set. A picture picked from the files must become the
 * user's own avatar. Polling loops of up to 150 steps at 100 ms allow about 15 s for changes that
 * arrive asynchronously.
 */
package emulator;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Status and display image (users dora and eli of stubs/relay/users.txt). */
public class StatusIT {
	/** Opens My status and picks the status choice's item at index (0 the app's name ... 8 Invisible). */
	static Phone choose(Phone p, int index) throws Exception {
		p.press("SOFT1", "DOWN", "SELECT").waitFor("My status").press("UP", "UP", "UP", "DOWN", "SELECT");
		// Eight UP presses climb from the last item, 8, to item 0, and the DOWN presses then count
		// from the top.
		for (int i = 0; i < 8; i++)
			p.press("UP");
		for (int i = 0; i < index; i++)
			p.press("DOWN");
		return p.press("SELECT");
	}

	/**
	 * Asks the relay for dora_y's status, acting as the buddy, and returns the STATUS reply. Its
	 * last field is BUSY for preset 2, the custom text, or empty while dora_y is invisible.
	 */
	static String status(Relay buddy) throws Exception {
		return buddy.send("0|STREQ|dora_y").await("0|STATUS|dora_y|");
	}

	@Test
	public void setsPresetCustomAndInvisibleStatusesAndCancelKeepsIt() throws Exception {
		Relay eli = BuddiesIT.online("eli", 0, "eli_y");
		Phone p = BuddiesIT.dora(false);
		choose(p, 2).press("SOFT1").waitFor("Buddies");
		// The LIST line's field for dora_y reads 2 after a busy or custom status, and 1 once
		// dora_y is invisible.
		eli.await("0|LIST|dora_y|2|");
		assertEquals("0|STATUS|dora_y|BUSY", status(eli));
		choose(p, 7).waitFor("Custom status", "Show busy icon").press("DOWN").enter("at lunch").press("DOWN", "SELECT", "SOFT1").waitFor("Buddies");
		eli.await("0|LIST|dora_y|2|");
		assertEquals("0|STATUS|dora_y|at lunch", status(eli));
		assertEquals("at lunch", ((Hashtable) p.get(BuddiesIT.MAIN, "settings")).get("customStatus"));
		choose(p, 8).press("SOFT1").waitFor("Buddies");
		eli.await("0|LIST|dora_y|1|");
		assertEquals("0|STATUS|dora_y|", status(eli));
		// An invisible dora_y still receives messages. Choosing item 1 and then cancelling with
		// SOFT2 must leave the status empty.
		eli.send("0|MSG|dora_y|still there?");
		p.waitFor("Msg. from eli_y");
		choose(p, 1).press("SOFT2").waitFor("Buddies");
		assertEquals("0|STATUS|dora_y|", status(eli));
	}

	@Test
	public void customStatusRowsShowWithoutTheFileApi() throws Exception {
		Phone p = Phone.start();
		// The flag is cleared before the status screen is built, so the screen is created with the
		// file API reported as missing.
		p.appClass(BuddiesIT.MAIN).getField("fileApiSupported").setBoolean(null, false);
		Object screen = p.call("unnamed.Screen", "getInstance");
		// Builds the StatusScreen class's first public constructor, passing the Screen instance,
		// and shows the screen directly without signing in.
		p.call(screen, "show", p.appClass("unnamed.StatusScreen").getConstructors()[0].newInstance(screen));
		p.waitFor("My status").press("SELECT");
		for (int i = 0; i < 8; i++)
			p.press("UP");
		for (int i = 0; i < 7; i++)
			p.press("DOWN");
		p.press("SELECT").waitFor("Custom status", "Show busy icon");
	}

	@Test
	public void uploadsDisplayImageChosenFromFiles() throws Exception {
		Relay eli = BuddiesIT.online("eli", 0, "eli_y");
		Phone p = BuddiesIT.dora(false);
		// An 8 by 8 image with all 64 pixels pure red; loop index i maps to x = i % 8 and y = i /
		// 8.
		BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++)
			red.setRGB(i % 8, i / 8, 0xff0000);
		ImageIO.write(red, "png", new File(Phone.FILES, "me.png"));
		p.press("SOFT1", "DOWN", "SELECT").waitFor("Display image...").press("SELECT").waitFor("root1/");
		p.press("SELECT").waitFor("..", "me.png");
		Object out = p.get(p.get(p.get(BuddiesIT.MAIN, "connection"), "transport"), "output");
		synchronized (out) { // holds the upload until the wait box is seen
			p.press("DOWN", "SELECT").waitFor("Uploading display image...");
		}
		eli.await("0|IMG_CH|dora_y");
		int[] pixel = new int[1];
		// getRGB returns ARGB, so the 0xff0000 written earlier reads back as 0xffff0000 with full
		// alpha. The own avatar is cached under key "0".
		for (int i = 0; i < 150 && pixel[0] != 0xffff0000; i++) {
			Thread.sleep(100);
			Object own = ((Hashtable) p.get("unnamed.MainController", "avatarCache")).get("0");
			if (own != null) // the relay has dora_y's image once the upload is in
				p.call(own, "getRGB", pixel, 0, 1, 0, 0, 1, 1);
		}
		assertEquals("own avatar is the picture", 0xffff0000, pixel[0]);
	}

	@Test
	public void fileChooserCountsDepthIntoFoldersAndBackToRoots() throws Exception {
		Phone p = Phone.start();
		new File(Phone.FILES, "a").mkdir();
		new File(Phone.FILES, "a/b.txt").createNewFile();
		p.call("unnamed.MainController", "showStatusScreen");
		p.waitFor("Display image...").press("SELECT").waitFor("root1/");
		// Keeps a reference to the chooser so that folderDepth can be read after each selection,
		// even once the listing changes.
		Object chooser = p.get(p.call("unnamed.Screen", "getInstance"), "currentScreen");
		depth(p.press("SELECT"), chooser, 1); // root1/
		depth(p.press("DOWN", "SELECT"), chooser, 2); // a/
		p.waitFor("..", "b.txt");
		depth(p.press("SELECT"), chooser, 1); // ..
		p.waitFor("..", "a/");
		assertEquals(false, p.screen().contains("b.txt"));
		depth(p.press("SELECT"), chooser, 0); // .. back to the roots
		p.waitFor("root1/");
		assertEquals(false, p.screen().contains(".."));
	}

	/**
	 * Polls folderDepth up to 150 times at 100 ms; equals compares the boxed field value with the
	 * autoboxed expected int.
	 */
	static void depth(Phone p, Object chooser, int expected) throws Exception {
		for (int t = 0; t < 150 && !p.get(chooser, "folderDepth").equals(expected); t++)
			Thread.sleep(100);
		assertEquals(expected, p.get(chooser, "folderDepth"));
	}
}
