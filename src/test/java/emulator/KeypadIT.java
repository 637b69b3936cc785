package emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Text entry on the keypad, in the Services screen's User and Password fields. */
public class KeypadIT {
	private Phone phone;

	private Phone start() throws Exception {
		return phone = Phone.start().waitFor("User", "Password");
	}

	private Object field(String name) throws Exception {
		return phone.get(phone.get("unnamed.InputState", "activeField"), name);
	}

	/** Waits until the focused field's member has the value (keys are handled on another thread). */
	private void expect(String name, Object value) throws Exception {
		for (int i = 0; i < 150 && !value.equals(String.valueOf(field(name))); i++)
			Thread.sleep(100);
		assertEquals(value, String.valueOf(field(name)));
	}

	/** Taps each group of keys back to back, then waits until the pause has committed the last char. */
	private void tap(String... groups) throws Exception {
		for (String keys : groups) {
			phone.keypad(keys);
			expect("pendingChar", "\0");
		}
	}

	private TextBox editor(DisplayAccess display) throws Exception {
		for (int i = 0; i < 150 && !(display.getCurrent() instanceof TextBox); i++)
			Thread.sleep(100);
		return (TextBox) display.getCurrent();
	}

	@Test
	public void multiTapCyclesCommitsShiftsBlinksAndMasks() throws Exception {
		// after a pause the same key starts a new char; # gives one capital
		start();
		tap("2223", "3", "#2", "2", "01");
		expect("text", "cddAa .");
		phone.waitFor("cddAa .");
		boolean[] seen = new boolean[2];
		for (int i = 0; i < 50 && !(seen[0] && seen[1]); i++, Thread.sleep(100))
			seen[(Boolean) field("cursorShown") ? 1 : 0] = true;
		assertTrue("the cursor blinks", seen[0] && seen[1]);
		phone.press("DOWN", "2", "3").waitFor("*d").waitFor("**");
	}

	@Test
	public void arrowsMoveAndWrapClearDeletesUpDownLeave() throws Exception {
		start().enter("abc").press("LEFT", "LEFT", "SOFT2", "RIGHT", "RIGHT").keypad("3");
		expect("text", "dac");
		phone.press("DOWN");
		expect("label", "Password");
		phone.press("UP");
		expect("label", "User");
	}

	@Test
	public void symbolPickerInsertsAtTheCursorOrCancels() throws Exception {
		// 14 columns on this phone: Up from the first row wraps to the last, where column 1 is '#'
		start().keypad("2").press("ASTERISK").waitFor("Select", "Cancel");
		phone.press("RIGHT", "UP", "SELECT").waitFor("a#", "Options");
		phone.press("ASTERISK").waitFor("Cancel").press("SOFT2").waitFor("Options");
		expect("text", "a#");
	}

	@Test
	public void fireOrTapOpensThePhoneEditorAndOkPutsTheTextBack() throws Exception {
		start().keypad("2").press("SELECT");
		DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
		TextBox box = editor(display);
		assertEquals("User", box.getTitle());
		assertEquals("a", box.getString());
		assertEquals(0, box.getConstraints() & TextField.PASSWORD);
		phone.enter("alice");
		expect("text", "alice");
		phone.press("DOWN");
		expect("label", "Password");
		display.pointerPressed((Integer) field("x") + 20, (Integer) field("y") + 20);
		box = editor(display);
		assertEquals("Password", box.getTitle());
		assertEquals(TextField.PASSWORD, box.getConstraints() & TextField.PASSWORD);
		phone.enter("secret").waitFor("User", "******");
		expect("text", "secret");
	}
}
