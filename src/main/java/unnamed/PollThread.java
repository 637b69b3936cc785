package unnamed;

import java.io.IOException;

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
		session.onMessage("DISC");
		session.setConnected(false);
		try {
			session.getOutput().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			session.getInput().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			httpConn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int elapsed = 0;
		while (session.isBusy()) {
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
			String msg = session.getInput().readUTF();
			if (msg.length() == 0) {
				return;
			}
			if (msg.equals("DISC")) {
				disconnected = true;
			} else if (msg.startsWith("SESSION")) {
				session.sessionId = msg.substring(msg.indexOf(":") + 1);
			}
			if (msg.startsWith("KEY")) {
				session.getEncoder().init(true, new OptionPair(false, new Option(msg.substring(msg.indexOf(" ") + 1)), Option.fromLong(65537L)));
				synchronized (session.lock) {
					session.lock.notifyAll();
				}
			} else if (msg.startsWith("BIN")) {
				int size = Integer.parseInt(msg.substring(msg.indexOf(" ") + 1));
				long contentLength = httpConn.getLength();
				if (size < 0 || (contentLength >= 0 && size > contentLength)) {
					throw new IOException("Invalid BIN block size: " + size);
				}
				byte[] buffer = new byte[size];
				session.getInput().readFully(buffer);
				if (session.getListener() != null) {
					session.getListener().onData(buffer);
				}
			} else if (session.getListener() != null && msg != null && session.isConnected()) {
				session.getListener().onMessage(msg);
			}
		}
	}

	/**
	 * Main poll loop: send buffered messages via POST, read response, repeat until disconnected.
	 * Network errors are retried while the retry counter (reset to 3 per request) is positive.
	 */
	public final void run() {
		try {
			while (session.isConnected() || session.getSendBuffer().size() > 0) {
				try {
					String conn = "http://" + session.getHost() + "/connection"
						+ (session.sessionId != null ? "/" + session.sessionId : "");
					httpConn = (HttpConnection) Connector.open(conn, Connector.READ_WRITE);
					httpConn.setRequestMethod(HttpConnection.POST);
					httpConn.setRequestProperty("Connection", "close");
					session.setOutput(httpConn.openDataOutputStream());
					synchronized (session.getSendBuffer()) {
						session.getSendStream().writeShort(0);
						try {
							session.getOutput().write(session.getSendBuffer().toByteArray());
						} catch (Exception e) {
							e.printStackTrace();
						}
						session.getSendBuffer().reset();
					}
					session.getOutput().close();
					session.setSequence(3);
					session.setBusy(true);
					session.setInput(httpConn.openDataInputStream());
					readMessages();
					session.getInput().close();
					httpConn.close();
					if (disconnected) {
						break;
					}
					if (session.isConnected()) {
						sleep(2000L);
						for (int i = 0; i < session.getTimeout() / 200 && session.isConnected(); i++) {
							sleep(200L);
						}
					} else if (session.getSendBuffer().size() == 0) {
						break;
					}
				} catch (Exception e) {
					if (session.getSequence() <= 0 || disconnected) {
						throw e;
					}
					try {
						sleep(2000 * (3 - session.getSequence() + 1));
					} catch (Exception e2) { /* ignored */ }
					session.setSequence(session.getSequence() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MainController.sendMessage(e.toString());
		}
		if (session.isBusy() && session.getListener() != null) {
			session.getListener().onReady();
		}
		session.setConnected(false);
		session.setBusy(false);
		synchronized (session.lock) {
			session.lock.notifyAll();
		}
	}
}
