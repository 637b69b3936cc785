/*
 * File chooser attached to a ChatScreen. Picking a file starts a FileSendThread, so the transfer
 * runs on its own thread and onFileSelected returns at once.
 */
package unnamed;

final class SendFileChooser extends FileChooser {
   final ChatScreen owner;

   SendFileChooser(ChatScreen owner, BaseWidget parentWidget) {
      super(parentWidget);
      this.owner = owner;
   }

   protected final void onFileSelected(String path) {
      (new FileSendThread(this, path)).start();
   }
}
