/*
 * Runs the messenger MIDlet: startApp gathers platform details, loads stored settings, accounts
 * and labels, and opens the accounts screen, while destroyApp writes them back to Storage. The
 * handlers share static state: settings, the account list and the single ServerConnection. An
 * account id packs the network index above the low 4 bits and the account's position in the list
 * below them. connect must run before the login, image and transfer calls that use connection
 * directly. The on... methods react to presence changes, messages, buzzes, add requests and images
 * by updating contacts and chat screens and by raising sound, vibration and backlight alerts.
 */
package shm.mobile.shMessengerPlatinum;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

import unnamed.ChatScreen;
import unnamed.MainController;
import unnamed.ProgressBar;
import unnamed.Screen;
import unnamed.Storage;
import unnamed.Strings;
import unnamed.ThemeResources;

public final class Main extends MIDlet implements PlayerListener, Networks
{

    public Main()
    {
        soundName = "";
    }

    public final void startApp()
    {
        // instance is refreshed on every call, but the started flag makes a resume after pauseApp
        // skip the one-time setup below.
        instance = this;
        if(started)
            return;
        String s;
        if((s = getAppProperty("MIDlet-Version")) != null)
            appVersion = s;
        String s1 = System.getProperty("microedition.platform");
        // The device identifier is looked up under several vendor-specific property names in turn,
        // keeping the first non-null one.
        if((s = System.getProperty("phone.imei")) == null)
            s = System.getProperty("com.sonyericsson.imei");
        if(s == null)
            s = System.getProperty("com.siemens.IMEI");
        if(s == null)
            s = System.getProperty("com.nokia.mid.imei");
        if(s == null)
            s = System.getProperty("com.nokia.IMEI");
        if(s == null)
            s = System.getProperty("IMEI");
        if(s == null)
            s = System.getProperty("com.samsung.imei");
        if(s == null)
            s = System.getProperty("com.motorola.IMEI");
        // StringBuffer.append of a null String adds the text "null", so platformInfo ends in
        // "/null" when no identifier was found.
        platformInfo = (new StringBuffer()).append(s1).append("/").append(s).toString();
        fileApiSupported = System.getProperty("microedition.io.file.FileConnection.version") != null;
        snapshotSupported = System.getProperty("video.snapshot.encodings") != null;
        display = Display.getDisplay(this);
        // Settings must be loaded before changeTheme reads the "theme" key and before any handler
        // reads settings values.
        loadSettings();
        // The bundled English pack replaces stored labels when none were saved or their "version"
        // entry differs from appVersion, so labels saved by another build are not kept.
        if(unnamed.Strings.labels == null || unnamed.Strings.labels.get("version") == null || !unnamed.Strings.labels.get("version").equals(appVersion))
            try
            {
                unnamed.Strings.load(getClass().getResourceAsStream("/res/l10n/labels_EN.pak"));
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        MainController.init(display);
        MainController.changeTheme((String)settings.get("theme"));
        MainController.showAccounts();
        unnamed.Screen.getInstance().setMainApp(this);
        started = true;
    }

    public final void destroyApp(boolean flag)
    {
        // The connection is closed and cleared first; settings, accounts and labels are then
        // written to Storage under separate keys.
        if(connection != null)
        {
            unnamed.Screen.showMessage(unnamed.Strings.get("msgDisconnecting"));
            connection.close();
            connection = null;
        }
        unnamed.Screen.showMessage(unnamed.Strings.get("msgSavingSettings"));
        String s;
        // A null theme name removes the key, so the next startApp passes null to changeTheme.
        if((s = unnamed.ThemeResources.getCurrentThemeName()) == null)
            settings.remove("theme");
        else
            settings.put("theme", s);
        Storage.save("settings", settings);
        Hashtable hashtable = new Hashtable();
        // each account is stored as NUL-separated network, enabled flag, hidden flag, name and password
        for(int i = 0; i < accounts.size(); i++)
        {
            Buddy buddy = ((Buddy)accounts.elementAt(i));
            // Only the network part of id (id >> 4) is saved, and loadSettings rebuilds the low
            // bits from load order. Example: network 2, enabled, not hidden, name ann, password pw
            // is saved under key "0" as 2, 1, 0, ann and pw joined by NUL characters.
            hashtable.put((new StringBuffer()).append(i).toString(), (new StringBuffer()).append(buddy.id >> 4).append('\0').append(buddy.enabled ? '1' : '0').append('\0').append(buddy.hidden ? '1' : '0').append('\0').append(buddy.name).append('\0').append(buddy.password).toString());
        }

        Storage.save("accounts", hashtable);
        Storage.save("lang", unnamed.Strings.labels);
        unnamed.Screen.hideMessage();
        notifyDestroyed();
    }

    public final void pauseApp()
    {
        System.gc();
        notifyPaused();
    }

    public final synchronized void playSound(String s)
    {
        // soundPlaying blocks overlapping playback until playerUpdate reports end, error or close;
        // the "sound" value is non-null because loadSettings defaults it.
        if(soundPlaying || settings.get("sound").equals("false"))
            return;
        soundPlaying = true;
        try
        {
            // The player is rebuilt only when a different resource is asked for, so replaying the
            // same sound reuses it.
            if(!s.equals(soundName))
            {
                soundName = s;
                if(player != null)
                    player.close();
                player = Manager.createPlayer(getClass().getResourceAsStream(s), "audio/x-wav");
                player.addPlayerListener(this);
            }
            player.start();
        }
        catch(Exception exception)
        {
            // Clearing soundName forces the next call to build a fresh player instead of reusing
            // one that failed.
            soundName = "";
            soundPlaying = false;
        }
    }

    public final void playerUpdate(Player player1, String s, Object obj)
    {
        if(s.equals(PlayerListener.END_OF_MEDIA) || s.equals(PlayerListener.ERROR) || s.equals(PlayerListener.CLOSED))
            soundPlaying = false;
    }

    private void vibrate()
    {
        if(settings.get("vibration").equals("false"))
            return;
        // Vibration is limited to one 500 ms pulse per 10 seconds, so a burst of messages vibrates
        // once.
        if(System.currentTimeMillis() - lastVibrateTime > 10000L)
        {
            lastVibrateTime = System.currentTimeMillis();
            display.vibrate(500);
        }
    }

    private static void flashBacklight()
    {
        // Under the default "false" backlight setting nothing happens; otherwise the backlight
        // flashes for 5 seconds.
        if(settings.get("backlight").equals("false"))
        {
            return;
        } else
        {
            display.flashBacklight(5000);
            return;
        }
    }

    public final void applyHttpDelay()
    {
        if(connection != null)
        {
            // Restores the user's poll delay from settings, while resetHttpDelay sets a fixed
            // 30000.
            connection.setPollDelay(Integer.parseInt((String)settings.get("httpDelay")));
        }
    }

    public final void resetHttpDelay()
    {
        if(connection != null)
            connection.setPollDelay(30000);
    }

    public static Buddy getAccount(int i)
    {
        int k;
        Buddy buddy = null;
        // Linear search on the full id, network and position bits together; it returns null when
        // no account matches, including on an empty list.
        for(k = 0; k < accounts.size() && (buddy = (Buddy)accounts.elementAt(k)).id != i; k++);
        if(k == accounts.size())
            return null;
        else
            return buddy;
    }

    private void loadSettings()
    {
        unnamed.Strings.labels = Storage.load("lang");
        settings = Storage.load("settings");
        System.out.println(unnamed.Strings.labels);
        // Defaults fill only missing keys, so saved values win and later reads of these five keys
        // get a non-null string.
        if(settings.get("vibration") == null)
            settings.put("vibration", "true");
        if(settings.get("sound") == null)
            settings.put("sound", "true");
        if(settings.get("backlight") == null)
            settings.put("backlight", "false");
        if(settings.get("connType") == null)
            settings.put("connType", "0");
        if(settings.get("httpDelay") == null)
            settings.put("httpDelay", "10000");
        Hashtable hashtable = Storage.load("accounts");
        int i = 0;
        Object obj;
        // Keys "0", "1", ... are read in order until one is missing; because i is incremented
        // before the i < 16 test, at most keys "0" to "14" are loaded.
        while((obj = hashtable.get((new StringBuffer()).append(i++).toString())) != null && i < 16) 
        {
            String s = obj.toString();
            Buddy buddy = new Buddy();
            int j = s.indexOf('\0');
            // The stored network index is shifted left 4 and the list position fills the low bits;
            // network 2 loaded third gives 2 << 4 | 2 = 34.
            buddy.id = Integer.parseInt(s.substring(0, j)) << 4 | accounts.size();
            s = s.substring(j + 1);
            // The flags are single characters at offsets 0 and 2, so the name starts at offset 4
            // and runs to the next NUL, and the password takes the rest.
            buddy.enabled = s.charAt(0) == '1';
            buddy.hidden = s.charAt(2) == '1';
            j = (s = s.substring(4)).indexOf('\0');
            buddy.name = s.substring(0, j);
            buddy.password = s.substring(j + 1);
            accounts.addElement(buddy);
        }
    }

    public static boolean checkAccountActive(int i)
    {
        if(!getAccount(i).signedIn)
        {
            MainController.showError(unnamed.Strings.get("msgAccountInactive"));
            return false;
        } else
        {
            return true;
        }
    }

    public final void applyConnectionSettings(int i, int j)
    {
        // Both values are stored as decimal strings because loadSettings and connect parse them
        // back with Integer.parseInt.
        settings.put("connType", (new StringBuffer()).append(i).toString());
        settings.put("httpDelay", (new StringBuffer(String.valueOf(j))).toString());
        // A different connection mode needs a new session, so the live one is dropped; with the
        // same mode only the poll delay changes in place.
        if(connection != null)
            if(connection.mode != i)
                disconnect();
            else
                connection.setPollDelay(j);
    }

    public static boolean isConnected()
    {
        return connection != null;
    }

    public static void connect()
    {
        // A new ServerConnection is opened only when none exists or the current one is not
        // connected; a connected one is reused to sign in more accounts.
        if(connection == null || !connection.connected)
        {
            unnamed.Screen.showMessage(unnamed.Strings.get("msgConnecting"));
            try
            {
                connection = new ServerConnection(Integer.parseInt((String)settings.get("connType")), 0);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                unnamed.Screen.hideMessage();
                MainController.showError(exception.toString());
                return;
            }
            unnamed.Screen.showMessage(unnamed.Strings.get("msgAuthenticating"));
            String s;
            // authenticate returns an error text or null; on error the new connection is dropped
            // so the next connect starts over.
            if((s = connection.authenticate((String)settings.get("proxyUsername"), (String)settings.get("proxyPassword"))) != null)
            {
                connection = null;
                unnamed.Screen.hideMessage();
                MainController.showError(s);
                System.gc();
                return;
            }
        }
        // flag stays true only if every account tried in this pass signed in, and it also stays
        // true when nothing needed signing in.
        boolean flag = true;
        for(int i = 0; i < accounts.size(); i++)
        {
            Buddy buddy;
            // Disabled accounts and ones already signed in are skipped, so calling connect again
            // only signs in the rest.
            if((buddy = (Buddy)accounts.elementAt(i)).enabled && !buddy.signedIn)
            {
                unnamed.Screen.showMessage(unnamed.Strings.format("msgSigningIn", new String[] {
                    Networks.networkNames[buddy.id >> 4]
                }));
                String s1;
                if((s1 = connection.login(buddy.id, buddy.name, buddy.password, buddy.hidden)) != null)
                {
                    MainController.showError(s1);
                } else
                {
                    buddy.signedIn = true;
                    // Calls sendImage with the account's own name at 32x32; onAvatar sets the
                    // account avatar only for that name at width 32.
                    connection.sendImage(buddy.id, buddy.name, 32, 32);
                }
                flag &= buddy.signedIn;
            }
        }

        connection.setPollDelay(Integer.parseInt((String)settings.get("httpDelay")));
        MainController.contacts.updateLayout();
        // The contacts and main screens are shown only when every sign-in succeeded; after a
        // failure the error from the loop stays on screen.
        if(flag)
        {
            MainController.showContacts();
            MainController.showMain();
        }
        unnamed.Screen.hideMessage();
    }

    public static void disconnectAccount(int i)
    {
        // Logs out and clears contacts for one account only; the connection and other accounts
        // stay signed in.
        connection.logout(i);
        getAccount(i).signedIn = false;
        MainController.contacts.removeAccount(i);
    }

    public static void disconnect()
    {
        try
        {
            // connection itself is cleared by handleDisconnect, not here.
            if(connection == null)
                return;
            unnamed.Screen.showMessage(unnamed.Strings.get("msgDisconnecting"));
            connection.close();
            unnamed.Screen.hideMessage();
            return;
        }
        catch(Exception exception)
        {
            MainController.showError(exception.toString());
        }
        return;
    }

    public final void sendFile(IconListItem iconlistitem, String s, byte abyte0[])
    {
        // Wraps the bytes in a stream and passes the array length as the transfer size.
        transferFile(iconlistitem, s, new ByteArrayInputStream(abyte0), abyte0.length);
    }

    public static void transferFile(IconListItem iconlistitem, String s, InputStream inputstream, int i)
    {
        try
        {
            ProgressBar progressbar = MainController.transfersScreen.addTransfer(s, i);
            // Spaces become underscores, and that same name is used both for the upload and in the
            // link message sent to the contact, so the two match.
            StringBuffer stringbuffer = new StringBuffer(s);
            for(int j = 0; j < stringbuffer.length(); j++)
                if(stringbuffer.charAt(j) == ' ')
                    stringbuffer.setCharAt(j, '_');

            // The proxy user name from settings forms part of both the upload and the link path.
            String s1 = (String)settings.get("proxyUsername");
            MainController.showTransfers();
            // The link message is sent only after sendFile returns, so an exception from sendFile
            // skips it.
            connection.sendFile(progressbar, s1, stringbuffer.toString(), inputstream, i);
            connection.sendMessage(iconlistitem.id, iconlistitem.label, (new StringBuffer("http://fs.chatapp.example/fileTransfer/")).append(s1).append("/").append(stringbuffer.toString()).toString());
            return;
        }
        catch(InterruptedIOException interruptedioexception)
        {
            interruptedioexception.printStackTrace();
            return;
        }
        catch(Exception exception)
        {
            MainController.showError((new StringBuffer("Error: ")).append(exception.toString()).toString());
            return;
        }
    }

    public static void downloadLanguagePack(int i)
    {
        try
        {
            HttpConnection httpconnection;
            (httpconnection = (HttpConnection)Connector.open((new StringBuffer("http://www.chatapp.example/files/langPacks/v")).append(appVersion).append("/labels_").append(languages[i]).append(".pak").toString())).setRequestMethod("GET");
            // Any status other than 200 closes the connection and fails.
            if(httpconnection.getResponseCode() != HttpConnection.HTTP_OK)
            {
                httpconnection.close();
                throw new RuntimeException("Download failed.");
            }
            // The buffer is sized from the reported content length, and readFully fails if the
            // stream ends early.
            byte abyte0[] = new byte[(int)httpconnection.getLength()];
            DataInputStream datainputstream = httpconnection.openDataInputStream();
            datainputstream.readFully(abyte0);
            datainputstream.close();
            ByteArrayInputStream bytearrayinputstream;
            unnamed.Strings.load(bytearrayinputstream = new ByteArrayInputStream(abyte0));
            bytearrayinputstream.close();
            httpconnection.close();
        }
        catch(Throwable throwable)
        {
            // Any failure, checked or not, leaves through rethrow, so the caller sees the original
            // exception although none is declared.
            throw rethrow(throwable);
        }
    }

    public static void handleLoggedOut(int i)
    {
        getAccount(i).signedIn = false;
        MainController.showError(unnamed.Strings.format("mainLoggedOutErr", new String[] {
            getAccount(i).name
        }));
        MainController.contacts.removeAccount(i);
        (getAccount(i)).checkBox.setChecked(false);
        (getAccount(i)).enabled = false;
    }

    public static void handleDisconnect(boolean flag)
    {
        // Every account is marked signed out and connection is cleared, so the next connect builds
        // a new session; flag only decides whether the error is shown.
        for(int i = 0; i < accounts.size(); i++)
            ((Buddy)accounts.elementAt(i)).signedIn = false;

        MainController.contacts.clear();
        MainController.refreshContacts();
        connection = null;
        System.gc();
        unnamed.Screen.hideMessage();
        if(flag)
            MainController.showError(unnamed.Strings.get("mainDisconnectedErr"));
        MainController.showAccounts();
    }

    public static void loadContacts(int i, String s, String s1)
    {
        // The group is added first and each entry is filed under its returned index.
        int j = MainController.contacts.addGroup(s);
        // each entry: two NUL-terminated strings followed by a one-digit status and a NUL
        for(int k = 0; k < s1.length();)
        {
            String s2;
            k += (s2 = s1.substring(k, s1.indexOf('\0', k))).length() + 1;
            String s3;
            k += (s3 = s1.substring(k, s1.indexOf('\0', k))).length() + 1;
            // k advances by 2 past a one-digit status and its NUL. Example: bob, Bob and 3, each
            // followed by NUL, give s2 "bob" and k 4, then s3 "Bob" and k 8, then status 3 and k
            // 10.
            int l = Integer.parseInt(s1.substring(k, s1.indexOf('\0', k)));
            k += 2;
            MainController.contacts.addEntry(i, j, s2, s3, l, false);
        }

    }

    public final void onPresenceChanged(int i, String s, int j)
    {
        Buddy buddy;
        // The low 4 bits of i give the account's position in accounts; alerts are raised only for
        // signed-in accounts.
        if((buddy = (Buddy)accounts.elementAt(i & 0xf)).signedIn)
        {
            // Status 1 is treated as offline: leaving 1 plays the online sound and entering 1 the
            // offline one; the old status is read before setEntryStatus stores the new one at the
            // end.
            if(MainController.contacts.getEntryStatus(i, s) == 1 && j != 1)
            {
                playSound("/res/snd/online.wav");
                unnamed.Screen.showTimedMessage((new StringBuffer(String.valueOf(s))).append(" - online.").toString(), 2000);
            } else
            if(MainController.contacts.getEntryStatus(i, s) != 1 && j == 1)
            {
                playSound("/res/snd/offline.wav");
                unnamed.Screen.showTimedMessage((new StringBuffer(String.valueOf(s))).append(" - offline.").toString(), 2000);
            }
            ChatScreen chatscreen;
            if((chatscreen = MainController.findChat(i, s)) != null)
                if(j == 1)
                {
                    chatscreen.setStatus("Offline");
                    connection.sendSpy(i, s);
                } else
                {
                    connection.requestStatus(i, s);
                }
        }
        // The status is stored even when the account is not signed in, without any alerts.
        MainController.contacts.setEntryStatus(i, s, j);
    }

    public final void onMessage(int i, String s, String s1)
    {
        ChatScreen chatscreen = MainController.openChat(i, s);
        chatscreen.appendMessage(s1, 0, 0x101010);
        boolean flag = getAccount(i).signedIn;
        // Alerts fire only when the chat is not focused and the account is signed in; the message
        // is appended either way.
        if(!chatscreen.isFocused() && flag)
        {
            unnamed.Screen.showTimedMessage((new StringBuffer("Msg. from ")).append(s).toString(), 2000);
            vibrate();
            flashBacklight();
            playSound("/res/snd/message.wav");
        }
    }

    public final void onBuzz(int i, String s)
    {
        ChatScreen chatscreen = MainController.openChat(i, s);
        chatscreen.buzz(0);
        // Unlike onMessage, vibration and backlight run even for a focused chat; only the popup
        // checks focus and sign-in.
        vibrate();
        flashBacklight();
        boolean flag = ((Buddy)accounts.elementAt(i & 0xf)).signedIn;
        if(!chatscreen.isFocused() && flag)
            unnamed.Screen.showTimedMessage((new StringBuffer("BUZZ from ")).append(s).toString(), 2000);
    }

    /**
     * ask returns the user's answer, so the prompts run on their own thread and this callback
     * returns at once.
     */
    public final void onAddRequest(int i, String s, String s1)
    {
        (new AddRequestThread(this, s, s1, i)).start();
    }

    public static void onAddAccepted(int i, String s, String s1, int j)
    {
        // The new entry uses s1 for both name strings and j as its status.
        int k = MainController.contacts.indexOfGroup(s);
        MainController.contacts.addEntry(i, k, s1, s1, j, true);
    }

    public static void onAddRejected(int i, String s)
    {
        // The contact's entry is removed before the user is told of the rejection.
        IconListItem iconlistitem = MainController.contacts.findEntry(i, s);
        MainController.contacts.removeEntry(iconlistitem, true);
        MainController.showInfo((new StringBuffer(String.valueOf(s))).append(" has rejected your add request.").toString());
    }

    public static void onStatusText(int i, String s, String s1)
    {
        ChatScreen chatscreen;
        if((chatscreen = MainController.findChat(i, s)) != null)
            chatscreen.setStatus(s1);
    }

    public static void onSpyAnswer(int i, String s, String s1)
    {
        ChatScreen chatscreen;
        if((chatscreen = MainController.findChat(i, s)) != null)
            chatscreen.showSpyAnswer(s1);
    }

    public static void onAvatar(int i, String s, Image image)
    {
        // Only a 32-pixel-wide image of the account's own name becomes the account avatar; any
        // image for an open chat is shown there.
        if(s.equals((getAccount(i)).name) && image.getWidth() == 32)
            MainController.setAvatar(i, image);
        ChatScreen chatscreen;
        if((chatscreen = MainController.findChat(i, s)) != null)
            chatscreen.setAvatar(image);
    }

    public static void refreshAvatar(int i, String s)
    {
        ChatScreen chatscreen;
        if((chatscreen = MainController.findChat(i, s)) != null)
        {
            // The large size is 96x96 on screens at least 208 pixels tall and 64x64 otherwise, and
            // it is sent for only when the chat already has an avatar image.
            if(chatscreen.avatarImage != null)
                connection.sendImage(i, s, unnamed.Screen.getInstance().getHeight() >= 208 ? 96 : 64, unnamed.Screen.getInstance().getHeight() >= 208 ? 96 : 64);
            // The 32x32 call is made only when the "imAvatars" setting is "true".
            if(settings.get("imAvatars").equals("true"))
                connection.sendImage(i, s, 32, 32);
        }
    }

    public static void showNotice(String s)
    {
        MainController.showInfo(s);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    public static Main instance;
    private static Display display;
    /**
     * Null when there is no session; connect creates it and handleDisconnect clears it.
     */
    public static ServerConnection connection;
    public static boolean fileApiSupported = false;
    public static boolean snapshotSupported = false;
    public static String appVersion = "";
    public static String platformInfo = "";
    /**
     * All values are strings; loadSettings supplies defaults for vibration, sound, backlight,
     * connType and httpDelay.
     */
    public static Hashtable settings;
    /**
     * Buddy accounts in load order; each account's position is also stored in the low 4 bits of
     * its id.
     */
    public static Vector accounts = new Vector();
    private Player player;
    /**
     * Set while a sound plays so playSound skips overlapping calls; cleared by playerUpdate or a
     * failed start.
     */
    private boolean soundPlaying;
    private String soundName;
    private boolean started;
    /**
     * Time of the last vibration, used by the 10-second limit in vibrate.
     */
    private long lastVibrateTime;
    /**
     * Indexed by downloadLanguagePack to build the pack file name.
     */
    private static final String languages[] = {
        "EN", "RO"
    };

}
