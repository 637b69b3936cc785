package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import emulator.Relay;

/** The uploads of ChatConnection (direct) and MessengerConnection (HTTP gateway) to the relay of stubs/. */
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

	/** A direct connection to the relay, signed in as alice (the relay takes uploads of signed-in users only). */
	static ChatConnection direct() throws Exception {
		Relay.up();
		Midp.root();
		ChatConnection direct = new ChatConnection("relay.chatservice.example", 6652, null);
		direct.sendEncrypted("AUTH1.0.0 alice wonderland");
		Field user = ChatConnection.class.getDeclaredField("userName");
		user.setAccessible(true);
		for (int i = 0; i < 150 && user.get(direct) == null; i++)
			Thread.sleep(100);
		return direct;
	}

	/** Uploads a file of size bytes until its second read: the first read's buffer and the bar after that chunk. */
	static String firstChunk(Transport connection, long size) throws Exception {
		ProgressBar bar = new ProgressBar(Midp.root(), "f.bin");
		Source file = new Source(bar, size);
		file.atSecondRead = () -> {
			throw new IllegalStateException("enough");
		};
		try {
			connection.sendFile(bar, "alice", "f.bin", file, (int) size);
		} catch (IllegalStateException e) {
		}
		return file.reads.get(0)[0] + " " + bar.getValue();
	}

	@Test
	public void chunksAreAHundredthOfTheFileWithinLimitsAndTheBarFollowsEachChunk() throws Exception {
		ChatConnection direct = direct();
		assertEquals("1024 5", firstChunk(direct, 5));
		assertEquals("5000 5000", firstChunk(direct, 500000));
		assertEquals("65536 65536", firstChunk(direct, 10000000));
		direct.close();
		MessengerConnection gateway = new MessengerConnection("gateway.chatservice.example", null, 0);
		assertEquals("1024 1024", firstChunk(gateway, 50000));
		assertEquals("5000 5000", firstChunk(gateway, 500000));
		assertEquals("16384 16384", firstChunk(gateway, 5000000));
		gateway.close();
	}

	@Test
	public void stopEndsTheDirectUploadInFlight() throws Exception {
		ChatConnection direct = direct();
		ProgressBar bar = new ProgressBar(Midp.root(), "f.bin");
		Source file = new Source(bar, 4096);
		file.atSecondRead = () -> direct.cancelFile(bar);
		try {
			direct.sendFile(bar, "alice", "f.bin", file, 4096);
			fail("the upload goes on after stop");
		} catch (Exception e) {
			assertTrue(e.toString(), e instanceof IOException);
		}
		direct.close();
	}
}
