package unnamed;

/**
 * File chooser for the display image: the chosen file is uploaded on its own thread.
 */
final class IconPicker extends FileChooser {
	IconPicker(StatusScreen owner, BaseWidget parent) {
		super(parent);
	}
	/**
	 * Uploads the selected file as the display image.
	 */
	protected final void onFileSelected(String path) {
		(new AvatarUploadThread(this, path)).start();
	}
}
