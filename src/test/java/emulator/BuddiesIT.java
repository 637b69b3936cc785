/*
 * Integration tests that drive the emulated phone by key presses while Relay test clients act as
 * other users, each logging in to a network account, sending protocol lines id|COMMAND|fields and
 * awaiting what the phone sends. Results are checked on the screen text and on app state read
 * through reflection.
 */
package emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Buddies: add, answer an add request, remove, group message (users dora, eli... of stubs/relay/users.txt). */
public class BuddiesIT {
	static final String MAIN = "shm.mobile.shMessengerPlatinum.Main";

	/** A new phone signed in as dora with her Yahoo! account, and her MSN one when msn. */
	static Phone dora(boolean msn) throws Exception {
		Relay.up();
		Phone p = Phone.start();
		p.enter("dora").press("DOWN").enter("dora-pw");
		p.press("SOFT1", "DOWN", "DOWN", "RIGHT", "SELECT").waitFor("Yahoo!");
		p.press("DOWN", "SELECT").enter("dora_y").press("DOWN").enter("dora-yahoo").press("SOFT1", "SELECT").waitFor("Yahoo! (dora_y)");
		if (msn) {
			p.press("SOFT1", "DOWN", "DOWN", "RIGHT", "DOWN", "SELECT").waitFor("MSN");
			p.press("DOWN", "SELECT").enter("dora@msn.example").press("DOWN").enter("dora-msn").press("SOFT1", "SELECT").waitFor("MSN (dora@msn.example)");
		}
		// Set signs in, and the contact list shows once its Buddies title and the Work group
		// appear.
		return p.press("SOFT1", "SELECT").waitFor("Buddies", "Work");
	}

	/** A test client of user signed in to its account under id (0 Yahoo!, 16 MSN). */
	static Relay online(String user, int id, String account) throws Exception {
		Relay r = new Relay(user, user + "-pw");
		r.send(id + "|LOGIN|" + account + "|" + user + (id < 16 ? "-yahoo" : "-msn")).await(id + "|LOGIN|0");
		return r;
	}

	static int status(Phone p, int account, String buddy) throws Exception {
		// The tests expect -1 for a buddy not in the list.
		return (Integer) p.call(p.get("unnamed.MainController", "contacts"), "getEntryStatus", account, buddy);
	}

	static Phone addBuddy(Phone p, String id) throws Exception {
		return p.press("SOFT1", "DOWN", "DOWN", "RIGHT", "SELECT").waitFor("Add buddy", "Buddy ID").enter(id);
	}

	@Test
	public void addsBuddyWhenAcceptedNotWhenDeniedNorWithoutId() throws Exception {
		Relay ivy = online("ivy", 0, "ivy_y").send("STATUS|out|1");
		Phone p = dora(false);
		// With an empty id, Add returns to the list without a request.
		addBuddy(p, "").press("SOFT1", "SELECT").waitFor("Buddies");
		addBuddy(p, "ivy_y").press("SOFT1", "SELECT");
		ivy.await("0|ADD_REQ|dora_y|");
		assertFalse("an empty id sends nothing", p.screen().contains(" has rejected"));
		ivy.send("0|ADD_RESP|dora_y|1");
		p.waitFor("ivy_y has rejected your", "add request.").press("SOFT2");
		assertEquals(-1, status(p, 0, "ivy_y"));
		// The second DOWN reaches the group choice; SELECT opens it and two more DOWNs pick Pals.
		addBuddy(p, "ivy_y").press("DOWN", "DOWN", "SELECT", "DOWN", "DOWN", "SELECT").waitFor("Pals").press("SOFT1", "SELECT");
		ivy.await("0|ADD_REQ|dora_y|");
		ivy.send("0|ADD_RESP|dora_y|0");
		p.waitFor("Pals (1)");
		assertEquals("away, as the answer says", 2, status(p, 0, "ivy_y"));
	}

	@Test
	public void answersAddRequestAndOffersToAddTheAsker() throws Exception {
		Relay kim = online("kim", 0, "kim_y");
		Phone p = dora(false);
		kim.send("0|ADD_REQ|dora_y:Friends");
		p.waitFor("kim_y wants to add you", "Accept?");
		assertFalse(p.screen().contains("Message"));
		// Declining sends ADD_RESP with 1 before the id; accepting below sends 0 with the asker's
		// group.
		p.press("SOFT2");
		kim.await("0|ADD_RESP|1:dora_y");
		kim.send("0|ADD_REQ|dora_y:Friends|hi dora");
		p.waitFor("kim_y wants to add you", "Message: \"hi dora\"", "Accept?").press("SOFT1");
		kim.await("0|ADD_RESP|0:Friends:dora_y:");
		// After accepting, the phone offers to add the asker back and opens Add buddy with kim_y
		// and dora's Yahoo! account filled in.
		p.waitFor("Add kim_y", "list?").press("SOFT1").waitFor("Add buddy", "kim_y", "Yahoo! (dora_y)");
	}

	@Test
	public void removesBuddyNotGroupAndItStaysGone() throws Exception {
		Relay.up();
		online("hal", 0, "hal_y");
		Phone p = dora(false).waitFor("Family");
		p.press("SOFT1", "DOWN", "DOWN", "RIGHT", "DOWN", "SELECT"); // on the Work row: nothing
		p.press("DOWN", "SELECT").waitFor("hal_y").press("DOWN", "SOFT1", "DOWN", "DOWN", "RIGHT", "DOWN", "SELECT");
		p.waitFor("Remove hal_y").press("SOFT1").waitFor("Family (0)", "Work");
		assertFalse(p.screen().contains("hal_y"));
		// A restarted phone still lacks hal_y, so the removal is kept.
		p = Phone.restart();
		p.press("SOFT1", "SELECT").waitFor("Pals");
		assertEquals(-1, status(p, 0, "hal_y"));
	}

	@Test
	public void sendsGroupMessageToOnlineBuddiesOfTheGroupUnlessEmpty() throws Exception {
		Relay eli = online("eli", 0, "eli_y"), flo = online("flo", 0, "flo_y");
		Phone p = dora(false);
		p.press("SOFT1", "DOWN", "DOWN", "DOWN", "RIGHT", "SELECT").waitFor("Group message", "Work");
		// Send with no text returns to the list; each client's first MSG being hello team shows it
		// sent nothing.
		p.press("SOFT1", "SELECT").waitFor("Buddies");
		p.press("SOFT1", "DOWN", "DOWN", "DOWN", "RIGHT", "SELECT").waitFor("Group message", "Work");
		p.press("DOWN").enter("hello team").press("SOFT1", "SELECT").waitFor("Buddies");
		assertEquals("0|MSG|dora_y|hello team", eli.await("0|MSG"));
		assertEquals("0|MSG|dora_y|hello team", flo.await("0|MSG"));
	}

	@Test
	public void newConversationAndAddBuddyWithNoAccountSignedInGoBackToTheList() throws Exception {
		Phone p = Phone.start();
		// Called with no account signed in, so the account choice is empty and Open, like Add
		// below, just returns to the list.
		p.call("unnamed.MainController", "showNewConversation");
		p.waitFor("New conversation").press("SOFT1", "SELECT").waitFor("Buddies");
		p.call("unnamed.MainController", "showAddBuddy", new java.util.Vector(), "", -1);
		p.waitFor("Add buddy").press("SOFT1", "SELECT").waitFor("Buddies");
	}

	@Test
	public void addBuddyMapsAccountChoiceToTheSignedInAccounts() throws Exception {
		Relay eli = online("eli", 16, "eli@msn.example");
		Phone p = dora(true);
		p.press("SOFT1", "UP", "UP", "UP", "SELECT").waitFor("Services").press("UP", "SELECT"); // Yahoo! signs out
		p.press("SOFT1", "DOWN", "SELECT").waitFor("Buddies");
		// With Yahoo! signed out the choice lists only the MSN account, and its first row must map
		// to that second account, as eli's request on 16 shows.
		addBuddy(p, "eli@msn.example").waitFor("MSN (dora@msn.example)").press("SOFT1", "SELECT");
		eli.await("16|ADD_REQ|dora@msn.example|");
	}
}
