package unnamed;

import java.io.InputStream;

/**
 * Receives transfer events; a received file arrives as a stream with its length.
 */
public abstract interface TransferListener
{
  public abstract void onReady();

  public abstract void onMessage(String message);

  public abstract void onError(String message);

  public abstract void onData(byte[] data);

  public abstract void onFileReceived(ProgressBar progress, String name, String type, InputStream stream, int length);

  public abstract void onContactUpdated(ProgressBar progress);
}
