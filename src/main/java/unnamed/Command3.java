/*
 * Holds a label, its owning widget and a lazily created list of sub-commands. getSubCommands
 * returns null until one is added.
 */
package unnamed;

import java.util.Vector;

public final class Command3 {
	private String label;
	private Widget owner;
	private Vector subCommands;
	public Command3(Widget owner, String label) {
		this.owner=owner;
		this.label=label;
	}
	public final String getLabel() {
		return label;
	}
	public final Widget getOwner() {
		return owner;
	}
	public final void addSubCommand(Command3 command) {
		if (subCommands==null) {
			subCommands=new Vector();
		}
		subCommands.addElement(command);
	}
	public final Vector getSubCommands() {
		return subCommands;
	}
}
