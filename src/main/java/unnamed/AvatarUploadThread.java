/*
 * Reads a whole file on a background thread and passes the bytes to the connection's sendBinary. A
 * status message is shown while this runs and is hidden whether it succeeds or fails.
 */
package unnamed;

import java.io.DataInputStream;

import shm.mobile.shMessengerPlatinum.Main;

final class AvatarUploadThread extends Thread {
    private final String fileName;

    AvatarUploadThread(IconPicker picker, String fileName) {
        super();
        this.fileName = fileName;
    }

    public final void run() {
        FileHandle file;
        try {
            Screen.showMessage(Strings.get("statusAvatarUpload"));
            DataInputStream input = (file = new FileHandle(this.fileName)).openInput();
            // The buffer is sized from the reported file size, and readFully fails if the file
            // supplies fewer bytes.
            byte[] data = new byte[(int) file.getSize()];
            input.readFully(data);
            input.close();
            file.close();
            Main.connection.sendBinary(data);
        } catch (Exception e) {
            e.printStackTrace();
            Screen.postMessage(e.toString(), 0);
        } finally {
            Screen.hideMessage();
        }

    }
}
