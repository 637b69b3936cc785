package unnamed;

/**
 * PingThread sends periodic PING messages to keep a connection alive.
 * Ping intervals vary: 10s when the connection uses a proxy, 120s otherwise.
 */
final class PingThread extends Thread {
	private ChatConnection client;
	private boolean stopped;

	PingThread(ChatConnection client) {
		this.client = client;
		stopped = false;
	}

	/** Stop the ping thread and notify waiters. */
	public final void stopPing() {
		stopped = true;
		synchronized (this) {
			notifyAll();
		}
	}

	/**
	 * Ping loop: wait for interval, then call client.send("PING").
	 * Interval depends on ChatConnection.usesProxy.
	 */
	public final void run() {
		while (!stopped) {
			synchronized (this) {
				try {
					if (ChatConnection.usesProxy(client)) {
						wait(10000L);
					} else {
						wait(120000L);
					}
				} catch (Exception e) {
					/* ignore */
				}
			}
			if (!stopped) {
				client.send("PING");
			} else {
				return;
			}
		}
	}
}
