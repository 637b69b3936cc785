/*
 * Shows file transfers as progress bars in a tab. Each added transfer gets a bar whose maximum is
 * the file size. Stopping the focused bar asks for confirmation and cancels the transfer through
 * the connection, unless the transfer is already complete.
 */
package unnamed;

import shm.mobile.shMessengerPlatinum.Main;

public final class FileTransfersScreen extends ItemList implements CommandListener2 {
	private final Command3 hideCommand = new Command3(this, Strings.get("imCmdAvatarHide"));
	private final Command3 stopCommand = new Command3(this, Strings.get("fileTransfersCmdStop"));
	
	public FileTransfersScreen(BaseWidget parent) {
		super(parent, new ItemLayout());
		
		setTitle(Strings.get("fileTransfersTitle"));
		
		addCommand(hideCommand);
		
		setCommandListener(this);
	}
	
	public final ProgressBar addTransfer(String fileName, int fileSize) {
		ProgressBar progress = new ProgressBar(this, fileName + " (" + fileSize + " bytes)");
		progress.setMaxValue(fileSize);
		addItem(progress);
		progress.setDefaultCommand(stopCommand);
		return progress;
	}

	public final void onCommand(Command3 c) {
		if (c == hideCommand) {
			MainController.tabs.removeTab(this);
		} else if (c == stopCommand) {
			ProgressBar progress = (ProgressBar)getFocusedItem();
			
			// A bar at its maximum is finished, so it is removed without asking; only answer 0
			// cancels and removes it, and any other answer returns and keeps the bar.
			if (progress.getValue() != progress.getMaxValue()) {
				int result = new QuestionDialog().ask(Strings.get("fileTransfersStopConfirmation"));
				
				if (result != 0) {
					return;
				} else {
					Main.connection.cancelFile(progress);
				}
			}
			removeItem(progress);
		}
	}
}
