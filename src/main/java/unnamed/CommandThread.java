/*
 * Runs a command on its own thread through the parent widget's commandListener.
 */
package unnamed;

final class CommandThread extends Thread {
	private Widget parent;
	private final Command3 command;
	CommandThread(Widget parent, Command3 command) {
		this.parent=parent;
		this.command=command;
	}
	public final void run() {
		parent.commandListener.onCommand(command);
	}
}
