/*
 * Menu action that, when selected, shows a new ThemeListScreen on the shared canvas.
 */
package unnamed;

final class ShowScreenCommand extends ActionItem {

	ShowScreenCommand(SettingsScreen settings, BaseWidget target, String title) {
		super(target, title);
	}
	
	protected final void onSelect() {
		Widget.canvas.show(new ThemeListScreen(this, Widget.canvas));
	}
	
}
