package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Full-screen text input with an OK command.
 *
 * Implements CommandListener - passes the entered text to a TextInputField.
 */
public final class TextInputScreen implements CommandListener {
	private final Command okCommand = new Command(Strings.get("shGUICmdOK"), Command.OK, 0);
	private TextInputField listener;
	private static TextInputScreen instance;
	private static TextBox singleLineBox;
	private static TextBox passwordBox;
	private static TextBox currentBox;

	TextInputScreen() {
		singleLineBox = new TextBox("", "", 512, 0);
		passwordBox = new TextBox("", "", 512, TextField.PASSWORD);
		passwordBox.setConstraints(TextField.PASSWORD);
		singleLineBox.addCommand(okCommand);
		singleLineBox.setCommandListener(this);
		passwordBox.addCommand(okCommand);
		passwordBox.setCommandListener(this);
		instance = this;
	}

	/**
	 * Pop up a full-width input screen.
	 *
	 * @param listener Callback with input value on OK
	 * @param label    Title text shown at top
	 * @param initialText initial content
	 * @param constraints TextField.PASSWORD selects the password box, anything else the plain box
	 */
	public static void show(TextInputField listener, String label, String initialText, int constraints) {
		if (constraints == TextField.PASSWORD) {
			currentBox = passwordBox;
		} else {
			currentBox = singleLineBox;
		}
		currentBox.setTitle(label);
		currentBox.setString(initialText);
		instance.listener = listener;
		Screen.display.setCurrent(currentBox);
	}

	/**
	 * Handle OK button - call listener.setText(text), clear, return to canvas.
	 */
	public final void commandAction(Command cmd, Displayable displayable) {
		if (cmd.equals(okCommand)) {
			listener.setText(currentBox.getString());
			currentBox.setString("");
			Screen.getInstance().showCanvas();
		}
	}

}
