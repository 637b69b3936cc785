/*
 * Builds the account screen: proxy user and password fields, a status line, and one check box for
 * each entry of Main.accounts, plus commands to sign in, show the buddy list, add an account of
 * one of three network kinds, disconnect and exit. onCommand dispatches by which command arrived.
 * Adding creates a Buddy whose id holds the network kind in its high nibble and a sequence number
 * in its low nibble. Each check box's default command removes its account after a confirmation,
 * and handleAccountToggle handles a box being toggled. Both searches find an account by its check
 * box, so the screen's boxes and Main.accounts must stay in step.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import shm.mobile.shMessengerPlatinum.Buddy;
import shm.mobile.shMessengerPlatinum.Main;
import shm.mobile.shMessengerPlatinum.Networks;

public final class AccountsScreen extends ItemList implements CommandListener2, Networks {

    private TextInputField userField;
    private PasswordField passField;

    private MessageView statusLabel;

    private LoginScreen profileScreen;

    private final Command3 showBuddyListCommand = new Command3(this, Strings.get("srvCmdShowBuddylist"));
    private final Command3 signInCommand = new Command3(this, Strings.get("srvCmdSignIn"));
    private final Command3 addAccountCommand = new Command3(this, Strings.get("srvCmdAddAccount"));
    /**
     * Labels come from networkNames[0], [2] and [1], matching the high nibbles 0, 2 and 1 that
     * onCommand puts into the ids of plain, secure and third accounts.
     */
    private final Command3 addPlainCommand = new Command3(this, networkNames[0]);
    private final Command3 addSecureCommand = new Command3(this, networkNames[2]);
    private final Command3 addThirdCommand = new Command3(this, networkNames[1]);
    private final Command3 disconnectCommand = new Command3(this, Strings.get("srvCmdDisconnect"));

    private final String noAccountsText = Strings.get("srvNoAccounts");
    private final String accountsText = Strings.get("srvAccounts");

    public AccountsScreen(BaseWidget parent__) {
        super(parent__, new ItemLayout());
        setTitle(Strings.get("srvTitle"));

        profileScreen = new LoginScreen(this);

        userField = new TextInputField(this, Strings.get("srvUser"));
        passField = new PasswordField(this, Strings.get("srvPass"));

        statusLabel = new MessageView(this);
        statusLabel.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        statusLabel.disableScroll(false);

        // Each proxy field is prefilled only when its setting exists; these are the keys the
        // sign-in command writes.
        Object tmp;
        if ((tmp = Main.settings.get("proxyUsername")) != null) {
            userField.setText(tmp.toString());
        }
        if ((tmp = Main.settings.get("proxyPassword")) != null) {
            passField.setText(tmp.toString());
        }
        addItem(userField);
        addItem(passField);
        addItem(statusLabel);

        if (Main.accounts.size() == 0) {
            statusLabel.setText(noAccountsText);
        } else {
            statusLabel.setText(accountsText);
            for (int i = 0; i < Main.accounts.size(); ++i) {
                addAccountItem((Buddy) Main.accounts.elementAt(i));
            }
        }
        // The three add commands are sub-commands of addAccountCommand, so they are offered under
        // it rather than as top-level commands.
        addAccountCommand.addSubCommand(addPlainCommand);
        addAccountCommand.addSubCommand(addThirdCommand);
        addAccountCommand.addSubCommand(addSecureCommand);

        setDefaultCommand(MainController.exitCommand);

        addCommand(signInCommand);
        addCommand(showBuddyListCommand);
        addCommand(addAccountCommand);
        addCommand(MainController.settingsCommand);
        addCommand(disconnectCommand);
        addCommand(MainController.exitCommand);

        setCommandListener(this);
    }

    /**
     * The label is the network name chosen by the id's high nibble, plus the account name in
     * brackets when it is not empty; for example, id 0x24 with name "a" gives networkNames[2]
     * followed by " (a)".
     */
    private void addAccountItem(Buddy acc_) {
        // onCommand calls this before appending the new account, so an empty list here means the
        // first account is being added and the status line switches from the no-accounts text.
        if (Main.accounts.size() == 0) {
            statusLabel.setText(accountsText);
        }

        // network type is kept in the high nibble of the id
        acc_.checkBox = new CheckBox(this, networkNames[acc_.id >> 4] + (acc_.name.length() > 0 ? " (" + acc_.name + ")" : ""));
        acc_.checkBox.setChecked(acc_.enabled);
        // The check box's default command is the remove command; onCommand's final branch finds
        // the account again through the command's owner.
        acc_.checkBox.setDefaultCommand(new Command3(acc_.checkBox, Strings.get("srvCmdRemove")));
        acc_.checkBox.setListener(this);
        acc_.checkBox.setCommandListener(this);
        addItem(acc_.checkBox);
    }

    /**
     * The search has no bound, so ck_ must be the check box of an account in Main.accounts, or
     * elementAt throws.
     */
    public final boolean handleAccountToggle(CheckBox ck_) {
        Buddy acc;

        // The empty loop stops at the first account whose check box is ck_, leaving it in acc.
        for (int i = 0; (acc = (Buddy) Main.accounts.elementAt(i)).checkBox != ck_; ++i) {
        }
        // A box that reads as unchecked opens the account's profile screen and returns false;
        // otherwise the account is disabled and true is returned.
        if (!acc.checkBox.isChecked()) {
            profileScreen.loadProfile(acc);
            return false;
        }
        acc.enabled = false;

        // Disconnects only accounts on a live connection that are signed in.
        if (Main.connection != null && acc.signedIn) {
            Main.disconnectAccount(acc.id);
        }
        return true;
    }

    public final void onCommand(Command3 cmd_) {
        if (cmd_.equals(signInCommand)) {
            try {
                // The fields are stored under the same settings keys the constructor reads, before
                // Main.connect; an exception is only printed, and the screen stays as it is.
                Main.settings.put("proxyUsername", userField.getText());
                Main.settings.put("proxyPassword", passField.getText());
                Main.connect();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;

        } else if (cmd_.equals(disconnectCommand)) {
            Main.disconnect();
            return;

        } else if (cmd_.equals(showBuddyListCommand)) {
            MainController.showMain();
            return;

        } else if (cmd_ == addPlainCommand || cmd_ == addSecureCommand || cmd_ == addThirdCommand) {
            Buddy buddy = new Buddy();
            int newId = 0;

            // the low nibble numbers the accounts
            if (Main.accounts.size() > 0) {
                newId = ((Buddy) Main.accounts.lastElement()).id & 0xF;
                ++newId;
            }

            // Plain keeps a high nibble of 0, secure sets 0x20 and third sets 0x10, so a secure
            // account after id 0x23 gets 0x24.
            if (cmd_ == addPlainCommand) {
                buddy.id = newId;
            } else if (cmd_ == addSecureCommand) {
                buddy.id = 0x20 | newId;
            } else if (cmd_ == addThirdCommand) {
                buddy.id = 0x10 | newId;
            }
            // The item is added before the account is appended, which is what lets addAccountItem
            // detect the first account.
            addAccountItem(buddy);
            Main.accounts.addElement(buddy);

        } else if (MainController.ask(Strings.get("srvConfirmRemove")) == 0) {
            CheckBox ck = (CheckBox) cmd_.getOwner();
            Buddy acc;

            for (int i = 0; (acc = (Buddy) Main.accounts.elementAt(i)).checkBox != ck; ++i) {
            }
            // A signed-in account on a live connection is disconnected before it is dropped from
            // the list and the screen.
            if (Main.connection != null && acc.signedIn) {
                Main.disconnectAccount(acc.id);
            }
            Main.accounts.removeElement(acc);
            removeItem(ck);

            // Removing the last account brings back the no-accounts text.
            if (Main.accounts.size() == 0) {
                statusLabel.setText(noAccountsText);
            }
        }
    }
}
