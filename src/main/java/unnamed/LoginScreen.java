/*
 * Shows a popup that edits one account profile and, on confirm, writes the edits back. loadProfile
 * must run first: it picks field labels from the network number, copies the name, password and
 * hidden flag into the fields, and pushes the screen. onCommand pops the screen for either
 * command. For the set command it also updates the profile and its check box, and reconnects when
 * a connection is up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import shm.mobile.shMessengerPlatinum.Buddy;
import shm.mobile.shMessengerPlatinum.Main;
import shm.mobile.shMessengerPlatinum.Networks;

/**
 * Edits an account profile: the user field maps to buddy.name and the password field to
 * buddy.password.
 */
public final class LoginScreen extends ItemList implements CommandListener2, Networks
{
	private TextInputField userField;
	private PasswordField passwordField;
	private CheckBox invisibleCheckbox;
	private Buddy profile;

	private final Command3 loginCommand;
	private final Command3 cancelCommand;

	public LoginScreen(AccountsScreen screen) {
		super(screen, new ItemLayout());
		loginCommand = new Command3(this, Strings.get("loginCmdSet"));
		cancelCommand = new Command3(this, Strings.get("shGUICmdCancel"));
		setPaddingY(5);
		setPaddingX(5);
		userField = new TextInputField(this);
		passwordField = new PasswordField(this);
		invisibleCheckbox = new CheckBox(this, Strings.get("loginInvisible"));
		addItem(userField);
		addItem(passwordField);
		addItem(invisibleCheckbox);
		addCommand(loginCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	protected final void setPosition2(int i, int j) {
		// Anchors the popup to the bottom of the given area, then lays it out at its content
		// height.
		super.setPosition2(i, (j + height) - contentHeight);
		layout(width, contentHeight);
	}

	public final void loadProfile(Buddy buddy) {
		profile = buddy;
		// The network number is id >> 4, so id 0x23 is network 2. Any other value keeps the labels
		// from the previous profile.
		switch (profile.id >> 4) {
			case 0:
				userField.setLabel(Strings.get("loginYmsgId"));
				passwordField.setLabel(Strings.get("loginYmsgPasswd"));
				break;

			case 1:
				userField.setLabel(Strings.get("loginMSNId"));
				passwordField.setLabel(Strings.get("loginMSNPasswd"));
				break;

			case 2:
				userField.setLabel(Strings.get("loginGTalkId"));
				passwordField.setLabel(Strings.get("loginGTalkPasswd"));
				break;
			default:
			    break;
		}
		userField.setText(buddy.name);
		passwordField.setText(buddy.password);
		focusItem(userField);
		invisibleCheckbox.setChecked(buddy.hidden);
		canvas.pushScreen(this);
	}

	protected final void paint(Graphics g) {
		Screen.drawTiledFrame(g, ThemeResources.popupFrame, x, y, width, contentHeight);
	}

	public final void paint(Graphics g, boolean flag) {
		super.paint(g, flag);
		canvas.paintChrome(g, flag);
	}

	public final void onCommand(Command3 command) {
		canvas.popScreen(this);
		// Cancel only closes the popup; the profile is left untouched.
		if(command == loginCommand) {
			profile.name = userField.getText();
			profile.password = passwordField.getText();
			profile.hidden = invisibleCheckbox.isChecked();
			// The check box text is the network name, followed by " (name)" only when the name is not
			// empty.
			profile.checkBox.setText((new StringBuffer(String.valueOf(Networks.networkNames[profile.id >> 4]))).append((profile.name.length() > 0) ? (new StringBuffer(" (")).append(profile.name).append(")").toString() : "").toString());
			profile.checkBox.setChecked(true);
			profile.enabled = true;
			// Main.connect runs only when a connection exists and reports connected; otherwise the
			// edits are just stored in the profile.
			if(Main.connection != null && Main.connection.connected)
				Main.connect();
		}
	}
}
