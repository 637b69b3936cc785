package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ChatConnectionTest {
	private String request;

	/**
	 * A proxy for one connection: it answers the request head with reply, then, once the app's
	 * byte 0 opens the relay connection, sends the relay's KEY once and holds on until the app
	 * hangs up.
	 */
	private int proxy(String reply) throws IOException {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
				request = in.readLine();
				while (!in.readLine().isEmpty()) {
				}
				c.getOutputStream().write(reply.getBytes("ISO-8859-1"));
				if (in.read() == 0) {
					new DataOutputStream(c.getOutputStream()).writeUTF("KEY 3233");
					in.read();
				}
			} catch (Exception closed) {
			}
		}).start();
		return server.getLocalPort();
	}

	@Test(timeout = 10000) // a KEY notify lost before the constructor waits would hang it
	public void aProxyReplyOf200OpensTheTunnelToPort443() throws Exception {
		ChatConnection c = new ChatConnection("relay.chatservice.example", 6652, null, "127.0.0.1", proxy("HTTP/1.1 200 Connection established\r\n\r\n"));
		c.close();
		assertEquals("CONNECT relay.chatservice.example:443 HTTP/1.1", request);
	}

	@Test(expected = IOException.class)
	public void anyOtherProxyReplyFailsTheConnection() throws Exception {
		new ChatConnection("relay.chatservice.example", 443, null, "127.0.0.1", proxy("HTTP/1.1 407 Proxy Authentication Required\r\n\r\n"));
	}

	@Test(timeout = 10000)
	public void aDirectConnectionGoesToTheGivenPort() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept()) {
				request = "accepted";
				new DataOutputStream(c.getOutputStream()).writeUTF("KEY 3233");
				c.getInputStream().read();
			} catch (Exception closed) {
			}
		}).start();
		new ChatConnection("127.0.0.1", server.getLocalPort(), null).close();
		assertEquals("accepted", request);
	}
}
