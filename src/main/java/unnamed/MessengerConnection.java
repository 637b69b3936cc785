/*
 * Client transport for the messenger server. The constructor starts a PollThread and blocks on
 * lock until that thread notifies it, then throws if the attempt cleared connected. send,
 * sendEncrypted and sendBinary only append UTF-framed records to an in-memory buffer, under that
 * buffer's monitor. The static accessors expose the buffer, streams, cipher, flags and retry count
 * to other classes in the package. sendFile streams a file over a separate HTTP POST, and
 * cancelFile closes that upload through a table keyed by progress bar.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import shm.mobile.shMessengerPlatinum.ServerConnection;

public final class MessengerConnection implements Transport {
   String sessionId;
   private DataInputStream input;
   private DataOutputStream output;
   private ServerConnection listener;
   private String host;
   private ByteArrayOutputStream sendBuffer;
   private DataOutputStream sendStream;
   private PollThread pollThread;
   private boolean connected;
   private int timeout;
   private int retriesLeft;
   private boolean polling;
   private Hashtable streams;
   public Object lock;
   private RsaCipher cipher;

   public MessengerConnection(String host, ServerConnection listener, int timeout) {
      this.sessionId = null;
      this.sendBuffer = new ByteArrayOutputStream();
      this.sendStream = new DataOutputStream(this.sendBuffer);
      this.connected = false;
      // Overwritten by the constructor argument below.
      this.timeout = 10000;
      this.streams = new Hashtable();
      this.lock = new Object();
      this.cipher = new RsaCipher();

      try {
         this.host = host;
         this.listener = listener;
         this.timeout = timeout;
         // Set true before the poll thread starts, which polls only while it is set; only a call
         // to setConnected, which always clears it, marks the attempt as failed.
         this.connected = true;
         this.pollThread = new PollThread(this);
         // wait until the poll thread reports the outcome of the connection attempt; it starts
         // while the lock is held, so its notify comes once the wait has let the lock go
         synchronized(this.lock) {
            this.pollThread.start();
            try {
               this.lock.wait();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         if (!this.connected) {
            throw new IOException("Connection failed.");
         }
      } catch (Throwable thrown) {
         // Rethrows the IOException, or anything else, unchecked, so the constructor need not
         // declare it.
         throw rethrowUnchecked(thrown);
      }
   }

   public final void send(String message) {
      // Writes are dropped silently once connected is false.
      if (this.connected) {
         synchronized(this.sendBuffer) {
            try {
               this.sendStream.writeUTF(message);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   public final void sendEncrypted(String message) {
      // The RSA cipher runs before the connected check, so it runs even when nothing is sent; the
      // bytes use the platform's default encoding.
      byte[] encrypted = this.cipher.process(message.getBytes(), 0, message.getBytes().length);
      if (this.connected) {
         synchronized(this.sendBuffer) {
            try {
               // Frame: a UTF header of ENC and the byte count, then the raw encrypted bytes, so a
               // reader knows how many bytes follow.
               this.sendStream.writeUTF("ENC " + encrypted.length);
               this.sendStream.write(encrypted);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   public final void sendBinary(byte[] data) {
      if (this.connected) {
         synchronized(this.sendBuffer) {
            try {
               // Same framing as sendEncrypted, with a BIN header and the data unencrypted.
               this.sendStream.writeUTF("BIN " + data.length);
               this.sendStream.write(data);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   public final void setTimeout(int timeout) {
      this.timeout = timeout;
   }

   public final void close() {
      // Only the poll thread is told to disconnect; connected is not changed here.
      this.pollThread.disconnect();
   }

   /**
    * POSTs the remaining bytes to /ftransfer/session/recipient/name/size on the host. The stream
    * is registered under progress, so cancelFile can close it.
    */
   public final void sendFile(ProgressBar progress, String recipient, String fileName, InputStream source, int remaining) {
      try {
         HttpConnection connection = (HttpConnection)Connector.open("http://" + this.host + "/ftransfer/" + this.sessionId + "/" + recipient + "/" + fileName + "/" + remaining, Connector.READ_WRITE);
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Connection", "close");
         OutputStream target = connection.openOutputStream();
         this.streams.put(progress, target);

         try {
            // a hundredth of the file per chunk, kept between 1 KiB and 16 KiB
            int chunkSize = remaining / 100;
            if (chunkSize < 1024) {
               chunkSize = 1024;
            } else if (chunkSize > 16384) {
               chunkSize = 16384;
            }

            // Example: remaining 500000 gives 5000-byte chunks, 50000 gives 500, raised to 1024,
            // and 5000000 gives 50000, cut to 16384.
            byte[] buffer = new byte[chunkSize];

            while(remaining > 0) {
               int read = source.read(buffer);
               target.write(buffer, 0, read);
               // Progress counts bytes sent, adding each chunk's count to the bar's value.
               progress.setValue(progress.getValue() + read);
               remaining -= read;

               try {
                  // The half-second pause after every chunk paces the upload; with 1024-byte
                  // chunks that limits it to about 2 KB per second.
                  Thread.sleep(500L);
               } catch (Exception e) {
               }
            }
            // the emulator's HTTP connection sends the POST body only when the response is asked for
            connection.getResponseCode();
         } finally {
            // Cleanup runs on success, failure and cancel alike: the table entry goes first, then
            // the request stream, the connection and the caller's source stream.
            this.streams.remove(progress);
            target.close();
            connection.close();
            source.close();
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   public final void cancelFile(ProgressBar progress) {
      try {
         ((OutputStream)this.streams.get(progress)).close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.streams.remove(progress);
   }

   static void setConnected(MessengerConnection connection, boolean value) {
      connection.connected = false;
   }

   static DataOutputStream getOutput(MessengerConnection connection) {
      return connection.output;
   }

   static DataInputStream getInput(MessengerConnection connection) {
      return connection.input;
   }

   static boolean isPolling(MessengerConnection connection) {
      return connection.polling;
   }

   static ByteArrayOutputStream getSendBuffer(MessengerConnection connection) {
      return connection.sendBuffer;
   }

   static DataOutputStream getSendStream(MessengerConnection connection) {
      return connection.sendStream;
   }

   static RsaCipher getCipher(MessengerConnection connection) {
      return connection.cipher;
   }

   static ServerConnection getListener(MessengerConnection connection) {
      return connection.listener;
   }

   static boolean isConnected(MessengerConnection connection) {
      return connection.connected;
   }

   static String getHost(MessengerConnection connection) {
      return connection.host;
   }

   static void setOutput(MessengerConnection connection, DataOutputStream output) {
      connection.output = output;
   }

   static void setRetriesLeft(MessengerConnection connection, int retriesLeft) {
      connection.retriesLeft = retriesLeft;
   }

   static void setPolling(MessengerConnection connection, boolean polling) {
      connection.polling = polling;
   }

   static void setInput(MessengerConnection connection, DataInputStream input) {
      connection.input = input;
   }

   static int getTimeout(MessengerConnection connection) {
      return connection.timeout;
   }

   static int getRetriesLeft(MessengerConnection connection) {
      return connection.retriesLeft;
   }

   /**
    * Same unchecked rethrow as the constructor uses.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
