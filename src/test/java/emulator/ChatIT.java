/*
 * Integration tests for chats: alice signs in on the emulated phone while bob and others, as Relay
 * test clients, send and await protocol lines. They cover opening, switching and closing chat
 * tabs, message, buzz and smiley display, new conversations, display images and links. Pixel and
 * font checks read the emulator's screen through a screenshot or a recording Graphics subclass.
 */
package emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class ChatIT {
	/**
	 * Polls every 100 ms for up to 15 seconds, then fails with what if the condition still does
	 * not hold.
	 */
	private static void until(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150 && !condition.call(); i++)
			Thread.sleep(100);
		assertTrue(what, condition.call());
	}

	private Relay bob;

	@After
	public void bobLeaves() throws Exception {
		// Tests that never create bob leave the field null.
		if (bob != null)
			bob.close();
	}

	/** bob online with that display image (or none), alice signed in, his message in front. */
	private Phone chatWithBob(String message, byte[] picture) throws Exception {
		bob = ContactsIT.online("bob", "builder", "bob_y", "bob-yahoo", "LOGIN");
		// bob's picture goes to his client before alice signs in.
		if (picture != null)
			bob.bin(picture);
		Phone phone = ContactsIT.signIn().waitFor("|Friends (1)|");
		if (picture != null) {
			// Settings, IM avatars on (its default depends on the screen's width when the app starts)
			phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "Sounds").press("DOWN", "DOWN", "DOWN", "DOWN");
			// SELECT toggles the check box, so it is pressed only when avatars are off.
			if (!(Boolean) phone.call(phone.get(phone.get("unnamed.MainController", "settingsScreen"), "avatarsItem"), "isChecked"))
				phone.press("SELECT");
			phone.press("SOFT1").waitFor("Buddies", "|Friends (1)|");
		}
		bob.send("0|MSG|alice_y|" + message);
		// RIGHT moves to bob's chat tab, whose title starts with his id.
		return phone.waitFor("Buddies|bob_y|").press("RIGHT").waitFor("bob_y - ");
	}

	private static Object tabs(Phone phone) throws Exception {
		return phone.call(phone.get("unnamed.MainController", "tabs"), "getTabCount");
	}

	@Test
	public void chatsOpenShowStatusSendReceiveBuzzSwitchAndClose() throws Exception {
		bob = new Relay("bob", "builder").send("STATUS|Baking|0").send("0|LOGIN_INV|bob_y|bob-yahoo"); // a later STATUS would show him
		bob.await("0|LOGIN|0");
		Phone phone = ContactsIT.signIn().waitFor("|Friends (0)|").press("SOFT1", "SELECT", "SELECT", "DOWN");
		// The group count's first number, 0 while bob is invisible, becomes 1 once he logs in
		// visibly below.
		phone.waitFor("|Friends (0/1)|bob_y|").press("SELECT").waitFor("Buddies|bob_y|bob_y - Invisible");
		phone.press("LEFT").waitFor("|Friends (0/1)|");
		bob.send("0|MSG|alice_y|are you there?");
		phone.waitFor("Msg. from bob_y");
		// bob's message opens a second tab without leaving the list.
		assertEquals(2, tabs(phone));
		bob.send("0|LOGIN|bob_y|bob-yahoo");
		phone.waitFor("|Friends (1/1)|").press("RIGHT").waitFor("bob_y - Baking", ") bob_y|> are you there?");

		phone.press("SOFT1", "SELECT"); // Send with the field empty
		phone.enter("hello bob").press("SOFT1", "SELECT").waitFor(") alice_y|> hello bob");
		// Each line starts with a (hh:mm) time.
		assertTrue(phone.screen().matches(".*\\|\\(\\d\\d:\\d\\d\\) alice_y\\|.*"));
		// bob's first MSG is hello bob, so the empty Send above sent nothing.
		assertEquals("0|MSG|alice_y|hello bob", bob.await("0|MSG"));
		bob.send("0|BUZZ|alice_y");
		phone.waitFor(") bob_y|> BUZZ!!!");
		// The second menu item sends a buzz, shown locally and sent to bob.
		phone.press("SOFT1", "DOWN", "SELECT").waitFor(") alice_y|> BUZZ!!!");
		bob.await("0|BUZZ|alice_y");

		bob.close();
		// bob's client closing turns him Offline in the open chat.
		phone.waitFor("bob_y - Offline");
		// Closing the chat leaves only the list tab.
		phone.press("SOFT1", "UP", "SELECT").waitFor("Buddies|Friends (0/1)|");
		assertEquals(1, tabs(phone));
	}

	@Test
	public void smileyCodesShowAsImagesAndThePickerInsertsAtTheCursor() throws Exception {
		Phone phone = chatWithBob("so :) very :D", null).waitFor("|> so |", "| very |");
		// Both codes show as images, so neither appears as text.
		assertFalse(phone.screen().contains(":)") || phone.screen().contains(":D"));
		Object[] smileys = (Object[]) phone.get("unnamed.ChatScreen", "smileyImages");
		assertNotNull(smileys[1]);
		assertNotNull(smileys[4]);

		// The chosen smiley's code lands between x and y, as x:py shows.
		phone.enter("xy").press("RIGHT", "SOFT1", "UP", "UP", "SELECT");
		// The picker's keys are pressed only after the menu has closed.
		until("the menu closed", () -> !phone.screen().contains("Insert smiley"));
		phone.waitFor("|Select|Cancel").press("DOWN", "RIGHT", "SELECT").waitFor("|x:py|");
	}

	@Test
	public void newConversationOpensAChatOnlyForAGivenIdAndSendsToIt() throws Exception {
		Relay ivy = ContactsIT.online("ivy", "ivy-pw", "ivy_y", "ivy-yahoo", "LOGIN");
		Phone phone = ContactsIT.signIn().waitFor("|Friends (0)|");
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "RIGHT", "DOWN", "SELECT").waitFor("New conversation|Buddy ID||Account|Yahoo! (alice_y)|");
		// Open with no id opens no chat: the tab count stays 1.
		phone.press("SOFT1", "SELECT").waitFor("Buddies|Friends (0)|");
		assertEquals(1, tabs(phone));
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "RIGHT", "DOWN", "SELECT").waitFor("New conversation|Buddy ID|");
		phone.enter("ivy_y").press("SOFT1", "SELECT").waitFor("Buddies|ivy_y|ivy_y - ");
		phone.enter("hi ivy").press("SOFT1", "SELECT").waitFor(") alice_y|> hi ivy");
		assertEquals("0|MSG|alice_y|hi ivy", ivy.await("0|MSG"));
		ivy.close();
	}

	private static byte[] png(Color color) throws Exception {
		// An 8 by 8 PNG of one colour, so every pixel can be tested against it.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 8, 8);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** alice_y's display image, set from a test client (green), once the relay answers with it. */
	static void aliceImage() throws Exception {
		Relay alice = ContactsIT.online("alice", "wonderland", "alice_y", "alice-yahoo", "LOGIN").bin(png(Color.GREEN));
		// Waits for the relay's BIN answer before the client leaves.
		alice.send("0|IMG|alice_y|png|8|8").await("BIN ");
		alice.close();
	}

	private static int pixels(Phone phone, Color color) throws Exception {
		File file = new File("target/chat-avatars.png");
		phone.screenshot(file);
		BufferedImage shot = ImageIO.read(file);
		int n = 0;
		// Counts pixels matching the colour exactly, with alpha masked off.
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++)
				n += (shot.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff) ? 1 : 0;
		return n;
	}

	@Test
	public void avatarsShowInBubblesAndTheDisplayImageFollowsShowHideAndChanges() throws Exception {
		aliceImage();
		Phone phone = chatWithBob("hi", png(Color.RED));
		assertEquals("true", ((Hashtable) phone.get("shm.mobile.shMessengerPlatinum.Main", "settings")).get("imAvatars"));
		phone.enter("hey").press("SOFT1", "SELECT").waitFor(") alice_y|> hey");
		Object chat = phone.call("unnamed.MainController", "findChat", 0, "bob_y");
		Object own = ((Hashtable) phone.get("unnamed.MainController", "avatarCache")).get("0");
		until("bob's bubble shows his picture", () -> phone.get(chat, "avatarImage") != null);
		for (Object bubble : (Vector) phone.call(phone.get(chat, "messageList"), "getItems")) {
			Image image = (Image) phone.get(bubble, "image");
			int[] rgb = new int[1];
			image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
			// Every bubble image is 32 pixels wide; alice's bubbles reuse the cached own image
			// itself, and bob's show his red picture, with alpha forced opaque for the compare.
			assertEquals(32, image.getWidth());
			if (phone.get(bubble, "sender").equals(1))
				assertSame(own, image);
			else
				assertEquals(Color.RED.getRGB(), rgb[0] | 0xff000000);
		}

		phone.press("SOFT1", "DOWN", "DOWN", "RIGHT", "SELECT");
		// At least 96 × 96 red pixels means bob's display image is shown at no less than that
		// size.
		until("the red display image", () -> pixels(phone, Color.RED) >= 96 * 96);
		// A new picture from bob replaces the shown one.
		bob.bin(png(Color.BLUE));
		until("the blue display image", () -> pixels(phone, Color.BLUE) >= 96 * 96);
		// The next menu item hides the display image.
		phone.press("SOFT1", "DOWN", "DOWN", "RIGHT", "DOWN", "SELECT");
		until("no display image", () -> pixels(phone, Color.BLUE) < 96 * 96);
	}

	/** The strings the screen draws in an underlined font. */
	private static List<String> underlined() {
		// Paints the current screen into an offscreen image through a Graphics that records each
		// string drawn in an underlined font.
		int w = DeviceFactory.getDevice().getDeviceDisplay().getFullWidth();
		int h = DeviceFactory.getDevice().getDeviceDisplay().getFullHeight();
		J2SEMutableImage image = new J2SEMutableImage(w, h);
		List<String> texts = new ArrayList<String>();
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().paint(
				new J2SEDisplayGraphics((Graphics2D) ((BufferedImage) image.getImage()).getGraphics(), image) {
					public void drawString(String s, int x, int y, int anchor) {
						if (getFont().isUnderlined())
							texts.add(s);
						super.drawString(s, x, y, anchor);
					}
				});
		return texts;
	}

	@Test
	public void linksAreUnderlinedAndFireHandsTheAddressToThePhone() throws Exception {
		List<String> asked = new Vector<String>();
		Message.addListener((level, title, text, thrown) -> asked.add(text));
		Phone phone = chatWithBob("see www.example.org now", null).waitFor("|www.example.org|");
		assertTrue(underlined().contains("www.example.org"));
		// Only the address is underlined, not the text after it.
		assertFalse(underlined().contains(" now"));
		phone.press("UP", "SELECT");
		until("platformRequest", () -> asked.contains("MIDlet requests that the device handle the following URL: http://www.example.org"));
	}
}
