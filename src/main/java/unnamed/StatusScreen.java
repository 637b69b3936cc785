/*
 * Edits the user's status. A drop-down offers preset statuses; a custom text field and check box
 * are shown only while the custom entry is chosen; with file API support a display image item sits
 * above. Save sends the chosen status text and the check box state through the connection, stores
 * the custom text in settings and returns to the main screen, while cancel only returns.
 */
package unnamed;

import shm.mobile.shMessengerPlatinum.Main;

public final class StatusScreen extends ItemList implements CommandListener2, SelectionListener {
	private final Command3 saveCommand = new Command3(this, Strings.get("settingsSet"));
	private final Command3 cancelCommand = new Command3(this, Strings.get("shGUICmdCancel"));
	
	private DropDownBox statusChoice;
	private TextInputField customStatusField;
	private CheckBox busyIconField;
	private ActionItem displayImageItem;
	
	public StatusScreen(Screen parent) {
		super(parent, new ItemLayout());
		
		setTitle(Strings.get("statusTitle"));
		setCommandListener(this);
		
		addCommand(saveCommand);
		// Cancel is only the default command and is not added to the command list.
		setDefaultCommand(cancelCommand);
		
		statusChoice = new DropDownBox(this, Strings.get("statusComboCaption"));
		statusChoice.addItem("shMessenger Mobile");
		statusChoice.addItem(Strings.get("statusAvailable"));
		statusChoice.addItem(Strings.get("statusBusy"));
		statusChoice.addItem(Strings.get("statusSteppedOut"));
		statusChoice.addItem(Strings.get("statusBeRightBack"));
		statusChoice.addItem(Strings.get("statusNotAtDesk"));
		statusChoice.addItem(Strings.get("statusOnThePhone"));
		statusChoice.addItem(Strings.get("statusComboCustom"));
		statusChoice.addItem(Strings.get("statusComboInvisible"));
		statusChoice.setListener(this);
		
		customStatusField = new TextInputField(this, Strings.get("statusCustomCaption"));
		
		// The last saved custom text pre-fills the field.
		String last_custom = (String)Main.settings.get("customStatus");
		if (last_custom != null) {
			customStatusField.setText(last_custom);
		}
		
		busyIconField = new CheckBox(this, Strings.get("statusCbBusyIcon"));
		
		if (Main.fileApiSupported) {
			displayImageItem = new DisplayImageChoice(this, this, Strings.get("statusDisplayImage"));
			addItem(displayImageItem);
		}
		
		addItem(statusChoice);
	}

	public final void onCommand(Command3 command) {
		// Cancel falls through to showMain; any other unknown command returns without leaving.
		if (command.equals(cancelCommand)) {
		} else if (command.equals(saveCommand)) {
			Main.connection.sendStatus(getStatusMessage(), busyIconField.isChecked());
			
			// The text is stored even when another preset is chosen.
			if (customStatusField.getText() != null) {
				Main.settings.put("customStatus", customStatusField.getText());
			}
		} else {
			return;
		}
		
		MainController.showMain();
	}
	
	private String getStatusMessage() {
		// The cases follow the order in which the constructor adds the items, so changing one
		// needs the other. Custom (7) returns the field text, and an unknown index gives null.
		switch (statusChoice.getSelectedIndex()) {
		case 0: return "shMessenger Mobile http://www.im-client.example";
		case 1: return "AVAILABLE";
		case 2: return "BUSY";
		case 3: return "STEPPEDOUT";
		case 4: return "BRB";
		case 5: return "NOTATDESK";
		case 6: return "ONPHONE";
		case 7: return customStatusField.getText();
		case 8: return "INVISIBLE";
		default: return null;
		}
	}

	public final void onSelected(int index) {
		// Choosing custom appends the text field and check box once; any other choice removes
		// them. They follow the status choice, which is item 1 with the display image item and
		// item 0 without the file API.
		int count = Main.fileApiSupported ? 2 : 1;
		if (index == 7) {
			if (getItemCount() == count) {
				addItem(customStatusField);
				addItem(busyIconField);
			}
		} else {
			if (getItemCount() > count) {
				// The higher index is removed first so the lower one still points at the custom
				// status field.
				removeItemAt(count + 1); //busy icon check box
				removeItemAt(count); //custom status field
			}
		}
	}
	
	static void openDisplay(StatusScreen parent) {
		// Shows an IconPicker for the given screen on the shared canvas.
		canvas.show(new IconPicker(parent, canvas));
	}
}
