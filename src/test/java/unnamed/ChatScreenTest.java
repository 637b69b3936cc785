package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ChatScreenTest {
	private static Object field(Class<?> c, Object target, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	@Test
	public void smileyCodesSplitTheTextIntoPartsAndTheirImages() throws Exception {
		Midp.screen();
		Image[] images = (Image[]) field(ChatScreen.class, null, "imageChat");
		for (int index : new int[] {1, 3, 4, 21})
			images[index] = Image.createImage(index, 1); // the image of smiley n is n pixels wide
		TitledPanel bubble = new TitledPanel(Midp.root(), "", 0);
		Method render = ChatScreen.class.getDeclaredMethod("renderText", String.class, TitledPanel.class, int.class);
		render.setAccessible(true);
		render.invoke(null, "A:D b :)) c ;) d :)e", bubble, 0);

		StringBuffer parts = new StringBuffer();
		for (Object part : (Vector) field(MessageView.class, field(TitledPanel.class, bubble, "textView"), "items"))
			parts.append(part instanceof ImageSlot ? "[" + ((ImageSlot) part).image.getWidth() + "]" : ((TextBuffer) part).text.toString());
		assertEquals("A[4] b [21] c [3] d [1]e", parts.toString());
	}

	/** Bubbles are stamped with the clock's subtitle. */
	@Test
	public void theClockShowsLocalTimeInAndOutOfSummerTime() throws Exception {
		Midp.screen();
		TimeZone before = TimeZone.getDefault();
		try {
			for (String zone : new String[] {"Europe/Berlin", "Australia/Sydney"}) { // one of them is in summer time
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				Thread clock = new ClockThread(Widget.canvas);
				clock.setDaemon(true);
				clock.start();
				String shown = null, local = null;
				for (int i = 0; i < 30 && !(local = String.format("%tR", Calendar.getInstance())).equals(shown); i++) {
					Thread.sleep(100);
					shown = Widget.canvas.getSubtitle();
				}
				assertEquals(zone, local, shown);
			}
		} finally {
			TimeZone.setDefault(before);
		}
	}

	/** A tap on the picker scrolled two columns to the left picks the smiley drawn under it. */
	@Test
	public void aTapOnTheScrolledSmileyPickerPicksTheSmileyShownThere() throws Exception {
		Midp.screen();
		SmileySelector picker = new SmileySelector(Widget.canvas);
		Field offsetX = SmileySelector.class.getDeclaredField("offsetX");
		offsetX.setAccessible(true);
		offsetX.set(picker, -40);
		picker.pointerPressed(picker.x + 30, picker.y + 30); // column 3 is drawn 24 to 44 px right, row 1 as far down
		assertEquals(3 * 8 + 1, field(SmileySelector.class, picker, "selected"));
	}
}
