package emulator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import relay.RelayServer;

/**
 * The stubs relay for the tests (started once per test JVM), and a client of it that speaks the
 * app's frames: the other side of a conversation.
 */
public final class Relay {
	private static RelayServer server;
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final List<String> frames = new ArrayList<String>();

	/** Starts the relay of stubs/ with its data file, unless it is up already. */
	public static synchronized void up() throws Exception {
		if (server == null)
			server = RelayServer.start(new File("stubs/relay/users.txt"));
	}

	/** Signs in as a service user: KEY, the RSA-sealed AUTH, and the answer. */
	public Relay(String user, String password) throws Exception {
		up();
		socket = new Socket("relay.chatservice.example", 6652);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		String key = in.readUTF();
		BigInteger modulus = new BigInteger(key.substring(4));
		byte[] sealed = new BigInteger(1, ("AUTH1.0.0 " + user + " " + password).getBytes("UTF-8")).modPow(BigInteger.valueOf(65537), modulus).toByteArray();
		if (sealed[0] == 0) // the sign byte toByteArray adds: the relay reads blocks of the modulus' length
			sealed = java.util.Arrays.copyOfRange(sealed, 1, sealed.length);
		synchronized (out) {
			out.writeUTF("ENC " + sealed.length);
			out.write(sealed);
		}
		Thread reader = new Thread() {
			public void run() {
				try {
					while (true) {
						String frame = in.readUTF();
						if (frame.startsWith("BIN "))
							in.readFully(new byte[Integer.parseInt(frame.substring(4))]);
						synchronized (frames) {
							frames.add(frame);
							frames.notifyAll();
						}
					}
				} catch (IOException closed) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		await("AUTH\0");
	}

	/** Sends one frame; '|' in it stands for NUL. */
	public Relay send(String frame) throws IOException {
		synchronized (out) {
			out.writeUTF(frame.replace('|', '\0'));
		}
		return this;
	}

	/** Waits for a received frame that starts with prefix ('|' for NUL) and returns it. */
	public String await(String prefix) throws InterruptedException {
		prefix = prefix.replace('|', '\0');
		long end = System.currentTimeMillis() + 15000;
		synchronized (frames) {
			while (System.currentTimeMillis() < end) {
				for (String f : frames)
					if (f.startsWith(prefix)) {
						frames.remove(f);
						return f.replace('\0', '|');
					}
				frames.wait(200);
			}
		}
		throw new AssertionError("no frame " + prefix + " in " + frames);
	}

	public void close() throws IOException {
		socket.close();
	}
}
