/*
 * A file chooser whose selected file becomes the new theme.
 */
package unnamed;

final class ThemeListScreen extends FileChooser {
	ThemeListScreen(ShowScreenCommand showScreenCommand, BaseWidget parent) {
		super(parent);
	}
	protected final void onFileSelected(String fileName) {
		ThemeResources.changeTheme(fileName);
	}
}
