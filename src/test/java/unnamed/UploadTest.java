package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The uploads of ChatConnection (direct and HTTPS) and MessengerConnection (HTTP gateway). */
public class UploadTest {
	/** A file of size bytes that notes each read's buffer length and the bar's value at that read. */
	static final class Source extends InputStream {
		final List<long[]> reads = new ArrayList<long[]>();
		final ProgressBar bar;
		long left;
		Runnable atSecondRead;

		Source(ProgressBar bar, long size) {
			this.bar = bar;
			left = size;
		}

		public int read() {
			throw new UnsupportedOperationException();
		}

		public int read(byte[] b) throws IOException {
			reads.add(new long[] {b.length, bar.getValue()});
			if (reads.size() == 2 && atSecondRead != null)
				atSecondRead.run();
			int n = (int) Math.min(b.length, left);
			left -= n;
			return n;
		}
	}

	/** An instance without its constructor (which connects and waits for the server), fields set as given. */
	static <T> T bare(Class<T> type, Object... fields) throws Exception {
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object o = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), type);
		for (int i = 0; i < fields.length; i += 2) {
			Field f = type.getDeclaredField((String) fields[i]);
			f.setAccessible(true);
			f.set(o, fields[i + 1]);
		}
		return type.cast(o);
	}

	/** Takes one upload on the direct port: header fields, then counts the bytes until the end. */
	static final class UploadPort extends Thread {
		final ServerSocket socket;
		String header;
		long received;

		UploadPort() throws IOException {
			socket = new ServerSocket(0);
			start();
		}

		public void run() {
			try (Socket s = socket.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				header = in.readUTF() + "|" + in.readUTF() + "|" + in.readUTF() + "|" + in.readUTF();
				for (int n; (n = in.read(new byte[65536])) > 0; )
					received += n;
			} catch (IOException e) {
			}
		}

		ChatConnection connection() throws Exception {
			return bare(ChatConnection.class, "host", "127.0.0.1", "port", socket.getLocalPort() - 1, "userName", "alice", "streams", new Hashtable());
		}
	}

	@Test
	public void chunksAreAHundredthOfTheFileWithinLimitsAndTheBarFollowsEachChunk() throws Exception {
		long[][] sizeAndChunk = {{5, 1024}, {500000, 5000}, {10000000, 65536}};
		for (long[] c : sizeAndChunk) {
			UploadPort port = new UploadPort();
			ProgressBar bar = new ProgressBar(Midp.root(), "f.bin");
			Source file = new Source(bar, c[0]);
			port.connection().onFileReceived(bar, "alice", "f.bin", file, (int) c[0]);
			port.join(10000);
			assertEquals("alice|alice|f.bin|" + c[0], port.header);
			assertEquals(c[0], port.received);
			assertEquals(c[0], bar.getValue());
			for (int i = 0; i < file.reads.size(); i++)
				assertEquals(c[0] + " bytes, read " + i, c[1] + " " + i * c[1], file.reads.get(i)[0] + " " + file.reads.get(i)[1]);
		}
		// the gateway's chunks: a hundredth within 1 KiB and 16 KiB (only the first chunk is taken)
		long[][] gateway = {{50000, 1024}, {500000, 5000}, {5000000, 16384}};
		try (ServerSocket http = new ServerSocket(0)) {
			for (long[] c : gateway) {
				ProgressBar bar = new ProgressBar(Midp.root(), "f.bin");
				final Source file = new Source(bar, c[0]);
				file.atSecondRead = new Runnable() {
					public void run() {
						throw new IllegalStateException("enough");
					}
				};
				try {
					bare(MessengerConnection.class, "host", "127.0.0.1:" + http.getLocalPort(), "sessionId", "s", "streams", new Hashtable())
							.onFileReceived(bar, "alice", "f.bin", file, (int) c[0]);
					fail();
				} catch (IllegalStateException e) {
				}
				assertEquals(c[1], file.reads.get(0)[0]);
				assertEquals(c[1], bar.getValue());
			}
		}
	}

	@Test
	public void stopClosesTheStreamOfAnUploadInFlight() throws Exception {
		UploadPort port = new UploadPort();
		final ChatConnection direct = port.connection();
		final ProgressBar bar = new ProgressBar(Midp.root(), "f.bin");
		Source file = new Source(bar, 4096);
		file.atSecondRead = new Runnable() {
			public void run() {
				direct.onContactUpdated(bar);
			}
		};
		try {
			direct.onFileReceived(bar, "alice", "f.bin", file, 4096);
			fail("the upload goes on after stop");
		} catch (Exception e) {
			assertTrue(e.toString(), e instanceof IOException);
		}
		port.join(10000);
		assertEquals(1024, port.received);
		assertTrue(((Hashtable) UploadTest.field(direct, "streams")).isEmpty());

		// the gateway: the POST carries only what was written before stop, the size in its path says more
		final long[] body = {-1};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/ftransfer/s/alice/f.bin/4096", x -> {
			body[0] = x.getRequestBody().readAllBytes().length;
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		http.start();
		try {
			final MessengerConnection gateway = bare(MessengerConnection.class, "host", "127.0.0.1:" + http.getAddress().getPort(), "sessionId", "s", "streams", new Hashtable());
			final ProgressBar gatewayBar = new ProgressBar(Midp.root(), "f.bin");
			file = new Source(gatewayBar, 4096);
			file.atSecondRead = new Runnable() {
				public void run() {
					gateway.onContactUpdated(gatewayBar);
				}
			};
			gateway.onFileReceived(gatewayBar, "alice", "f.bin", file, 4096);
			assertEquals(1024, body[0]);
			assertTrue(((Hashtable) UploadTest.field(gateway, "streams")).isEmpty());
		} finally {
			http.stop(0);
		}
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
