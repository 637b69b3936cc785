package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import shm.mobile.shMessengerPlatinum.IconListItem;
import shm.mobile.shMessengerPlatinum.ListEntry;
import shm.mobile.shMessengerPlatinum.Main;
import shm.mobile.shMessengerPlatinum.Networks;

/**
 * The main contact list screen.
 */
public final class ContactListScreen extends GroupList implements DataCallback, CommandListener2, Networks {

	private final Command3 cmdShowHide = new Command3(this, Strings.get("listCmdShowHide"));
	private final Command3 cmdBuddy = new Command3(this, Strings.get("listCmdBuddy"));
	private final Command3 cmdSetStatus = new Command3(this, Strings.get("listCmdSetStatus"));
	private final Command3 cmdAddBuddy = new Command3(this, Strings.get("listCmdAddBuddy"));
	private final Command3 cmdRemoveBuddy = new Command3(this, Strings.get("listCmdRemoveBuddy"));
	private final Command3 cmdIm = new Command3(this, Strings.get("listCmdIM"));
	private final Command3 cmdGroupMsg = new Command3(this, Strings.get("listCmdGroupMsg"));
	private final Command3 cmdOpenConv = new Command3(this, Strings.get("listCmdOpenConv"));
	private final Command3 cmdTransfers = new Command3(this, Strings.get("listCmdTransfers"));
	private final Command3 cmdServices = new Command3(this, Strings.get("listCmdServices"));

	/**
	 * The icons used to show the status of a contact, indexed by network and
	 * status.
	 */
	static Image[][] statusIcons = new Image[3][4];

	static {
		try {
			// The pack is read network-major, with 4 status images for each of 3 networks. On
			// failure the error is printed and the remaining slots stay null.
			InputStream is = statusIcons.getClass().getResourceAsStream("/res/img/statusIcons.pak");
			ImageReader r = new ImageReader(is);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++)
					statusIcons[i][j] = r.readImage();
			}

			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether to show offline contacts.
	 */
	private boolean showOffline = false;
	private boolean initialized = false;

	public ContactListScreen(BaseWidget nextScreen) {
		super(nextScreen);

		// Start with an empty group list.
		groups.removeAllElements();

		// Submenus
		cmdBuddy.addSubCommand(cmdAddBuddy);
		cmdBuddy.addSubCommand(cmdRemoveBuddy);
		cmdIm.addSubCommand(cmdGroupMsg);
		cmdIm.addSubCommand(cmdOpenConv);

		addCommand(cmdShowHide);
		addCommand(cmdSetStatus);
		addCommand(cmdBuddy);
		addCommand(cmdIm);
		if (Main.fileApiSupported) {
			// Only offer transfers when file access is available.
			addCommand(cmdTransfers);
		}
		addCommand(cmdServices);
		addCommand(MainController.settingsCommand);
		addCommand(MainController.exitCommand);
		setCommandListener(this);
		setListener(this);

		setTitle(Strings.get("listTitle"));
	}

	/**
	 * Get the contact list entry with a given network and name.
	 */
	public final IconListItem findEntry(int netID, String nick) {
		IconListItem cur;
		Object obj = null;

		// This is a linear scan matching both label and network id, and the first match wins.
		for (int i = 0; i < items.size(); i++) {
			if ((obj = items.elementAt(i)) instanceof IconListItem) {
				cur = (IconListItem) obj;
				if (cur.label.equals(nick) && (cur.id == netID))
					return cur;
			}
		}

		return null;
	}

	/**
	 * Add a new entry into the list, sorted by name within its group.
	 */
	public final void addEntry(int netID, int g, String nick, String msg, int status, boolean update) {
		IconListItem entry;

		// netID >> 4 picks the icon row, so it must fall in 0..2, and status must fall in 0..3.
		entry = new IconListItem(netID, nick, statusIcons[netID >> 4][status]);
		entry.status = status;
		entry.text = msg;

		int index = getItemCount(g);
		// Fast path: an entry that does not sort before the last item is appended. Otherwise the
		// first item that sorts after it is found. Comparison ignores case, and equal names go
		// after existing ones.
		if (index != 0 && entry.toString().toLowerCase().compareTo(getItem(g, index - 1).toString().toLowerCase()) < 0) {
			for (int i = 0; i < index; i++)
				if (entry.toString().toLowerCase().compareTo(getItem(g, i).toString().toLowerCase()) < 0) {
					insertItem(g, i, entry);
					break;
				}
		} else
			insertItem(g, index, entry);

		// Hide offline contacts unless they are shown; count the others in
		// their group.
		if (status == 1 && !showOffline)
			disableItem(entry);
		else if (status != 1)
			((ListEntry) groups.elementAt(g)).onlineCount++;

		if (update)
			updateGroupLabels();
	}

	/**
	 * Remove an entry from the list.
	 */
	public final void removeEntry(IconListItem entry, boolean update) {
		if (entry == null)
			return;

		// Each non-offline copy removed lowers its group's counter once.
		do { // Remove every copy of the contact.
			removeItem(entry, false);
			if (entry.status != 1)
				((ListEntry) groups.elementAt(entry.index)).onlineCount--;
			entry = findEntry(entry.id, entry.label);
		} while (entry != null);

		if (update)
			updateGroupLabels();
	}

	/**
	 * Remove all contacts of a network and the groups left without contacts.
	 */
	public final void removeAccount(int accountId) {
		IconListItem cur;
		Object tmp = null;

		// Remove every contact of the network; removeEntry also removes the contact's other copies,
		// so the walk goes on from the end of what is left.
		for (int i = items.size() - 1; i >= 0; i = Math.min(i, items.size()) - 1) {
			if ((tmp = items.elementAt(i)) instanceof IconListItem) {
				cur = (IconListItem) tmp;
				if (cur.id == accountId)
					removeEntry(cur, false);
			}
		}

		// Remove groups that have no contacts left.
		for (int i = groups.size() - 1; i >= 0; i--) {
			ListEntry group = (ListEntry) groups.elementAt(i);
			if (group.itemCount <= 1)
				removeGroup(group);
		}

		updateGroupLabels();
	}

	/**
	 * Set a contact's status.
	 */
	public final void setEntryStatus(int netID, String nick, int newStatus) {
		IconListItem entry = findEntry(netID, nick);
		if (entry == null)
			return;

		// The group counter changes only when a contact crosses into or out of status 1. Moves
		// between other statuses leave it alone.
		if (newStatus != 1 && entry.status == 1) {
			((ListEntry) groups.elementAt(entry.index)).onlineCount++;
			updateGroupLabels();
		} else if (newStatus == 1 && entry.status != 1) {
			((ListEntry) groups.elementAt(entry.index)).onlineCount--;
			updateGroupLabels();
		}

		entry.status = newStatus;
		setItemLabel(entry, entry.text, statusIcons[netID >> 4][newStatus]);

		// Hide the contact if it is offline and offline contacts are hidden.
		if (newStatus == 1 && !showOffline)
			disableItem(entry);
		else
			enableItem(entry);
	}

	/**
	 * Get the status of a contact.
	 */
	public final int getEntryStatus(int netID, String nick) {
		IconListItem entry = findEntry(netID, nick);

		// -1 means no such contact.
		return (entry != null) ? entry.status : -1;
	}

	/**
	 * Add a new group to the list.
	 */
	public final int addGroup(String name) {
		ListEntry g = new ListEntry(name);
		addGroup(g);
		return g.index;
	}

	/**
	 * Update the layout of the list.
	 */
	public final void updateLayout() {
		// For every entry, determine whether we should hide it
		for (int i = 0; i < items.size(); i++) {
			Object tmp = items.elementAt(i);
			if (tmp instanceof IconListItem) {
				IconListItem entry = (IconListItem) tmp;

				if (entry.status == 1 && !showOffline)
					disableItem(entry);
				else
					enableItem(entry);
			}
		}
		updateGroupLabels();
		super.requestRepaint();
	}

	/**
	 * Refresh the group labels with their contact counts.
	 */
	private void updateGroupLabels() {
		for (int i = 0; i < groups.size(); i++) {
			ListEntry curr = (ListEntry) groups.elementAt(i);
			// The label shows the online count, and the total when offline contacts are shown. For
			// example, "Friends (3/7)".
			setGroupLabel(i, curr.label + " (" + curr.onlineCount + (showOffline ?  ("/" + getItemCount(i)) : "") + ")");
		}
		
	}

	/**
	 * Writes a length-prefixed block of data; a failure resets the connection.
	 */
	public final void onData(byte[] data) {
		try {
			DataOutputStream dos = null;
			dos.writeInt(data.length);
			OutputStream os = null;
			os.write(data);
			dos.flush();
		} catch (Exception e) {
			e.printStackTrace();

			Screen.getInstance().notifyReady();

			throw new RuntimeException("Connection reset.");
		}
	}

	public final void onCommand(Command3 cmd) {
		if (cmd.equals(cmdSetStatus))
			MainController.showStatusScreen();
		else if (cmd.equals(cmdShowHide)) {
			// Toggling requires updateLayout so every entry is re-hidden or re-shown.
			showOffline = !showOffline;
			updateLayout();
		} else if (cmd.equals(cmdAddBuddy))
			MainController.showAddBuddy(groups, "", -1);
		else if (cmd.equals(cmdGroupMsg))
			MainController.showGroupMessage(groups);
		else if (cmd.equals(cmdRemoveBuddy)) {
			// A group row is not an IconListItem, so the cast below would fail.
			if (isSelectedGroup())
				return;

			IconListItem entry = (IconListItem) getSelectedItem();
			String group = ((ListEntry) groups.elementAt(entry.index)).label;
			int answer = new QuestionDialog().ask(Strings.format("listRemoveConfirmMsg", new String[] { entry.toString() }));
			// Answer 0 means the user confirmed. The server is told before the local entry is
			// removed, while entry.index still names its group.
			if (answer == 0) {
				Main.connection.sendRemoveUser(entry.id, entry.label, group);
				removeEntry(entry, true);
			}
		} else if (cmd.equals(cmdOpenConv))
			MainController.showNewConversation();
		else if (cmd.equals(cmdServices))
			MainController.showAccounts();
		else if (cmd.equals(cmdTransfers))
			MainController.showTransfers();
	}

	// Opens a chat with the selected contact.
	public final void onItemSelected(ListItem item) {
		IconListItem entry = (IconListItem) item;

		ChatScreen chat = MainController.openChat(entry.id, entry.label);
		chat.select();
	}

	public final int indexOfGroup(String name) {
		for (int i = 0; i < groups.size(); i++) {
			ListEntry entry = (ListEntry) groups.elementAt(i);

			if (entry.label.equals(name))
				return i;
		}

		return -1;
	}

	// Accessor for the group entries.
	public final Vector getGroups() {
		return groups;
	}

	public final void requestRepaint() {
		super.requestRepaint();
	}
}
