/*
 * Stand-in for MicroEmulator 2.0.4's org.microemu.cldc.file.FileSystemConnectorImpl, the "file://"
 * connector that --impl org.microemu.cldc.file.FileSystem registers, put before the emulator's jars
 * on the classpath (run.sh; target/classes in the tests). The emulator's FileConnection ignores
 * setFileConnection, so no folder below a root could be opened: here each connection is the
 * emulator's own FileSystemFileConnection behind a FileConnection that, on setFileConnection(name),
 * reopens on the listed entry "name" of its directory or, for "..", on its parent (JSR-75).
 */
package org.microemu.cldc.file;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessControlContext;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplementationUnloadable;
import org.microemu.microedition.io.ConnectorAdapter;

public class FileSystemConnectorImpl extends ConnectorAdapter implements ImplementationUnloadable {
	private final String fsRoot;

	FileSystemConnectorImpl(String fsRoot) {
		this.fsRoot = fsRoot;
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		final FileConnection[] at = {new FileSystemFileConnection(fsRoot, name.substring(7), this)};
		InvocationHandler h = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				if (m.getName().equals("setFileConnection")) {
					at[0] = reopen(at[0], (String) args[0]);
					return null;
				}
				try {
					return m.invoke(at[0], args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		};
		return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
				new Class[] {FileConnection.class}, h);
	}

	/** The app's file chooser passes a folder it listed, or ".." below a root folder. */
	private FileConnection reopen(FileConnection c, String name) throws IOException {
		String url = name.equals("..") ? "file://" + c.getPath() : c.getURL() + name;
		FileConnection next = new FileSystemFileConnection(fsRoot, url.substring(7), this);
		c.close();
		return next;
	}

	// used by the emulator's FileSystemFileConnection
	static Object doPrivilegedIO(PrivilegedExceptionAction action, AccessControlContext acc) throws IOException {
		try {
			return java.security.AccessController.doPrivileged(action, acc);
		} catch (PrivilegedActionException e) {
			if (e.getCause() instanceof IOException)
				throw (IOException) e.getCause();
			throw new IOException(e.toString());
		}
	}

	void notifyMIDletDestroyed() {
	}

	void notifyClosed(FileSystemFileConnection c) {
	}

	public void unregisterImplementation() {
		FileSystem.unregisterImplementation(this);
	}
}
