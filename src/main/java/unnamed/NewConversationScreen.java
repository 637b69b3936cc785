package unnamed;

import shm.mobile.shMessengerPlatinum.Buddy;
import shm.mobile.shMessengerPlatinum.Main;
import shm.mobile.shMessengerPlatinum.Networks;

public final class NewConversationScreen extends ItemList implements CommandListener2 {
	private TextInputField idField;
	private DropDownBox accountChoice;
	
	private final Command3 openCommand = new Command3(this, Strings.get("newIMCmdOpen"));
	private final Command3 cancelCommand = new Command3(this, Strings.get("shGUICmdCancel"));
	
	public NewConversationScreen(BaseWidget parent) {
		super(parent, new ItemLayout());
		
		setTitle(Strings.get("newIMTitle"));
		
		idField = new TextInputField(this, Strings.get("addBuddyId"));
		accountChoice = new DropDownBox(this, Strings.get("addBuddyAccount"));
		
		addItem(idField);
		addItem(accountChoice);
		
		addCommand(openCommand);
		addCommand(cancelCommand);
		
		setDefaultCommand(cancelCommand);
		
		setCommandListener(this);
	}

	/**
	 * Only signed-in accounts are listed, in Main.accounts order. onCommand relies on
	 * this same filter and order.
	 */
	public final void reset() {
		idField.setText("");
		accountChoice.clearItems();
		
		for (int i = 0; i < Main.accounts.size(); i++) {
			Buddy account = (Buddy)Main.accounts.elementAt(i);
			
			if (account.signedIn) {
				accountChoice.addItem(Networks.networkNames[account.id >> 4] + " (" + account.name + ")");
			}
		}
		
		focusItem(idField);
	}
	
	public final void onCommand(Command3 c) {
		if (c == openCommand) {
			Buddy account = null;
			int index = 0;
			int accountListIndex = accountChoice.getSelectedIndex();
			// the choice lists only the flagged accounts, so skip the others
			for (int i = 0; i <= accountListIndex; i++) {
				account = (Buddy)Main.accounts.elementAt(index++);
				if (!account.signedIn) i--;
			}
			
			String id = idField.getText();
			
			// A chat opens only for an active account and a non-empty ID; with no account listed
			// there is none. The main screen is shown either way.
			if (account != null && Main.checkAccountActive(account.id) && id.length() != 0) {
                MainController.openChat(account.id, idField.getText()).select();
			}
			
			MainController.showMain();
		} else if (c == cancelCommand) {
			MainController.showMain();
		}
	}
}
