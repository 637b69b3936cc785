package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import shm.mobile.shMessengerPlatinum.IconListItem;
import shm.mobile.shMessengerPlatinum.Main;

/**
 * Static lifecycle controller for the entire IM application.
 * Manages all screens (contacts, chats, settings, login, notifications)
 * and the TabBar navigation.
 */
public final class MainController implements CommandListener2 {
	private static Screen screenManager;
	static Command3 exitCommand;
	static Command3 settingsCommand;
	private static MainController instance;
	public static ContactListScreen contacts;
	private static StatusScreen loginScreen;
	public static AccountsScreen chatScreen;
	private static AddBuddyScreen2 contactListScreen;
	private static GroupMessageScreen rosterScreen;
	private static SettingsScreen settingsScreen;
	private static AddBuddyScreen historyScreen;
	public static Hashtable avatarCache = new Hashtable(); // avatar cache: contactId → Image
	public static FileTransfersScreen notifier;
	public static TabBar screenStack; // Root tab wrapper

	/**
	 * Initialize the entire IM application.
	 * Shows the canvas, creates all screens and registers the command listener.
	 */
	public static void init(Display d) {
		screenManager = new Screen(Main.instance);
		screenManager.showCanvas();
		instance = new MainController();
		exitCommand = new Command3(screenManager, Strings.get("mainCmdExit"));
		settingsCommand = new Command3(screenManager, Strings.get("mainCmdSettings"));
		screenManager.setCommandListener(instance);
		chatScreen = new AccountsScreen(screenManager);
		settingsScreen = new SettingsScreen(screenManager);
		contactListScreen = new AddBuddyScreen2(screenManager);
		rosterScreen = new GroupMessageScreen(screenManager);
		loginScreen = new StatusScreen(screenManager);
		screenStack = new TabBar(screenManager);
		// Contact list is added as the first tab; file transfers only on demand
		contacts = new ContactListScreen(screenStack);
		notifier = new FileTransfersScreen(screenStack);
		screenStack.addTab(contacts);
	}

	/** Handle command from any screen */
	public final void onCommand(Command3 c) {
		if (c.equals(exitCommand)) {
			try {
				Main.instance.destroyApp(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (c.equals(settingsCommand)) {
			settingsScreen.indexOfFocused();
		}
	}

	/** Pass the name to ThemeResources */
	public static void showMessage(String name) {
		ThemeResources.changeTheme(name);
	}

	/** Show the text through a new ErrorSound */
	public static synchronized void sendMessage(String s) {
		new ErrorSound().showMessage(s, 0);
	}

	/** Show the text through a new InfoScreen */
	public static synchronized void sendPresence(String s) {
		new InfoScreen().showMessage(s, 0);
	}

	/** Ask a question and return the answer */
	public static synchronized int getIdForName(String s) {
		return new QuestionDialog().ask(s);
	}

	// Navigation functions

	public static void showChatList() {
		screenStack.selectTab(contacts);
	}

	public static void showLoginScreen() {
		screenManager.show(loginScreen);
	}

	public static void showMenu() {
		screenManager.show(chatScreen);
	}

	public static void showMain() {
		screenManager.show(screenStack);
	}

	/** Show contact picker with a populated list */
	public static void showContactList(Vector v, String title, int onIndex) {
		contactListScreen.populate(v, title, onIndex);
		screenManager.show(contactListScreen);
	}

	/** Show group roster with populated list */
	public static void showRoster(Vector v) {
		rosterScreen.updateGroups(v);
		screenManager.show(rosterScreen);
	}

	public static void showHistory() {
		if (historyScreen == null) {
			historyScreen = new AddBuddyScreen(screenManager);
		}
		historyScreen.reset();
		screenManager.show(historyScreen);
	}

	public static void showNotifications() {
		if (!screenStack.containsTab(notifier)) {
			screenStack.addTab(notifier);
		}
		screenStack.selectTab(notifier);
	}

	public static void refreshContacts() {
		contacts.updateLayout();
	}

	/**
	 * Update online state (show/hide avatar) in all open chat screens.
	 */
	public static void setOnline(boolean avatarVisible) {
		for (int i = 0; i < screenStack.getTabCount(); i++) {
			Widget tab = screenStack.getTab(i);
			if (tab instanceof ChatScreen) {
				ChatScreen chat = (ChatScreen) tab;
				chat.setAvatarVisible(avatarVisible);
				if (avatarVisible && chat.avatarImage == null) {
					// Request avatar from server for this contact
					IconListItem entry = chat.moveFocusUp();
					Main.connection.sendImage(entry.id, entry.label, 32, 32);
				}
			}
		}
	}

	/**
	 * Store avatar image in cache and repaint matching open chat.
	 */
	public static void setAvatar(int contactId, Image img) {
		avatarCache.put(Integer.toString(contactId), img);
		if (Main.settings.get("imAvatars").equals("true")) {
			for (int i = 0; i < screenStack.getTabCount(); i++) {
				Widget tab = screenStack.getTab(i);
				if (tab instanceof ChatScreen) {
					ChatScreen chat = (ChatScreen) tab;
					if (chat.moveFocusUp().id == contactId) {
						chat.indexOfFocused();
					}
				}
			}
		}
	}

	/**
	 * Find an existing ChatScreen matching name and accountId.
	 */
	public static ChatScreen findChat(int accountId, String name) {
		int i = -1;
		ChatScreen ck;
		do {
			ck = (ChatScreen) screenStack.findTab(name, ++i);
			if (ck == null) {
				return null;
			}
		} while (ck.moveFocusUp().id != accountId);
		return ck;
	}

	/**
	 * Open or find an existing ChatScreen. Spies on an offline contact, else requests its status.
	 * If imAvatars enabled, requests avatar from server.
	 */
	public static ChatScreen openChat(int accountId, String name) {
		ChatScreen existing = findChat(accountId, name);
		if (existing != null) {
			return existing;
		}
		IconListItem entry = contacts.findEntry(accountId, name);
		if (entry == null) {
			entry = new IconListItem(accountId, name, null);
		}
		ChatScreen result = new ChatScreen(screenStack, entry, Main.getAccount(accountId));
		result.setTitle(name);
		screenStack.addTab(result);
		if (entry.index2 == 1) {
			Main.connection.sendSpy(accountId, entry.label);
		} else {
			Main.connection.requestStatus(accountId, entry.label);
		}
		if (Main.settings.get("imAvatars").equals("true")) {
			Main.connection.sendImage(accountId, entry.label, 32, 32);
		}
		return result;
	}

}
