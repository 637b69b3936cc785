package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileOpener extends Thread {
	
	private FileChooser owner;
	
	private final int index;
	
	FileOpener(FileChooser owner, int index) {
		this.owner = owner;
		this.index = index;
	}
	
	/**
	 * Opens the chosen path read-only. The folder depth advances only after the directory is shown; on
	 * failure it stays unchanged and an alert appears.
	 */
	public final void run() {
		try {
			FileChooser.setFileConnection(owner, (FileConnection) Connector.open("file:///" + owner.getItemText(index), Connector.READ));	
			FileChooser.showDirectoryFor(owner);
			FileChooser.setFolderDepth(owner, FileChooser.getFolderDepth(owner) + 1);
		}
		catch(Exception e) {
			e.printStackTrace();
			new ErrorScreen().showMessage(Strings.get("shGUIMsgAccessDenied"), 3000);
		}
	}
	
}
