/*
 * Unit tests for the app's own widget toolkit, drawn on an emulated MIDP screen that each test
 * prepares first with Midp.screen. They cover splitting chat text into text and smiley parts,
 * focus and scrolling in item lists, links and deferred layout in message views, tab hit testing,
 * the clock subtitle and taps on the smiley picker. Private members are reached through
 * reflection, with field for fields and getDeclaredMethod for methods.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ChatScreenTest {
	/**
	 * Reads a field declared on class c, which may be a superclass of the target's class; pass a
	 * null target for static fields.
	 */
	private static Object field(Class<?> c, Object target, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	@Test
	public void smileyCodesSplitTheTextIntoPartsAndTheirImages() throws Exception {
		Midp.screen();
		Image[] images = (Image[]) field(ChatScreen.class, null, "smileyImages");
		// Only smileys 1, 3, 4 and 21 get images, and each image is as wide as its index, so a
		// width in the output names the smiley that matched.
		for (int index : new int[] {1, 3, 4, 21})
			images[index] = Image.createImage(index, 1); // the image of smiley n is n pixels wide
		TitledPanel bubble = new TitledPanel(Midp.root(), "", 0);
		Method render = ChatScreen.class.getDeclaredMethod("renderText", String.class, TitledPanel.class, int.class);
		render.setAccessible(true);
		// The expected split maps ":D" to 4, ":))" to 21, ";)" to 3 and ":)" to 1. ":))" is taken
		// whole rather than as ":)" plus ")", and ":)e" matches even with no space after it.
		render.invoke(null, "A:D b :)) c ;) d :)e", bubble, 0);

		StringBuffer parts = new StringBuffer();
		for (Object part : (Vector) field(MessageView.class, field(TitledPanel.class, bubble, "textView"), "items"))
			parts.append(part instanceof ImageSlot ? "[" + ((ImageSlot) part).image.getWidth() + "]" : ((TextBuffer) part).text.toString());
		assertEquals("A[4] b [21] c [3] d [1]e", parts.toString());
	}

	/** A widget of the given height that marks its title when painted. */
	private static Widget item(final int size, boolean scrollable) throws Exception {
		// Layout takes the offered width but a fixed height of size, and paint only sets the
		// title, so a test can tell whether paint ran.
		Widget item = new Widget(Midp.root()) {
			protected void layout(int width, int h) {
				this.width = width;
				this.height = size;
			}

			protected void paint(Graphics g, boolean full) {
				title = "painted";
			}
		};
		// In the focus test, the non-scrollable item is the label and the scrollable one is the
		// field that takes the focus.
		item.scrollable = scrollable;
		return item;
	}

	@Test
	public void removingTheFocusedLastItemAfterOnlyLabelsLeavesNoFocus() throws Exception {
		Midp.screen();
		ItemList list = new ItemList(Midp.root(), new ItemLayout());
		Widget field = item(10, true);
		list.addItem(item(10, false));
		list.addItem(field);
		list.focusItem(field);
		// After the field is removed only the label remains, so no item may keep the focus.
		list.removeItem(field);
		assertNull(list.getFocusedItem());
	}

	@Test
	public void aTallItemScrolledToItsEndIsDrawn() throws Exception {
		Midp.screen();
		Method theme = ThemeResources.class.getDeclaredMethod("loadTheme", InputStream.class);
		theme.setAccessible(true);
		// Loads the default theme from the classpath through the private loadTheme method before
		// anything is painted.
		theme.invoke(null, ThemeResources.class.getResourceAsStream("/shm/mobile/shGUI/themes/default.shtheme"));
		ItemList list = new ItemList(Midp.root(), new ItemLayout());
		// With no vertical padding, scrolling a 300 px item in a 100 px list to its end leaves its
		// top 200 px above the view. The item must still be painted.
		list.paddingY = 0;
		Widget tall = item(300, false);
		list.addItem(tall);
		list.layout(100, 100);
		list.scrollToEnd();
		list.paint(Image.createImage(100, 100).getGraphics(), true);
		assertEquals("painted", tall.getTitle());
	}

	@Test
	public void replacedTextDropsItsLinks() throws Exception {
		Midp.screen();
		MessageView view = new MessageView(Midp.root());
		view.layout(100, 0);
		// The appended text holds a link. setText must clear both the selected item and the link
		// list.
		view.append("see www.example.com");
		view.setText("plain");
		assertNull(field(MessageView.class, view, "selectedItem"));
		assertEquals(0, ((Vector) field(MessageView.class, view, "linkItems")).size());
	}

	@Test
	public void textAppendedWhileTooNarrowIsLaidOutLater() throws Exception {
		Midp.screen();
		MessageView view = new MessageView(Midp.root());
		// At width 10, "hi" is appended while the view is too narrow. The second layout at width
		// 100 must wrap it into one line: one line height plus 4 px of padding.
		view.layout(10, 0);
		view.append("hi");
		view.layout(100, 0);
		assertEquals("one line and padding", view.getLineHeight() + 4, view.getHeight());
	}

	@Test
	public void tabsAreHitWhereDrawnAndKeepTheirSelection() throws Exception {
		Midp.screen();
		TabBar bar = new TabBar(Midp.root());
		bar.layout(100, 100);
		Widget[] tabs = new Widget[4];
		String[] titles = {"Contacts", "alice", "bob", "carol"};
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = new ItemList(bar, new ItemLayout());
			tabs[i].setTitle(titles[i]);
			bar.addTab((BaseWidget) tabs[i]);
		}
		// The drawn x of a tab is getTabX plus tabOffset, the strip's scroll offset.
		bar.selectTab((BaseWidget) tabs[3]); // scrolls the strip left
		Method tabX = TabBar.class.getDeclaredMethod("getTabX", Widget.class);
		tabX.setAccessible(true);
		int drawn = (Integer) tabX.invoke(bar, tabs[2]) + (Integer) field(TabBar.class, bar, "tabOffset");
		// Taps 4 px inside bob's drawn left edge, at y 2.
		bar.pointerPressed(drawn + 4, 2);
		assertSame("bob", tabs[2], field(TabBar.class, bar, "selectedTab"));
		// Removing an earlier tab moves the tabs after it, but the selection must stay on bob.
		bar.removeTab((BaseWidget) tabs[0]);
		assertSame("bob still", tabs[2], field(TabBar.class, bar, "selectedTab"));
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
				// Polls up to 30 times at 100 ms until the subtitle equals the local time as HH:MM
				// (%tR). local is recomputed on each pass, so a minute turning over during the
				// wait cannot fail the check.
				for (int i = 0; i < 30 && !(local = String.format("%tR", Calendar.getInstance())).equals(shown); i++) {
					Thread.sleep(100);
					shown = Widget.canvas.getSubtitle();
				}
				assertEquals(zone, local, shown);
			}
		} finally {
			// Restores the original default zone for later tests in the same JVM.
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
		// offsetX of -40 shifts the grid two columns left, so the tap at 30 px lands in column 3
		// and row 1.
		offsetX.set(picker, -40);
		picker.pointerPressed(picker.x + 30, picker.y + 30); // column 3 is drawn 24 to 44 px right, row 1 as far down
		// 3 * 8 + 1 = 25 counts eight smileys per column: column 3, row 1.
		assertEquals(3 * 8 + 1, field(SmileySelector.class, picker, "selected"));
	}
}
