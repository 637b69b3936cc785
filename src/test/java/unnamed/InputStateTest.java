package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class InputStateTest {
	/** Taps the keys back to back (well within 700 ms); ',' stands for a pause of a second. */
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
			if (key == ',')
				InputState.lastKeyTime -= 1000;
			else
				InputState.keyPressed(key);
		return field.getText();
	}

	@Test
	public void eachKeyCyclesItsLettersThenItsDigitAndAnotherKeyCommits() {
		assertEquals("c", type("222"));
		assertEquals("2", type("2222"));
		assertEquals("a", type("22222"));
		assertEquals("7", type("77777"));
		assertEquals("z", type("9999"));
		assertEquals(" 0.,", type("0,00,1,11"));
		assertEquals("adgjmptw", type("23456789"));
		assertEquals("aa", type("2,2"));
	}

	@Test
	public void poundStepsOneCapitalAllCapitalsLowerCase() {
		assertEquals("Cd", type("#2223"));
		assertEquals("Ab", type("#2,22"));
		assertEquals("GJm", type("##45#6"));
		assertEquals("a", type("###2"));
	}
}
