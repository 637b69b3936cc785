package unnamed;

/**
 * Shows a posted error message on its own thread, because the message box blocks for its delay.
 */
final class MessageTask extends Thread {
	private final String message;
	private final int delay;

	MessageTask(String message, int delay) {
		this.message = message;
		this.delay = delay;
	}

	/**
	 * A delay of 0 leaves the box up until the user dismisses it.
	 */
	public final void run() {
		new ErrorScreen().showMessage(message, delay);
	}
}
