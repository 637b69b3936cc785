/*
 * Stand-in for the messenger relay, which cannot be had here, together with its HTTP gateway, the
 * file-upload port, the language-pack/file site and an HTTP CONNECT proxy. It does the relay's real
 * work for several users at once: service users, their network accounts and buddy groups come from
 * a plain data file (users.txt beside this file); who is online, statuses, pending add requests,
 * buddy lists and display images are kept in memory. The wire formats are the app's own
 * (ServerConnection, ChatConnection, ReaderThread, MessengerConnection, PollThread).
 *
 * Ports: 6652 relay, 6653 uploads, 443 tunnelled connections (first byte 0 relay, 1 upload), 80 HTTP
 * (gateway /connection and /ftransfer, /fileTransfer/<folder>/<name>, /files/langPacks/...) and the
 * CONNECT proxy on -Drelay.proxyPort (8080). Other properties: relay.files (uploaded files,
 * /tmp/relay-files), relay.langPacks (stubs/langPacks), relay.bind (listen address, loopback).
 * Host names come from -Djdk.net.hosts.file=stubs/hosts.
 *
 * Run: java -Djdk.net.hosts.file=stubs/hosts stubs/relay/RelayServer.java [data file]
 * Console on stdin: "msg <text>" broadcasts ADMIN_MSG, "drop <user>" ends that user's sessions.
 */
package relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class RelayServer {
    /** Network keywords of the data file, in the order of Networks.networkNames (network = id >> 4). */
    static final String[] NETWORKS = {"yahoo", "msn", "gtalk"};
    static final int RELAY_PORT = 6652, UPLOAD_PORT = 6653, TUNNEL_PORT = 443, HTTP_PORT = 80;
    static final long GATEWAY_IDLE_MS = 180000;

    /** One network account: its buddy groups and, while signed in, the session and the id the app uses for it. */
    static final class Account {
        final int net;
        final String name, password;
        final Map<String, Set<String>> groups = new LinkedHashMap<>();
        final Map<String, String> requests = new LinkedHashMap<>(); // asker -> group, unanswered
        final List<String[]> offline = new ArrayList<>();           // {from, text} kept for the next login
        Session session;
        int id;
        boolean invisible;
        BufferedImage image;

        Account(int net, String name, String password) {
            this.net = net; this.name = name; this.password = password;
        }

        boolean has(String buddy) {
            for (Set<String> g : groups.values()) if (g.contains(buddy)) return true;
            return false;
        }
    }

    /** A relay connection (socket) or a gateway session (frames queued until the next poll). */
    final class Session {
        final Socket socket;
        final String gid;
        final ByteArrayOutputStream queue;
        final DataOutputStream out;
        final Map<Integer, Account> logged = new LinkedHashMap<>();
        String user, statusText = "";
        boolean away;
        volatile boolean closed;
        volatile long lastPoll = System.currentTimeMillis();

        Session(Socket socket) throws IOException {
            this.socket = socket; gid = null; queue = null;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        Session(String gid) {
            socket = null; this.gid = gid; queue = new ByteArrayOutputStream();
            out = new DataOutputStream(queue);
        }

        void send(String frame) { send(frame, null); }

        synchronized void send(String frame, byte[] data) {
            if (closed) return;
            try {
                out.writeUTF(frame);
                if (data != null) out.write(data);
                out.flush();
            } catch (IOException e) {
                close(socket); // the reader thread then ends the session
            }
        }

        /** The gateway reply: queued frames, DISC once the session has ended, then the empty frame. */
        synchronized byte[] take() throws IOException {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            queue.writeTo(reply);
            queue.reset();
            DataOutputStream d = new DataOutputStream(reply);
            if (closed) d.writeUTF("DISC");
            d.writeUTF("");
            return reply.toByteArray();
        }

        public String toString() {
            return (user != null ? user : "?") + (gid != null ? "@gw:" + gid : "@" + socket.getPort());
        }
    }

    interface Handler { void handle(Socket s) throws Exception; }

    final Map<String, String> users = new LinkedHashMap<>();      // service user -> password
    final Map<String, Account> accounts = new LinkedHashMap<>();  // "net/name" -> account
    final Set<Session> sessions = new LinkedHashSet<>();
    final Map<String, Session> gateway = new HashMap<>();
    final Set<Closeable> open = ConcurrentHashMap.newKeySet();
    final File filesDir, packsDir;
    final InetAddress bind;
    final BigInteger modulus, privateExponent;
    final Random random = new java.security.SecureRandom();
    HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool();
    volatile boolean stopped;

    RelayServer(File dataFile) throws Exception {
        load(dataFile);
        filesDir = new File(System.getProperty("relay.files", "/tmp/relay-files"));
        packsDir = new File(System.getProperty("relay.langPacks",
                new File(dataFile.getAbsoluteFile().getParentFile().getParentFile(), "langPacks").getPath()));
        String b = System.getProperty("relay.bind");
        bind = b == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(b);
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4));
        RSAPrivateKey key = (RSAPrivateKey) gen.generateKeyPair().getPrivate();
        modulus = key.getModulus();
        privateExponent = key.getPrivateExponent();
    }

    /** Binds every port and returns once all listeners are up. */
    public static RelayServer start(File dataFile) throws Exception {
        System.setProperty("java.awt.headless", "true");
        final RelayServer r = new RelayServer(dataFile);
        try {
            r.listen(RELAY_PORT, r::relay);
            r.listen(UPLOAD_PORT, r::upload);
            r.listen(TUNNEL_PORT, s -> {
                int kind = s.getInputStream().read();
                if (kind == 0) r.relay(s);
                else if (kind == 1) r.upload(s);
            });
            r.listen(Integer.getInteger("relay.proxyPort", 8080), r::proxy);
            r.http = HttpServer.create(new InetSocketAddress(r.bind, HTTP_PORT), 50);
            r.http.createContext("/", r::http);
            r.http.setExecutor(r.pool);
            r.http.start();
        } catch (Exception e) {
            r.stop();
            throw e;
        }
        spawn(() -> { // ends gateway sessions that stopped polling
            while (!r.stopped) {
                try { Thread.sleep(5000); } catch (InterruptedException e) { return; }
                for (Session s : r.snapshot())
                    if (s.gid != null && System.currentTimeMillis() - s.lastPoll > GATEWAY_IDLE_MS) r.end(s);
            }
        }, true);
        log("relay up: " + r.users.size() + " users, " + r.accounts.size() + " accounts, files in " + r.filesDir);
        return r;
    }

    /** Closes all listeners and sessions. */
    public void stop() {
        stopped = true;
        if (http != null) http.stop(0);
        pool.shutdownNow();
        for (Session s : snapshot()) end(s);
        for (Closeable c : open) close(c);
    }

    public static void main(String[] args) throws Exception {
        RelayServer r = start(new File(args.length > 0 ? args[0] : "stubs/relay/users.txt"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
            if (line.startsWith("msg ")) r.broadcast(arg);
            else if (line.startsWith("drop ")) r.drop(arg);
            else if (!line.isEmpty()) System.out.println("commands: msg <text> | drop <user>");
        }
        // End of standard input only ends the console; the listeners keep the server running.
    }

    // ---- data file ----

    /** Lines "user <name> <password>", then that user's accounts "<network> <name> <password> <group>=<buddy>,<buddy> ...". */
    void load(File f) throws IOException {
        String owner = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.replaceAll("#.*", "").trim();
                if (line.isEmpty()) continue;
                String[] t = line.split("\\s+");
                int net = Arrays.asList(NETWORKS).indexOf(t[0].toLowerCase());
                if (t[0].equals("user") && t.length == 3) {
                    users.put(owner = t[1], t[2]);
                } else if (net >= 0 && t.length >= 3 && owner != null) {
                    Account a = new Account(net, t[1], t[2]);
                    for (int i = 3; i < t.length; i++) {
                        String[] g = t[i].split("=", 2);
                        Set<String> buddies = new LinkedHashSet<>();
                        if (g.length == 2 && !g[1].isEmpty()) buddies.addAll(Arrays.asList(g[1].split(",")));
                        a.groups.put(g[0], buddies);
                    }
                    accounts.put(net + "/" + a.name, a);
                } else {
                    throw new IOException(f + ": bad line: " + line);
                }
            }
        }
    }

    // ---- relay frames (TCP, tunnel and gateway alike) ----

    void relay(Socket sock) throws IOException {
        Session s = new Session(sock);
        synchronized (this) { sessions.add(s); }
        try {
            s.send("KEY " + modulus);
            DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            while (!s.closed) frame(s, in, in.readUTF());
        } catch (IOException e) {
            // connection closed
        } finally {
            end(s);
        }
    }

    /** Reads the bytes an ENC or BIN header announces, outside the state lock, then handles the frame. */
    void frame(Session s, DataInputStream in, String f) throws IOException {
        if (f.startsWith("ENC ") || f.startsWith("BIN ")) {
            int n = Integer.parseInt(f.substring(4).trim());
            if (n < 0 || n > (8 << 20)) throw new IOException("bad length " + n);
            byte[] data = new byte[n];
            in.readFully(data);
            if (f.startsWith("BIN ")) {
                log(s + " > BIN " + n);
                command(s, "BIN", data);
                return;
            }
            f = decrypt(data);
            int secret = Math.max(f.lastIndexOf(' '), f.lastIndexOf('\0')); // the password is last
            log(s + " > ENC " + n + ": " + brief(secret > 0 ? f.substring(0, secret) + " ***" : f));
        } else {
            log(s + " > " + brief(f));
        }
        try {
            command(s, f, null);
        } catch (RuntimeException e) {
            log(s + " bad frame: " + e);
        }
    }

    /** The app seals each frame in one RSA block. */
    String decrypt(byte[] data) {
        byte[] m = new BigInteger(1, data).modPow(privateExponent, modulus).toByteArray();
        int skip = m.length > 1 && m[0] == 0 ? 1 : 0;
        return new String(m, skip, m.length - skip, StandardCharsets.UTF_8);
    }

    synchronized void command(Session s, String f, byte[] bin) {
        if (s.closed) return;
        int id = -1;
        if (!f.isEmpty() && Character.isDigit(f.charAt(0)) && f.indexOf('\0') > 0) {
            id = Integer.parseInt(f.substring(0, f.indexOf('\0')));
            f = f.substring(f.indexOf('\0') + 1);
        }
        String[] p = f.split("\0", -1);
        String cmd = p[0];
        p = Arrays.copyOfRange(p, 1, p.length);
        if (cmd.equals("PING") || cmd.equals("PLATFORM")) return;
        if (cmd.equals("CLOSE") || cmd.equals("DISC")) { end(s); return; }
        if (cmd.startsWith("AUTH") && s.user == null) { auth(s, f); return; }
        if (s.user == null) { log(s + " not signed in, ignored: " + cmd); return; }
        Account me = id >= 0 ? s.logged.get(id) : null;
        switch (cmd) {
            case "LOGIN": case "LOGIN_INV": login(s, id, p, cmd.equals("LOGIN_INV")); return;
            case "STATUS": // the busy flag, or a preset token other than AVAILABLE, shows as away
                s.statusText = p[0];
                s.away = p.length > 1 && p[1].equals("1") || Arrays.asList("BUSY", "STEPPEDOUT", "BRB", "NOTATDESK", "ONPHONE").contains(p[0]);
                for (Account a : s.logged.values()) { a.invisible = false; tellWatchers(a); } // a status ends LOGIN_INV
                return;
            case "MSG_GRP": {
                int colon = p[0].indexOf(':');
                String group = p[0].substring(0, colon), text = f.substring(f.indexOf('\0') + 1 + colon + 1);
                for (Account a : s.logged.values())
                    for (String b : a.groups.getOrDefault(group, Collections.<String>emptySet())) {
                        Account to = account(a.net, b);
                        if (to != null && to.session != null) to.session.send(join(to.id, "MSG", a.name, text));
                    }
                return;
            }
            case "BIN": setImage(s, bin); return;
        }
        if (me == null) { log(s + " account " + id + " not signed in, ignored: " + cmd); return; }
        Account other = p.length > 0 ? account(me.net, p[0]) : null;
        switch (cmd) {
            case "LOGOUT":
                detach(me);
                tellWatchers(me);
                break;
            case "MSG": case "BUZZ":
                String text = cmd.equals("MSG") ? f.substring(f.indexOf('\0', 4) + 1) : null;
                if (other != null && other.session != null)
                    other.session.send(text == null ? join(other.id, cmd, me.name) : join(other.id, cmd, me.name, text));
                else if (other != null && text != null) other.offline.add(new String[] {me.name, text});
                else log("no one to take " + cmd + " for " + p[0]);
                break;
            case "STREQ":
                s.send(join(id, "STATUS", p[0], status(other) != 1 ? other.session.statusText : ""));
                break;
            case "SPY":
                s.send(join(id, "SPY", p[0], other != null && other.session != null ? "online" : "offline"));
                break;
            case "ADD_REQ": addRequest(me, p[0], p.length > 1 ? p[1] : ""); break; // a message may follow (other clients)
            case "ADD_RESP": addResponse(me, p[0], p.length > 1 && p[1].equals("0")); break;
            case "RM_USER": {
                int colon = p[0].lastIndexOf(':');
                String name = p[0].substring(0, colon), group = p[0].substring(colon + 1);
                for (Map.Entry<String, Set<String>> g : me.groups.entrySet())
                    if (!me.groups.containsKey(group) || g.getKey().equals(group)) g.getValue().remove(name);
                break;
            }
            case "IMG": sendImage(s, id, me.net, p); break;
            default: log(s + " unknown command " + cmd);
        }
    }

    void auth(Session s, String f) {
        String[] t = f.split(" ", 3); // AUTH<version> <user> <password>
        if (t.length == 3 && t[2].equals(users.get(t[1]))) {
            s.user = t[1];
            if (s.socket != null) s.send("SESSION:" + t[1]); // the gateway keeps its session id instead
            s.send(join("AUTH", 0));
        } else {
            s.send(join("AUTH", "Invalid user name or password."));
            end(s);
        }
    }

    void login(Session s, int id, String[] p, boolean invisible) {
        Account a = p.length >= 2 ? account(id >> 4, p[0]) : null;
        if (a == null || !a.password.equals(p[1])) { s.send(join(id, "LOGIN", 1)); return; }
        if (a.session != null && (a.session != s || a.id != id)) {
            Session old = a.session;
            int oldId = a.id;
            detach(a);
            old.send(join(oldId, "LOGIN", 3)); // signed in elsewhere
        }
        Account previous = s.logged.get(id);
        if (previous != null && previous != a) { detach(previous); tellWatchers(previous); }
        a.session = s; a.id = id; a.invisible = invisible;
        s.logged.put(id, a);
        // The groups go before the LOGIN answer: the app labels its groups with their counts once
        // the sign-in returns. Each buddy is name, display name (the row's text), status.
        for (Map.Entry<String, Set<String>> g : a.groups.entrySet()) {
            StringBuilder list = new StringBuilder(g.getKey()).append(':');
            for (String b : g.getValue())
                list.append(b).append('\0').append(b).append('\0').append(status(account(a.net, b))).append('\0');
            s.send(join(id, "GROUP", list));
        }
        s.send(join(id, "LOGIN", 0));
        for (String from : a.requests.keySet()) s.send(join(id, "ADD_REQ", from, ""));
        for (String[] m : a.offline) s.send(join(id, "MSG", m[0], m[1]));
        a.offline.clear();
        tellWatchers(a);
    }

    void addRequest(Account me, String arg, String message) {
        int colon = arg.lastIndexOf(':');
        String name = colon < 0 ? arg : arg.substring(0, colon), group = colon < 0 ? "Buddies" : arg.substring(colon + 1);
        Account to = account(me.net, name);
        if (to == null || to == me) { me.session.send(join(me.id, "ADD_RESP", "1:" + name)); return; }
        to.requests.put(me.name, group);
        if (to.session != null) to.session.send(join(to.id, "ADD_REQ", me.name, message));
    }

    void addResponse(Account me, String from, boolean accept) {
        String group = me.requests.remove(from);
        Account asker = account(me.net, from);
        if (group == null || asker == null) { log("no add request from " + from + " to " + me.name); return; }
        if (accept) {
            for (Set<String> g : asker.groups.values()) g.remove(me.name);
            asker.groups.computeIfAbsent(group, k -> new LinkedHashSet<>()).add(me.name);
        }
        if (asker.session != null)
            asker.session.send(join(asker.id, "ADD_RESP", accept ? "0:" + group + ":" + me.name + ":" + status(me) : "1:" + me.name));
    }

    void setImage(Session s, byte[] data) {
        BufferedImage img = null;
        try { img = ImageIO.read(new ByteArrayInputStream(data)); } catch (IOException e) { /* not an image */ }
        if (img == null) { log(s + " sent a display image that is not a picture"); return; }
        for (Account a : s.logged.values()) {
            a.image = img;
            for (Account w : watchers(a)) w.session.send(join(w.id, "IMG_CH", a.name));
        }
    }

    /** Answers BIN: [id][name]\0[PNG of w x h] from the display image the account set; nothing when it set none. */
    void sendImage(Session s, int id, int net, String[] p) {
        Account a = account(net, p[0]);
        if (a == null || a.image == null) return;
        try {
            int w = Math.max(1, Math.min(512, Integer.parseInt(p[2]))), h = Math.max(1, Math.min(512, Integer.parseInt(p[3])));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(a.image, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(id);
            b.write(p[0].getBytes(StandardCharsets.UTF_8));
            b.write(0);
            ImageIO.write(img, "png", b);
            s.send("BIN " + b.size(), b.toByteArray());
        } catch (Exception e) {
            log(s + " IMG failed: " + e);
        }
    }

    /** 0 online, 1 offline (also invisible), 2 away. */
    static int status(Account a) {
        if (a == null || a.session == null || a.invisible || a.session.statusText.equals("INVISIBLE")) return 1;
        return a.session.away ? 2 : 0;
    }

    List<Account> watchers(Account a) {
        List<Account> list = new ArrayList<>();
        for (Account w : accounts.values())
            if (w.session != null && w.net == a.net && w != a && w.has(a.name)) list.add(w);
        return list;
    }

    void tellWatchers(Account a) {
        for (Account w : watchers(a)) w.session.send(join(w.id, "LIST", a.name, status(a), ""));
    }

    void detach(Account a) {
        a.session.logged.remove(a.id);
        a.session = null;
        a.invisible = false;
    }

    Account account(int net, String name) { return accounts.get(net + "/" + name); }

    /** Ends a session: its accounts go offline, a socket is closed, a gateway session answers DISC from now on. */
    synchronized void end(Session s) {
        if (s.closed) return;
        for (Account a : new ArrayList<>(s.logged.values())) { detach(a); tellWatchers(a); }
        s.closed = true;
        sessions.remove(s);
        if (s.gid != null) gateway.remove(s.gid);
        close(s.socket);
        log(s + " ended");
    }

    synchronized List<Session> snapshot() { return new ArrayList<>(sessions); }

    synchronized void broadcast(String text) {
        for (Session s : sessions) if (s.user != null) s.send(join("ADMIN_MSG", text));
    }

    synchronized void drop(String user) {
        for (Session s : snapshot()) if (user.equals(s.user)) end(s);
    }

    // ---- uploads ----

    void upload(Socket sock) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
        String sender = in.readUTF(), folder = in.readUTF(), name = in.readUTF();
        store(sender, folder, name, Long.parseLong(in.readUTF().trim()), in);
    }

    /** Stores an upload of a signed-in service user into their own folder. */
    boolean store(String user, String folder, String name, long size, InputStream in) throws IOException {
        boolean signedIn = false;
        for (Session s : snapshot()) signedIn |= user.equals(s.user);
        if (!signedIn || !user.equals(folder) || !safe(folder) || !safe(name)) {
            log("upload refused: " + user + " -> " + folder + "/" + name);
            return false;
        }
        File dir = new File(filesDir, folder), file = new File(dir, name);
        dir.mkdirs();
        long left = size;
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[16384];
            for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n) out.write(buf, 0, n);
        }
        if (left > 0) { file.delete(); log("upload cut short: " + folder + "/" + name); return false; }
        log("stored " + file + " (" + size + " bytes)");
        return true;
    }

    static boolean safe(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    // ---- HTTP: gateway, file links, language packs ----

    void http(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
            String[] seg = path.substring(1).split("/", -1);
            if (!seg[0].equals("connection")) log("http " + method + " " + path); // polls log their frames
            if (method.equals("POST") && seg[0].equals("connection") && seg.length <= 2) {
                reply(x, 200, poll(seg.length == 2 ? seg[1] : null, new DataInputStream(x.getRequestBody())));
            } else if (method.equals("POST") && seg[0].equals("ftransfer") && seg.length == 5) {
                Session s;
                synchronized (this) { s = gateway.get(seg[1]); }
                boolean ok = s != null && s.user != null && store(s.user, seg[2], seg[3], Long.parseLong(seg[4]), x.getRequestBody());
                reply(x, ok ? 200 : 403, new byte[0]);
            } else if (method.equals("GET") && seg[0].equals("fileTransfer") && seg.length == 3 && safe(seg[1]) && safe(seg[2])) {
                serve(x, new File(new File(filesDir, seg[1]), seg[2]));
            } else if (method.equals("GET") && path.matches("/files/langPacks/v[\\w.-]+/labels_[A-Z]{2}\\.pak")) {
                serve(x, new File(new File(packsDir, seg[2]), seg[3]));
            } else {
                reply(x, 404, new byte[0]);
            }
        } catch (Exception e) {
            log("http failed: " + e);
            reply(x, 400, new byte[0]);
        } finally {
            x.close();
        }
    }

    /** One gateway poll: a new session gets KEY and SESSION; the body's frames are handled; the reply is what is queued. */
    byte[] poll(String sid, DataInputStream in) throws IOException {
        Session s;
        synchronized (this) {
            if (sid == null) {
                s = new Session(new BigInteger(64, random).toString(36));
                sessions.add(s);
                gateway.put(s.gid, s);
                s.send("KEY " + modulus);
                s.send("SESSION:" + s.gid);
            } else if ((s = gateway.get(sid)) == null) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(b);
                d.writeUTF("DISC");
                d.writeUTF("");
                return b.toByteArray();
            }
        }
        s.lastPoll = System.currentTimeMillis();
        try {
            for (String f; !s.closed && !(f = in.readUTF()).isEmpty(); ) frame(s, in, f);
        } catch (EOFException e) {
            // body without the closing empty frame
        }
        return s.take();
    }

    void serve(HttpExchange x, File f) throws IOException {
        if (!f.isFile()) { reply(x, 404, new byte[0]); return; }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        x.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        x.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
        try (InputStream in = new FileInputStream(f); OutputStream out = x.getResponseBody()) { copy(in, out); }
    }

    static void reply(HttpExchange x, int code, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", "application/octet-stream");
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
    }

    // ---- CONNECT proxy ----

    void proxy(final Socket c) throws Exception {
        InputStream in = c.getInputStream();
        StringBuilder head = new StringBuilder();
        for (int b; !head.toString().endsWith("\r\n\r\n") && !head.toString().endsWith("\n\n"); head.append((char) b))
            if ((b = in.read()) < 0) return;
        String[] req = head.toString().split("\\s+");
        log("proxy " + req[0] + " " + req[1]);
        OutputStream out = c.getOutputStream();
        int colon = req[1].lastIndexOf(':'); // the app only asks CONNECT host:port
        final Socket t;
        try {
            t = new Socket(req[1].substring(0, colon), Integer.parseInt(req[1].substring(colon + 1)));
        } catch (Exception e) {
            out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        open.add(t);
        try {
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Thread up = spawn(() -> {
                try { copy(in, t.getOutputStream()); t.shutdownOutput(); } catch (IOException e) { close(t); close(c); }
            }, false);
            copy(t.getInputStream(), out);
            c.shutdownOutput();
            up.join();
        } finally {
            close(t);
            open.remove(t);
        }
    }

    // ---- plumbing ----

    void listen(int port, final Handler h) throws IOException {
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(bind, port), 50);
        open.add(ss);
        spawn(() -> {
            while (!stopped) {
                final Socket c;
                try { c = ss.accept(); } catch (IOException e) { break; }
                open.add(c);
                spawn(() -> {
                    try { h.handle(c); } catch (Exception e) { if (!stopped) log("port " + port + ": " + e); }
                    finally { close(c); open.remove(c); }
                }, false);
            }
        }, false);
    }

    static Thread spawn(Runnable r, boolean daemon) {
        Thread t = new Thread(r);
        t.setDaemon(daemon);
        t.start();
        return t;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) { out.write(buf, 0, n); out.flush(); }
    }

    static void close(Closeable c) {
        try { if (c != null) c.close(); } catch (IOException e) { /* already closed */ }
    }

    /** Joins the parts with NUL, the app's field separator. */
    static String join(Object... parts) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.length; i++) b.append(i > 0 ? "\0" : "").append(parts[i]);
        return b.toString();
    }

    static String brief(String f) {
        f = f.replace('\0', '|');
        return f.length() > 120 ? f.substring(0, 120) + "..." : f;
    }

    static void log(String s) { System.err.println("[relay] " + s); }
}
