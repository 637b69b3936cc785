/*
 * Lets the user browse the device file system through a single FileConnection. It starts from a
 * list of root names and descends into folders. The chosen file's URL goes to onFileSelected, and
 * the chooser then returns to the screen that was current at construction. folderDepth 0 means the
 * root list is showing. The static accessors give other classes in the package read and write
 * access to the private state.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public abstract class FileChooser extends OptionList implements CommandListener2
{
	private FileConnection fileConnection;
	private int folderDepth = 0;
	/**
	 * Root names; only the first entryCount are shown.
	 */
	private String entries[] = new String[10];
	private int entryCount = 0;
	private Command3 closeCommand;
	private Widget returnScreen;

	public FileChooser(BaseWidget screen)
	{
		super(screen);
		closeCommand = new Command3(this, Strings.get("shGUICmdClose"));
		title = Strings.get("shGUIFileChooserTitle");
		returnScreen = canvas.getCurrentScreen();
		listener = this;
		commandListener = this;
		setDefaultCommand(closeCommand);
		(new RootLister(this)).start();
	}

	private void showEntries() {
		clearItems(true);
		for (int index = 0; index < entryCount; index++)
			addItem(entries[index], ThemeResources.iconRoot, true);
	}

	
	/**
	 * Lists the connection's current folder with ".." always at index 0, which selectItem relies
	 * on; names ending in "/" get the folder icon.
	 */
	private void showDirectory() throws IOException {
		Enumeration enumeration = fileConnection.list();
		clearItems(true);
		addItem("..", ThemeResources.iconParentFolder, true);
		while (enumeration.hasMoreElements()) {
			String entry;
			Image entryIcon = (entry = (String) enumeration.nextElement()).endsWith("/") ? ThemeResources.iconFolder : ThemeResources.iconFile;
			addItem(entry, entryIcon, true);
		}
	}

	
	public final void close()
	{
		canvas.show(returnScreen);
	}

	
	public final void selectItem(int itemIndex)
	{
		// At the root list, opening the chosen root is handed to a FileOpener thread.
		if(folderDepth == 0)
		{
			(new FileOpener(this, itemIndex)).start();
			return;
		}
		
		try
        {
			// At depth 1, ".." closes the connection and goes back to the root list.
			if(folderDepth == 1 && itemIndex == 0)
			{
				fileConnection.close();
				showEntries();
				folderDepth = 0;
				return;
			}
			
			String itemText;
			if((itemText = getItemText(itemIndex)).endsWith("/") || itemText.equals(".."))
			{
				// Folders and ".." are both followed by moving the connection. Depth rises for a
				// folder and falls for "..", so ".." at depth 2 returns to depth 1.
				fileConnection.setFileConnection(getItemText(itemIndex));
				showDirectory();
				if(itemIndex != 0)
					folderDepth++;
				else
				    folderDepth--;
				
			} else
			{
				onFileSelected((new StringBuffer("file://")).append(fileConnection.getPath()).append(fileConnection.getName()).append(itemText).toString());
				fileConnection.close();
				close();
			}
		}
		catch(Exception exception)
		{
			// Any failure, such as a folder that cannot be listed, posts the access-denied
			// message; folderDepth changes only after a listing succeeds.
			exception.printStackTrace();
			Screen.postMessage(Strings.get("shGUIMsgAccessDenied"), 3000);
		}
	}

	
	public final void onCommand(Command3 command)
	{
		if(command.equals(closeCommand)) {
			// An IOException from closing is ignored so the chooser still returns.
			try {
				if(fileConnection != null)
					fileConnection.close();
			} catch(IOException e) {
			}
			close();
		}
	}
	
	protected abstract void onFileSelected(String dirPath);

	static void setFileConnection(FileChooser c, FileConnection fileConnection) {
		c.fileConnection = fileConnection;
	}

	static void showDirectoryFor(FileChooser c) throws IOException {
		c.showDirectory();
	}

	static int getFolderDepth(FileChooser c) {
		return c.folderDepth;
	}

	static void setFolderDepth(FileChooser c, int folderDepth) {
		c.folderDepth = folderDepth;
	}

	static String[] getEntries(FileChooser c) {
		return c.entries;
	}

	static int getEntryCount(FileChooser c) {
		return c.entryCount;
	}

	static void setEntryCount(FileChooser c, int entryCount) {
		c.entryCount = entryCount;
	}

	static void showEntriesFor(FileChooser c) {
		c.showEntries();
	}

}
