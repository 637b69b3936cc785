/*
 * Opens a file URL read-only and exposes its size and a data input stream; one connection stays
 * open across these calls until close.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Wraps a read-only file connection. The caller must call close when done.
 */
public final class FileHandle {
	private FileConnection connection;
	
	public FileHandle(String name) throws IOException {
		// Any other connection type makes the cast throw ClassCastException.
		connection = (FileConnection)Connector.open(name, Connector.READ);
	}
	
	public final long getSize() throws IOException {
		return connection.fileSize();
	}
	
	public final DataInputStream openInput() throws IOException {
		return connection.openDataInputStream();
	}
	
	public final void close() throws IOException {
		connection.close();
	}
}
