/*
 * Runs a background thread that, once a second, moves each registered TextBubble one scroll step
 * and reverses its direction when a step reports no movement. register wakes the thread when it is
 * parked on an empty list.
 */
package unnamed;

import java.util.Vector;

final class BubbleScroller extends Thread {
	private Vector registered;

	BubbleScroller() {
		this.registered = new Vector();
	}

	final synchronized void register(TextBubble bubble) {
		System.out.println("Registered ");
		this.registered.addElement(bubble);
		this.notify();
	}

	final synchronized void unregister(TextBubble bubble) {
		System.out.println("Unregistered ");
		this.registered.removeElement(bubble);
	}

	public final void run() {
		while (true) {
			if (this.registered.size() == 0) {
				try {
					synchronized (this) {
						while (this.registered.size() == 0)
							this.wait();
					}
				} catch (Exception e) {
				}
			}

			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
			}

			for (int i = 0; i < this.registered.size(); ++i) {
				TextBubble msg = (TextBubble) this.registered.elementAt(i);
				// A scrollState of 1 scrolls toward the end and -1 toward the start, and a false
				// return flips the sign, so a bubble bounces between its two ends; any other value
				// is left alone.
				if (msg.scrollState == 1) {
					if (!msg.scrollToEnd()) {
						msg.scrollState = -msg.scrollState;
					}
				} else if (msg.scrollState == -1 && !msg.scrollToStart()) {
					msg.scrollState = -msg.scrollState;
				}
			}
		}
	}
}
