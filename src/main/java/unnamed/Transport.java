package unnamed;

import java.io.InputStream;

/**
 * The link to the relay: frames sent plain, encrypted or raw, and file uploads that report to a
 * progress bar and can be cancelled through it.
 */
public interface Transport
{
  void close();

  void send(String message);

  void sendEncrypted(String message);

  void sendBinary(byte[] data);

  void sendFile(ProgressBar progress, String recipient, String fileName, InputStream stream, int length);

  void cancelFile(ProgressBar progress);
}
