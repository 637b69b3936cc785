/*
 * Lists the file system roots on its own thread, appending each to the owner's entries array and
 * raising its count, then shows them. The array is never grown, so it must already have room. On
 * failure the chooser closes and an access-denied message appears.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

final class RootLister extends Thread {
	
	private FileChooser owner;
	
	RootLister(FileChooser owner) {
		this.owner = owner;
	}
	
	public final void run() {
		try {
		    Enumeration enume = FileSystemRegistry.listRoots();
		    while(enume.hasMoreElements()) {
				String[] entries = FileChooser.getEntries(owner);
				int count = FileChooser.getEntryCount(owner);
				FileChooser.setEntryCount(owner, count + 1);
				entries[count] = (String) enume.nextElement();
		    }
		    FileChooser.showEntriesFor(owner);
		}
		catch(Exception e) {
			e.printStackTrace();
			owner.close();
			new ErrorScreen().showMessage(Strings.get("shGUIMsgAccessDenied"), 3000);
		}
	}

}
