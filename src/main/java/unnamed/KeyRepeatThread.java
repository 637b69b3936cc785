package unnamed;

/**
 * The first repeat comes after 100 ms, then each wait is 2 ms shorter, down to 70. A key cancelled
 * during the wait is not delivered.
 */
final class KeyRepeatThread extends Thread {
	private boolean scheduled;
	private int delay;
	private int elapsed;
	private int payload;
	private Screen screen;

	KeyRepeatThread(Screen screen) {
		this.screen = screen;
	}

	/**
	 * A call while a repeat is already scheduled is ignored.
	 */
	public final synchronized void schedule(int payload) {
		if (!this.scheduled) {
			this.scheduled = true;
			this.elapsed = 0;
			this.payload = payload;
			this.delay = 100;
			this.notify();
		}

	}

	public final synchronized void cancel() {
		this.scheduled = false;
	}

	public final void run() {
		try {
			while (true) {
				// repeat at a slowly shrinking interval, at most about 50 times; a key scheduled
				// while idle starts the loop again, so it too waits the first delay
				synchronized (this) {
					if (this.scheduled && this.elapsed <= 50) {
						this.wait(this.delay);
					} else {
						this.scheduled = false;
						this.wait();
						continue;
					}
				}

				if (this.scheduled) {
					this.screen.handleKey(this.payload);
				}

				if (this.delay > 70) {
					this.delay -= 2;
				}

				++this.elapsed;
			}
		} catch (Exception e) {
			return;
		}
	}
}
