package unnamed;

final class DownloadStarter extends FileChooser {
   final ChatScreen owner;

   DownloadStarter(ChatScreen owner, BaseWidget parentWidget) {
      super(parentWidget);
      this.owner = owner;
   }

   /**
    * Each selection starts its own transfer thread to the owner chat's contact.
    */
   protected final void onFileSelected(String path) {
      (new FileDownloadThread(this, path)).start();
   }
}
