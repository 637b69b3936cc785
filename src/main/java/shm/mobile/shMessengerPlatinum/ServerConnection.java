package shm.mobile.shMessengerPlatinum;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import unnamed.ChatConnection;
import unnamed.MessengerConnection;
import unnamed.ProgressBar;
import unnamed.Transport;

public final class ServerConnection implements Networks {
    public boolean connected;
    private Main app;
    int mode;
    private Transport transport;
    private String error;

    public ServerConnection(int mode, int reserved) {
        this.app = Main.instance;
        this.mode = mode;
        if (mode == 0) {
            this.transport = new ChatConnection("relay.chatservice.example", 6652, this);
        }

        if (mode == 2) {
            this.transport = new ChatConnection("relay.chatservice.example", 443, this, Main.settings.get("proxyHost").toString(), Integer.parseInt(Main.settings.get("proxyPort").toString()));
        } else if (mode == 1) {
            this.transport = new MessengerConnection("gateway.chatservice.example", this, 0);
        }

        this.connected = true;
    }

    public final void setPollDelay(int value) {
        if (this.transport instanceof MessengerConnection) {
            ((MessengerConnection) this.transport).setTimeout(value);
        }

    }

    private void notifyWaiters() {
        synchronized (this) {
            this.notifyAll();
        }
    }

    private void awaitReply() {
        synchronized (this) {
            try {
                this.wait();
            } catch (Exception e) {
                ;
            }

        }
    }

    public final synchronized void handleLine(String line) {
        int network = 0;
        int separator;
        if (Character.isDigit(line.charAt(0))) {
            int prefixEnd = line.indexOf(0);
            network = Integer.parseInt(line.substring(0, prefixEnd));
            line = line.substring(prefixEnd + 1);
        }

        separator = line.indexOf(0);
        if (separator == -1) {
            return;
        }

        String command = line.substring(0, separator);
        String payload = line.substring(separator + 1);
        if (command.equals("AUTH")) {
            if (!payload.equals("0")) {
                this.connected = false;
                this.transport.close();
                this.error = payload;
            }

            this.notifyWaiters();
        } else if (command.equals("LOGIN")) {
            int result = Integer.parseInt(payload);
            switch (result) {
                case 0:
                default:
                    break;
                case 1:
                    this.error = new StringBuffer("You have entered invalid login information (").append(networkNames[network >> 4]).append(").").toString();
                    break;
                case 2:
                    this.error = new StringBuffer("Login timed out (").append(networkNames[network >> 4]).append(").").toString();
                    break;
                case 3:
                    Main.handleLoggedOut(network);
            }

            this.notifyWaiters();
        } else if (command.equals("MSG")) {
            String sender = payload.substring(0, payload.indexOf(0));
            payload = payload.substring(payload.indexOf(0) + 1);
            this.app.onMessage(network, sender, payload);
        } else if (command.equals("BUZZ")) {
            this.app.onBuzz(network, payload);
        } else if (command.equals("LIST") && Main.getAccount(network).signedIn) {
            command = payload.substring(0, payload.indexOf(0));
            payload = payload.substring(payload.indexOf(0) + 1);
            separator = Integer.parseInt(payload.substring(0, payload.indexOf(0)));
            this.app.onPresenceChanged(network, command, separator);
        } else if (command.equals("GROUP")) {
            Main.loadContacts(network, payload.substring(0, payload.indexOf(":")), payload.substring(payload.indexOf(":") + 1));
        } else if (command.equals("STATUS")) {
            Main.onStatusText(network, payload.substring(0, payload.indexOf(0)), payload.substring(payload.indexOf(0) + 1));
        } else if (command.equals("IMG_CH")) {
            Main.refreshAvatar(network, payload);
        } else if (command.equals("SPY")) {
            Main.onSpyAnswer(network, payload.substring(0, payload.indexOf(0)), payload.substring(payload.indexOf(0) + 1));
        } else if (command.equals("ADD_REQ")) {
            this.app.onAddRequest(network, payload.substring(0, payload.indexOf(0)), payload.substring(payload.indexOf(0) + 1));
        } else if (command.equals("ADD_RESP")) {
            int result = payload.charAt(0) - 48;
            payload = payload.substring(2);
            if (result == 0) {
                Main.onAddAccepted(network, payload.substring(0, payload.indexOf(":")), payload.substring(payload.indexOf(":") + 1, payload.length() - 2), payload.charAt(payload.length() - 1) - 48);
            } else {
                Main.onAddRejected(network, payload);
            }
        } else if (command.startsWith("ADMIN_MSG")) {
            Main.showNotice(payload);
        }

    }

    // Packet layout: network byte, zero-terminated contact name, then the image data.
    public final void handleImage(byte[] data) {
        try {
            byte position = 1;
            StringBuffer name = new StringBuffer();
            byte network = data[0];

            byte current;
            while ((current = data[position++]) != 0) {
                name.append((char) current);
            }

            Image image = Image.createImage(data, position, data.length - position);
            Main.onAvatar(network, name.toString(), image);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void disconnect() {
        Main.handleDisconnect(this.connected);
        this.connected = false;
    }

    public final synchronized String authenticate(String user, String password) {
        this.error = null;

        try {
            this.transport.sendEncrypted((new StringBuffer("AUTH")).append(Main.appVersion).append(" ").append(user).append(" ").append(password).toString());
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }

        this.awaitReply();
        if (this.error == null) {
            this.transport.send((new StringBuffer("PLATFORM\u0000")).append(Main.platformInfo).toString());
        }

        return this.error;
    }

    public final synchronized String login(int network, String user, String password, boolean invisible) {
        this.error = null;
        if (invisible) {
            this.transport.sendEncrypted((new StringBuffer(String.valueOf(network))).append('\u0000').append("LOGIN_INV").append('\u0000').append(user).append('\u0000').append(password).toString());
        } else {
            this.transport.sendEncrypted((new StringBuffer(String.valueOf(network))).append('\u0000').append("LOGIN").append('\u0000').append(user).append('\u0000').append(password).toString());
        }

        this.awaitReply();
        return this.error;
    }

    public final void logout(int network) {
        if (this.transport != null) {
            this.transport.send((new StringBuffer(String.valueOf(network))).append('\u0000').append("LOGOUT").toString());
        }

    }

    public final void close() {
        this.connected = false;
        if (this.transport != null) {
            this.transport.send("CLOSE");
            this.transport.close();
        }

    }

    public final void sendMessage(int network, String recipient, String text) {
        this.transport.send((new StringBuffer(String.valueOf(network))).append('\u0000').append("MSG").append('\u0000').append(recipient).append('\u0000').append(text).toString());
    }

    public final void sendBuzz(int network, String recipient) {
        this.transport.send((new StringBuffer(String.valueOf(network))).append('\u0000').append("BUZZ").append('\u0000').append(recipient).toString());
    }

    public final void sendStatus(String status, boolean away) {
        this.transport.send((new StringBuffer("STATUS\u0000")).append(status).append('\u0000').append(away ? "1" : "0").toString());
    }

    public final void requestStatus(int network, String contact) {
        this.transport.send((new StringBuffer(String.valueOf(network))).append('\u0000').append("STREQ").append('\u0000').append(contact).toString());
    }

    public final void sendAddRequest(int network, String contact, String group) {
        this.transport.send((new StringBuffer(String.valueOf(network))).append('\u0000').append("ADD_REQ").append('\u0000').append(contact).append(":").append(group).toString());
    }

    public final void sendGroupMessage(String text, String recipients) {
        this.transport.send((new StringBuffer("MSG_GRP\u0000")).append(recipients).append(":").append(text).toString());
    }

    public final void sendRemoveUser(int network, String contact, String group) {
        this.transport.send((new StringBuffer(String.valueOf(network))).append('\u0000').append("RM_USER").append('\u0000').append(contact).append(":").append(group).toString());
    }

    public final void sendSpy(int network, String contact) {
        this.transport.send((new StringBuffer(String.valueOf(network))).append('\u0000').append("SPY").append('\u0000').append(contact).toString());
    }

    public final void sendImage(int network, String contact, int width, int height) {
        this.transport.send((new StringBuffer(String.valueOf(network))).append('\u0000').append("IMG").append('\u0000').append(contact).append('\u0000').append("png").append('\u0000').append(width).append('\u0000').append(height).toString());
    }

    public final void sendBinary(byte[] data) {
        this.transport.sendBinary(data);

        for (int i = 0; i < Main.accounts.size(); ++i) {
            Buddy account;
            if ((account = (Buddy) Main.accounts.elementAt(i)).signedIn) {
                this.sendImage(account.id, account.name, 32, 32);
            }
        }

    }

    public final void sendAddResponse(int network, String contact, int answer) {
        this.transport.send((new StringBuffer(String.valueOf(network))).append('\u0000').append("ADD_RESP").append('\u0000').append(contact).append('\u0000').append(answer).toString());
    }

    public final void sendFile(ProgressBar progress, String recipient, String fileName, InputStream input, int length) throws IOException {
        this.transport.sendFile(progress, recipient, fileName, input, length);
    }

    public final void cancelFile(ProgressBar progress) {
        this.transport.cancelFile(progress);
    }
}
