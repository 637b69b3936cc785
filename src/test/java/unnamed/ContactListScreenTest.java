/*
 * Tests for ContactListScreen, each run on a fresh screen with the groups Friends and Work. Every
 * test adds, changes or removes entries and then checks the result in one of two ways: rows()
 * lists the items that are enabled, and keys() feeds key codes to handleKey and returns the
 * selected item. One test reaches the private cmdShowHide command by reflection and fires it
 * through onCommand, then checks the rows that result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class ContactListScreenTest {
	private final ContactListScreen list;
	private final int friends, work;

	public ContactListScreenTest() throws Exception {
		// Midp.root() sets up the emulated device on first use, so fonts are ready before the
		// screen is built.
		list = new ContactListScreen(Midp.root());
		friends = list.addGroup("Friends");
		work = list.addGroup("Work");
	}

	/** The items that take a row when their group is expanded. */
	private String rows() {
		StringBuffer rows = new StringBuffer();
		// Each enabled item is appended with ", " between items, so one header over one shown
		// entry reads "Friends (1), dan".
		for (int i = 0; i < list.items.size(); i++)
			if (((ListItem) list.items.elementAt(i)).enabled)
				rows.append(rows.length() > 0 ? ", " : "").append(list.items.elementAt(i));
		return rows.toString();
	}

	/** Presses the keys on the list and gives the selected row. */
	private String keys(int... codes) {
		list.dirty = true;
		for (int code : codes)
			list.handleKey(code);
		return list.getSelectedItem().toString();
	}

	@Test
	public void entriesSortByNameAndGroupsCountTheOnlineOnes() throws Exception {
		list.addEntry(0, friends, "zoe", "zoe", 0, false);
		list.addEntry(0, friends, "Bob", "Bob", 2, false);
		list.addEntry(0, friends, "amy", "amy", 1, false);
		list.addEntry(0, work, "carol", "carol", 1, true);
		// amy and carol were added with status 1 and are missing from the rows. Bob at status 2
		// and zoe at 0 are shown, so the Friends header counts 2.
		assertEquals("Friends (2), Bob, zoe, Work (0)", rows());
		list.setEntryStatus(0, "amy", 0);
		// amy sorts ahead of Bob, so the order ignores case; in plain character order Bob would
		// come first.
		assertEquals("Friends (3), amy, Bob, zoe, Work (0)", rows());
		list.setEntryStatus(0, "Bob", 1);
		assertEquals("Friends (2), amy, zoe, Work (0)", rows());

		Field showHide = ContactListScreen.class.getDeclaredField("cmdShowHide");
		showHide.setAccessible(true);
		list.onCommand((Command3) showHide.get(list));
		// After the command every entry has a row and each header shows counted/total. Friends has
		// amy and zoe counted and Bob not, giving 2/3, and Work has carol not counted, giving 0/1.
		assertEquals("Friends (2/3), amy, Bob, zoe, Work (0/1), carol", rows());
		list.removeEntry(list.findEntry(0, "amy"), true);
		assertEquals("Friends (1/2), Bob, zoe, Work (0/1), carol", rows());
		list.addEntry(16, work, "dan", "dan", 0, true);
		list.removeAccount(0); // the Yahoo! account signed out
		// dan belongs to account 16 and the others to account 0. Removing account 0 therefore
		// leaves only dan, and Friends, now empty, loses its header.
		assertEquals("Work (1/1), dan", rows());
	}

	@Test
	public void signingOutRemovesEveryCopyOfABuddyAndTheGroupsLeftEmpty() {
		list.addEntry(0, friends, "bob", "bob", 0, false);
		list.addEntry(16, friends, "dan", "dan", 0, false);
		list.addEntry(0, work, "bob", "bob", 0, false);
		list.removeAccount(0); // the Yahoo! account signed out
		assertEquals("Friends (1), dan", rows());
	}

	@Test
	public void keysWalkTheShownRowsWrapAroundAndFireTogglesAGroup() {
		list.addEntry(0, friends, "amy", "amy", 1, false);
		list.addEntry(0, friends, "bob", "bob", 0, false);
		list.addEntry(0, work, "carol", "carol", 0, true);
		// Only the two headers take rows at this point, and -2 moves the selection from Friends
		// down to Work.
		assertEquals("Work (1)", keys(-2)); // groups start collapsed
		// carol's row is reached only after -5 on the Work header, so -5 opened the group.
		assertEquals("carol", keys(-5, -2));
		assertEquals("down from the last row", "Friends (1)", keys(-2));
		assertEquals("up from the first row", "carol", keys(-1));
		assertEquals("Friends (1)", keys(51));
		assertEquals("bob", keys(-5, -2));
		assertEquals("carol", keys(57));
		assertEquals("collapsed", "Work (1)", keys(51, -5, -2));
		assertEquals("bob", keys(-1, -5, -2));

		// ben sorts in ahead of bob at bob's row, and the selection stays on bob, not on the row
		// index.
		list.addEntry(0, friends, "ben", "ben", 0, false); // sorts in at the selected row
		assertEquals("bob", list.getSelectedItem().toString());
	}

	@Test
	public void removingTheSelectedLastEntryOfAGroupSelectsTheNextHeader() {
		list.addEntry(0, friends, "amy", "amy", 0, false);
		assertEquals("amy", keys(-5, -2));
		// amy is the only entry of Friends, so once she is removed the selection passes to the
		// next header, Work.
		list.removeEntry(list.findEntry(0, "amy"), false);
		assertTrue("the Work header", list.isSelectedGroup());
	}

	@Test
	public void anExpandedGroupAddedTakesOneRow() {
		LabeledItem open = new LabeledItem("Open");
		open.expanded = true;
		list.addGroup(open);
		// The new group is expanded but has no entries, so it adds just one row, the last, which
		// is reached by wrapping up from the first row.
		assertEquals("up from the first row", "Open", keys(-1));
	}
}
