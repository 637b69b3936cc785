/*
 * Background thread that checks every five seconds whether more than a minute has passed since the
 * last resetIdleTimer call. If so, it calls resetHttpDelay on the main app and waits. The next
 * resetIdleTimer clears the timeout, calls applyHttpDelay and wakes the thread.
 */
package unnamed;

final class IdleWatcher extends Thread {
	private long lastActivity;
	private boolean timedOut;
	private Screen screen;

	IdleWatcher(Screen screen) {
		this.screen = screen;
		this.lastActivity = System.currentTimeMillis();
	}

	public final void resetIdleTimer() {
		this.lastActivity = System.currentTimeMillis();
		if (this.timedOut) {
			this.timedOut = false;
			if (Screen.getMainApp(this.screen) != null) {
				Screen.getMainApp(this.screen).applyHttpDelay();
			}

			try {
				synchronized (this) {
					this.notify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public final void run() {
		while (true) {
			try {
				Thread.sleep(5000L);
			} catch (Exception e) {
			}

			// The check is skipped while no main app is set, so the timeout cannot fire before
			// setMainApp.
			if (System.currentTimeMillis() - this.lastActivity > 60000L && Screen.getMainApp(this.screen) != null) {
				this.timedOut = true;
				Screen.getMainApp(this.screen).resetHttpDelay();

				synchronized (this) {
					try {
						while (this.timedOut) {
							this.wait();
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
