package unnamed;

/**
 * Status screen row that opens the display image chooser when selected.
 */
final class DisplayImageChoice extends ActionItem {
	private final StatusScreen owner;

	DisplayImageChoice(StatusScreen owner, BaseWidget parent, String label) {
		super(parent, label);
		this.owner = owner;
	}

	protected final void onSelect() {
		StatusScreen.openDisplay(owner);
	}
}
