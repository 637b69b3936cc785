/*
 * Clears a transient message after a delay. It waits on itself until a message is showing, counts
 * down delay (2000 at first) in 200 ms sleeps, then clears the message flag and repaints.
 * requestStop cuts the current countdown short without clearing, and any exception restarts the
 * loop.
 */
package unnamed;

final class RepaintThread extends Thread {

	RepaintThread(Screen item) {
		canvas = item;
		delay = 2000;
	}

	public final synchronized void requestStop() {
		stopRequested = true;
	}

	public final void run() {
		do
			try {
				do {
					if (!Screen.isMessageShowing(canvas))
						try {
							synchronized (this) {
								while (!Screen.isMessageShowing(canvas))
									wait();
							}
						} catch (Exception exception) {
						}
					int i = delay;
					long j = System.currentTimeMillis();
					while (System.currentTimeMillis() - j < i) {
						try {
							Thread.sleep(200L);
						} catch (Exception exception1) {
						}
						if (stopRequested)
							break;
					}

					if (stopRequested)
						stopRequested = false;
					else {
						Screen.clearMessageFlag(canvas, false);
						canvas.requestRepaint();
					}
				} while (true);
			} catch (Exception exception2) {
				continue;
			}
		while (true);
	}

	private Screen canvas;
	int delay;
	private boolean stopRequested;
}
