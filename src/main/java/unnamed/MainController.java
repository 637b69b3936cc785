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
	private static StatusScreen statusScreen;
	public static AccountsScreen accountsScreen;
	private static AddContactScreen addContactScreen;
	private static GroupMessageScreen groupMessageScreen;
	private static SettingsScreen settingsScreen;
	private static NewConversationScreen newConversationScreen;
	public static Hashtable avatarCache = new Hashtable(); // the accounts' own avatars, keyed by account id
	public static FileTransfersScreen transfersScreen;
	public static TabBar tabs; // Root tab wrapper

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
		accountsScreen = new AccountsScreen(screenManager);
		settingsScreen = new SettingsScreen(screenManager);
		addContactScreen = new AddContactScreen(screenManager);
		groupMessageScreen = new GroupMessageScreen(screenManager);
		statusScreen = new StatusScreen(screenManager);
		tabs = new TabBar(screenManager);
		// Contact list is added as the first tab; file transfers only on demand
		contacts = new ContactListScreen(tabs);
		transfersScreen = new FileTransfersScreen(tabs);
		tabs.addTab(contacts);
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
			settingsScreen.open();
		}
	}

	/** Loads the named theme, or the default for null. */
	public static void changeTheme(String theme) {
		ThemeResources.changeTheme(theme);
	}

	/** Shows the text in an error box until it is dismissed. */
	public static synchronized void showError(String message) {
		new ErrorScreen().showMessage(message, 0);
	}

	/** Shows the text in an information box until it is dismissed. */
	public static synchronized void showInfo(String message) {
		new InfoScreen().showMessage(message, 0);
	}

	/** Asks a yes/no question; returns 0 for yes, 1 for no. */
	public static synchronized int ask(String question) {
		return new QuestionDialog().ask(question);
	}

	// Navigation functions

	public static void showContacts() {
		tabs.selectTab(contacts);
	}

	public static void showStatusScreen() {
		screenManager.show(statusScreen);
	}

	public static void showAccounts() {
		screenManager.show(accountsScreen);
	}

	public static void showMain() {
		screenManager.show(tabs);
	}

	/** Show contact picker with a populated list */
	public static void showAddBuddy(Vector groups, String buddyId, int accountId) {
		addContactScreen.populate(groups, buddyId, accountId);
		screenManager.show(addContactScreen);
	}

	/** Show group roster with populated list */
	public static void showGroupMessage(Vector groups) {
		groupMessageScreen.updateGroups(groups);
		screenManager.show(groupMessageScreen);
	}

	public static void showNewConversation() {
		if (newConversationScreen == null) {
			newConversationScreen = new NewConversationScreen(screenManager);
		}
		newConversationScreen.reset();
		screenManager.show(newConversationScreen);
	}

	public static void showTransfers() {
		if (!tabs.containsTab(transfersScreen)) {
			tabs.addTab(transfersScreen);
		}
		tabs.selectTab(transfersScreen);
	}

	public static void refreshContacts() {
		contacts.updateLayout();
	}

	/**
	 * Shows or hides the avatars in all open chat screens.
	 */
	public static void setAvatarsVisible(boolean avatarVisible) {
		for (int i = 0; i < tabs.getTabCount(); i++) {
			Widget tab = tabs.getTab(i);
			if (tab instanceof ChatScreen) {
				ChatScreen chat = (ChatScreen) tab;
				chat.setAvatarVisible(avatarVisible);
				if (avatarVisible && chat.avatarImage == null) {
					// Request the contact's avatar from the server
					IconListItem entry = chat.getContact();
					Main.connection.sendImage(entry.id, entry.label, 32, 32);
				}
			}
		}
	}

	/**
	 * Caches an account's own avatar and reapplies it in that account's open chats.
	 */
	public static void setAvatar(int accountId, Image img) {
		avatarCache.put(Integer.toString(accountId), img);
		if (Main.settings.get("imAvatars").equals("true")) {
			for (int i = 0; i < tabs.getTabCount(); i++) {
				Widget tab = tabs.getTab(i);
				if (tab instanceof ChatScreen) {
					ChatScreen chat = (ChatScreen) tab;
					if (chat.getContact().id == accountId) {
						chat.refreshAccountAvatar();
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
			ck = (ChatScreen) tabs.findTab(name, ++i);
			if (ck == null) {
				return null;
			}
		} while (ck.getContact().id != accountId);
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
		ChatScreen result = new ChatScreen(tabs, entry, Main.getAccount(accountId));
		result.setTitle(name);
		tabs.addTab(result);
		if (entry.status == 1) {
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
