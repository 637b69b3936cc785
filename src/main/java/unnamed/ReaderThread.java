/*
 * Reads UTF lines from a ChatConnection and dispatches them. KEY sets up the cipher, SESSION
 * stores a user name, BIN reads raw image bytes and anything else goes to the listener's
 * handleLine. When the loop ends, the listener is told to disconnect, the connection is marked not
 * running and waiters on its lock are woken.
 */
package unnamed;

import java.math.BigInteger;

final class ReaderThread extends Thread {
    private boolean stopped;
    private ChatConnection owner;

    ReaderThread(ChatConnection owner) {
        this.owner = owner;
        this.stopped = false;
    }

    public final void requestStop() {
        this.stopped = true;
    }

    public final void run() {
        String line = "";

        try {
            while (line != null && !this.stopped) {
                // readUTF blocks, so stopped is checked again afterwards, and a line that arrives
                // after requestStop is dropped.
                line = ChatConnection.getInput(this.owner).readUTF();
                if (this.stopped) {
                    break;
                }

                String modulus;
                if (line.startsWith("KEY")) {
                    modulus = line.substring(line.indexOf(" ") + 1);
                    // The modulus is the decimal text after the first space, paired with public
                    // exponent 65537.
                    ChatConnection.getCipher(this.owner).initialise(true, new RsaKey(false, new BigInteger(modulus), BigInteger.valueOf(65537L)));
                    // Wakes threads waiting on the connection's lock once the cipher is ready.
                    synchronized (ChatConnection.getLock(this.owner)) {
                        ChatConnection.getLock(this.owner).notifyAll();
                    }
                } else if (line.startsWith("SESSION")) {
                    ChatConnection.setUserName(this.owner, line.substring(line.indexOf(":") + 1));
                } else if (line.startsWith("BIN")) {
                    // The count follows the space, so "BIN 2048" reads 2048 bytes directly after
                    // the line, which keeps the stream aligned for the next readUTF.
                    byte[] data = new byte[Integer.parseInt(line.substring(line.indexOf(" ") + 1))];
                    ChatConnection.getInput(this.owner).readFully(data);
                    if (ChatConnection.getListener(this.owner) != null) {
                        ChatConnection.getListener(this.owner).handleImage(data);
                    }
                } else if (ChatConnection.getListener(this.owner) != null) {
                    ChatConnection.getListener(this.owner).handleLine(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a still-connected owner has its streams closed, so the closing happens once.
            if (ChatConnection.isConnected(this.owner)) {
                ChatConnection.setConnected(this.owner, false);
                ChatConnection.closeStreamsOf(this.owner);
            }
        }

        if (ChatConnection.getListener(this.owner) != null) {
            ChatConnection.getListener(this.owner).disconnect();
        }

        // Waiters are woken after running is cleared so they see the final state.
        ChatConnection.setRunning(this.owner, false);
        synchronized (ChatConnection.getLock(this.owner)) {
            ChatConnection.getLock(this.owner).notifyAll();
        }
    }
}
