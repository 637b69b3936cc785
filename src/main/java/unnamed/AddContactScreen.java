package unnamed;

import java.util.Vector;

import shm.mobile.shMessengerPlatinum.Buddy;
import shm.mobile.shMessengerPlatinum.ListEntry;
import shm.mobile.shMessengerPlatinum.Main;
import shm.mobile.shMessengerPlatinum.Networks;

public final class AddContactScreen extends ItemList implements CommandListener2
{
	private TextInputField buddyIdField;
	private DropDownBox groupChoice;
	private DropDownBox accountChoice;
	
	private final Command3 addCommand;
	private final Command3 cancelCommand;

	public AddContactScreen(BaseWidget screen) {
		super(screen, new ItemLayout());
		addCommand = new Command3(this, Strings.get("addBuddyCmdAdd"));
		cancelCommand = new Command3(this, Strings.get("shGUICmdCancel"));
		setTitle(Strings.get("addBuddyTitle"));
		buddyIdField = new TextInputField(this, Strings.get("addBuddyId"));
		accountChoice = new DropDownBox(this, Strings.get("addBuddyAccount"));
		groupChoice = new DropDownBox(this, Strings.get("addBuddyGroup"));
		addItem(buddyIdField);
		addItem(accountChoice);
		addItem(groupChoice);
		addCommand(addCommand);
		addCommand(cancelCommand);
		// Cancel is the default command, so the default action never adds a buddy.
		setDefaultCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Groups come from the group entries in groups. Only signed-in accounts are listed, and
	 * the one whose id equals accountId is preselected; if none matches, the selection is left
	 * unchanged.
	 */
	public final void populate(Vector groups, String buddyId, int accountId) {
		buddyIdField.setText(buddyId);
		groupChoice.clearItems();
		for (int index = 0; index < groups.size(); index++)
			groupChoice.addItem(((ListEntry) groups.elementAt(index)).label);

		
		accountChoice.clearItems();
		for (int index = 0; index < Main.accounts.size(); index++) {
			Buddy buddyEntry;
			if ((buddyEntry = (Buddy) Main.accounts.elementAt(index)).signedIn) {
				accountChoice.addItem((new StringBuffer(String.valueOf(Networks.networkNames[buddyEntry.id >> 4]))).append(" (").append(buddyEntry.name).append(")").toString());
				if (accountId == buddyEntry.id)
					accountChoice.setSelectedIndex(accountChoice.getItemCount() - 1);
			}
		}

		focusItem(buddyIdField);
	}

	public final void onCommand(Command3 command) {
		if (command == addCommand) {
            Buddy buddy = null;
            int selected = accountChoice.getSelectedIndex();
			// the choice only lists enabled accounts, so skip the others when mapping back
			for (int i = 0, index = 0; i <= selected; i++) {
				if (!(buddy = (Buddy) Main.accounts.elementAt(index++)).signedIn)
					i--;
			}
			
			// The request is sent only for an active account and a non-empty id, so none with no
			// account listed; the main screen is shown either way.
			if(buddy != null && Main.checkAccountActive(buddy.id) && buddyIdField.getText().length() != 0)
				Main.connection.sendAddRequest(buddy.id, buddyIdField.getText(), groupChoice.getSelectedItem());
			MainController.showMain();
		}
		else
            if (command == cancelCommand) {
                MainController.showMain();
            }
	}

}
