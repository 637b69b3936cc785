package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class InputStateTest {
	/** Taps the keys back to back (well within 700 ms). */
	private static String type(String keys) {
		TextInputField field = new TextInputField(new BaseWidget() {
			protected void layout(int w, int h) {
			}

			protected void paint(Graphics g, boolean focus) {
			}
		});
		InputState.setField(field);
		InputState.shiftMode = 0;
		InputState.shiftActive = false;
		for (char key : keys.toCharArray())
			InputState.keyPressed(key);
		return field.getText();
	}

	@Test
	public void aKeyGivesItsDigitAfterItsLetters() {
		assertEquals("2", type("2222"));
	}

	@Test
	public void poundTwiceGivesCapitalsUntilPoundAgain() {
		assertEquals("GJm", type("##45#6"));
	}
}
