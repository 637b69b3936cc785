/*
 * Runs the HTTP polling loop for a MessengerConnection: each round opens a POST to the host's
 * /connection path (plus the session id once one has arrived), sends the queued send buffer as the
 * body, then reads UTF strings from the response until an empty one. readMessages routes KEY, BIN,
 * SESSION and DISC lines and hands the rest to the listener. All state (streams, connected and
 * polling flags, retry counter, lock) lives on the session. disconnect() relies on run() clearing
 * the polling flag at its end.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP polling thread.
 *
 * Sends queued data in POST bodies and reads UTF messages from the
 * response. Handles the KEY handshake, binary blocks, disconnection
 * and the SESSION id appended to later request URLs.
 */
final class PollThread extends Thread {
	private MessengerConnection session;
	private boolean disconnected;
	private HttpConnection httpConn;

	PollThread(MessengerConnection session) {
		this.session = session;
	}

	/**
	 * Disconnect: send DISC, close streams, give 10s grace period.
	 */
	final void disconnect() {
		session.send("DISC");
		MessengerConnection.setConnected(session, false);
		try {
			MessengerConnection.getOutput(session).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			MessengerConnection.getInput(session).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			httpConn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Waits in 100 ms steps for run() to clear the polling flag, giving up once more than
		// 10000 ms have passed.
		int elapsed = 0;
		while (MessengerConnection.isPolling(session)) {
			try {
				sleep(100L);
			} catch (Exception e) { /* swallow */ }
			elapsed += 100;
			if (elapsed > 10000) {
				return;
			}
		}
	}

	/**
	 * Read messages from the HTTP response.
	 * Handles KEY (RSA modulus, exponent 65537), BIN (binary block), SESSION (session ID).
	 */
	private void readMessages() throws IOException {
		while (true) {
			String msg = MessengerConnection.getInput(session).readUTF();
			// An empty string ends the current response; the outer loop then decides whether to
			// poll again.
			if (msg.length() == 0) {
				return;
			}
			if (msg.equals("DISC")) {
				// Reading continues after DISC until the empty string, and run() stops once this
				// response is finished.
				disconnected = true;
			} else if (msg.startsWith("SESSION")) {
				session.sessionId = msg.substring(msg.indexOf(":") + 1);
			}
			if (msg.startsWith("KEY")) {
				// The modulus is the text after the first space; waiters on session.lock are woken
				// so they can use the newly initialised cipher.
				MessengerConnection.getCipher(session).initialise(true, new RsaKey(false, new BigInteger(msg.substring(msg.indexOf(" ") + 1)), BigInteger.valueOf(65537L)));
				synchronized (session.lock) {
					session.lock.notifyAll();
				}
			} else if (msg.startsWith("BIN")) {
				int size = Integer.parseInt(msg.substring(msg.indexOf(" ") + 1));
				long contentLength = httpConn.getLength();
				// getLength returns -1 when the length is unknown, so the size is only checked
				// against the body length when that is known; a negative size is always rejected.
				if (size < 0 || (contentLength >= 0 && size > contentLength)) {
					throw new IOException("Invalid BIN block size: " + size);
				}
				byte[] buffer = new byte[size];
				MessengerConnection.getInput(session).readFully(buffer);
				if (MessengerConnection.getListener(session) != null) {
					MessengerConnection.getListener(session).handleImage(buffer);
				}
			} else if (MessengerConnection.getListener(session) != null && msg != null && MessengerConnection.isConnected(session)) {
				MessengerConnection.getListener(session).handleLine(msg);
			}
		}
	}

	/**
	 * Main poll loop: send buffered messages via POST, read response, repeat until disconnected.
	 * Network errors are retried while the retry counter (reset to 3 per request) is positive.
	 */
	public final void run() {
		try {
			// Polling continues while connected, or while queued data still has to be sent after
			// disconnecting.
			while (MessengerConnection.isConnected(session) || MessengerConnection.getSendBuffer(session).size() > 0) {
				try {
					String conn = "http://" + MessengerConnection.getHost(session) + "/connection"
						+ (session.sessionId != null ? "/" + session.sessionId : "");
					httpConn = (HttpConnection) Connector.open(conn, Connector.READ_WRITE);
					httpConn.setRequestMethod(HttpConnection.POST);
					httpConn.setRequestProperty("Connection", "close");
					MessengerConnection.setOutput(session, httpConn.openDataOutputStream());
					// The buffer lock keeps writers from adding data between the copy and the
					// reset, so nothing queued is lost or sent twice.
					synchronized (MessengerConnection.getSendBuffer(session)) {
						MessengerConnection.getSendStream(session).writeShort(0);
						try {
							MessengerConnection.getOutput(session).write(MessengerConnection.getSendBuffer(session).toByteArray());
						} catch (Exception e) {
							e.printStackTrace();
						}
						MessengerConnection.getSendBuffer(session).reset();
					}
					MessengerConnection.getOutput(session).close();
					// Retries are reset only after the request body was written, so the counter
					// counts consecutive failures.
					MessengerConnection.setRetriesLeft(session, 3);
					MessengerConnection.setPolling(session, true);
					MessengerConnection.setInput(session, httpConn.openDataInputStream());
					readMessages();
					MessengerConnection.getInput(session).close();
					httpConn.close();
					if (disconnected) {
						break;
					}
					if (MessengerConnection.isConnected(session)) {
						sleep(2000L);
						// With a timeout of 10000 the loop runs 50 steps, so the next poll starts
						// up to 12 s later, or sooner if the connection drops.
						for (int i = 0; i < MessengerConnection.getTimeout(session) / 200 && MessengerConnection.isConnected(session); i++) {
							sleep(200L);
						}
					} else if (MessengerConnection.getSendBuffer(session).size() == 0) {
						break;
					}
				} catch (Exception e) {
					try {
						MessengerConnection.getInput(session).close();
					} catch (Exception e2) { /* ignored */ }
					try {
						httpConn.close();
					} catch (Exception e2) { /* ignored */ }
					// Retry delay is 2000 * (4 - retriesLeft): 2 s, 4 s and 6 s for 3, 2 and 1
					// retries left; at 0 the exception ends the loop.
					if (MessengerConnection.getRetriesLeft(session) <= 0 || disconnected) {
						throw e;
					}
					try {
						sleep(2000 * (3 - MessengerConnection.getRetriesLeft(session) + 1));
					} catch (Exception e2) { /* ignored */ }
					MessengerConnection.setRetriesLeft(session, MessengerConnection.getRetriesLeft(session) - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MainController.showError(e.toString());
		}
		// The listener is told of the disconnect only if a request had reached the reading stage;
		// then the flags are cleared and lock waiters, including disconnect(), are released.
		if (MessengerConnection.isPolling(session) && MessengerConnection.getListener(session) != null) {
			MessengerConnection.getListener(session).disconnect();
		}
		MessengerConnection.setConnected(session, false);
		MessengerConnection.setPolling(session, false);
		synchronized (session.lock) {
			session.lock.notifyAll();
		}
	}
}
