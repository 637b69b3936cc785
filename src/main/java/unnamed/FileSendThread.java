/*
 * Worker thread started by SendFileChooser. It opens the chosen file and passes its stream and
 * size to Main.transferFile for the chat's contact, using the path's last segment as the file
 * name. Any failure is posted as a message and printed.
 */
package unnamed;

import java.io.DataInputStream;

import shm.mobile.shMessengerPlatinum.Main;

final class FileSendThread extends Thread {
   private SendFileChooser parent;
   private final String path;

   FileSendThread(SendFileChooser parent, String path) {
      this.parent = parent;
      this.path = path;
   }

   public final void run() {
      try {
         FileHandle file = new FileHandle(this.path);
         DataInputStream stream = file.openInput();
         int size = (int)file.getSize();
         // Example: /a/b/pic.jpg is sent as pic.jpg; a path with no slash is sent whole, because
         // lastIndexOf returns -1.
         Main.transferFile(this.parent.owner.getContact(), this.path.substring(this.path.lastIndexOf('/') + 1), stream, size);
         stream.close();
         file.close();
      } catch (Exception e) {
         Screen.postMessage(e.toString(), 0);
         e.printStackTrace();
      }

   }
}
