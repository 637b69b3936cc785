/*
 * Form for sending one message to a chosen group. It has a drop-down of group labels, filled by
 * updateGroups, and a text field, with Send and Cancel commands handled by the screen itself. Send
 * posts through Main.connection only when the text is non-empty, and both commands return to the
 * main screen.
 */
package unnamed;

import java.util.Vector;

import shm.mobile.shMessengerPlatinum.ListEntry;
import shm.mobile.shMessengerPlatinum.Main;

public final class GroupMessageScreen extends ItemList implements CommandListener2 {
   private TextInputField messageField;
   private DropDownBox groupList;
   private final Command3 sendCommand = new Command3(this, Strings.get("imCmdSend"));
   private final Command3 cancelCommand = new Command3(this, Strings.get("shGUICmdCancel"));

   public GroupMessageScreen(BaseWidget parentWidget) {
      super(parentWidget, new ItemLayout());
      this.setTitle(Strings.get("grpMsgTitle"));
      this.messageField = new TextInputField(this, Strings.get("grpMsgMessage"));
      this.groupList = new DropDownBox(this, Strings.get("grpMsgGroups"));
      this.addItem(this.groupList);
      this.addItem(this.messageField);
      this.addCommand(this.sendCommand);
      this.addCommand(this.cancelCommand);
      this.setDefaultCommand(this.cancelCommand);
      this.setCommandListener(this);
   }

   public final void updateGroups(Vector groups) {
      // Replaces the drop-down's items rather than appending to them; each element of groups must
      // be a ListEntry, and its label is the text shown.
      this.groupList.clearItems();

      for(int index = 0; index < groups.size(); ++index) {
         this.groupList.addItem(((ListEntry)groups.elementAt(index)).label);
      }

   }

   public final void onCommand(Command3 command) {
      if (command.equals(this.sendCommand)) {
         if (!this.messageField.getText().equals("")) {
            // The group is named by the drop-down's selected item text.
            Main.connection.sendGroupMessage(this.messageField.getText(), this.groupList.getSelectedItem());
         }

         // An empty message is dropped silently, but the screen still closes.
         MainController.showMain();
      } else if (command.equals(this.cancelCommand)) {
         MainController.showMain();
      }

   }
}
