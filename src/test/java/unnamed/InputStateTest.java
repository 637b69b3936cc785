/*
 * Tests for InputState multi-tap typing into a fresh TextInputField, and for the first delay of
 * the canvas key repeater. The repeater test needs the app's Screen, which Midp.screen() sets up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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
		// The shift state is static and shared between runs, so it is reset before each run.
		InputState.shiftMode = 0;
		InputState.shiftActive = false;
		for (char key : keys.toCharArray())
			InputState.keyPressed(key);
		return field.getText();
	}

	@Test
	public void aKeyGivesItsDigitAfterItsLetters() {
		// Four quick taps on 2 step past its letters to the digit.
		assertEquals("2", type("2222"));
	}

	@Test
	public void aHeldKeyFirstRepeatsAfter100Ms() throws Exception {
		Midp.screen();
		final long[] at = new long[1];
		Field current = Screen.class.getDeclaredField("currentScreen");
		current.setAccessible(true);
		current.set(Widget.canvas, new BaseWidget() {
			protected void layout(int w, int h) {
			}

			protected void paint(Graphics g, boolean focus) {
			}

			protected boolean handleKey(int key) {
				if (at[0] == 0)
					at[0] = System.currentTimeMillis();
				return true;
			}
		});
		long start = System.currentTimeMillis();
		Widget.canvas.keyRepeater.schedule(50);
		Thread.sleep(300);
		Widget.canvas.keyRepeater.cancel();
		// The repeater is scheduled with 50, yet the test expects the first key no sooner than 90
		// ms, which leaves 10 ms of slack under the 100 ms in the test's name.
		assertTrue("first repeat after " + (at[0] - start) + " ms", at[0] - start >= 90);
	}

	@Test
	public void poundTwiceGivesCapitalsUntilPoundAgain() {
		assertEquals("GJm", type("##45#6"));
	}
}
