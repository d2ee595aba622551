package stubs.study;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the study (CGM) server: the expert side spoken by com.welvono.consultant.logic.ClientWorker and the
 * device side spoken by com.welvono.network.cgm.server.ServerApi (4-byte LE ints, length-prefixed strings, the additive
 * byte cipher keyed by the account password). Main port P, items port P+1 (announced to experts; devices add 1).
 * Accounts: {@code <folder>/Servers/<any>/Experts/<id>/DATA.xml} and {@code <folder>/Profile/Devices/<id>/DATA.xml}.
 * Studies: those devices send (26 ECG, 23 Holter) and, at start, every file in {@code <folder>/studies}: {@code *.edf}
 * (an ECG, sent as a zip holding it) or {@code *.zip} (as is: ECG if it holds an .edf, BP if a .bpw, else Holter); a
 * name {@code <0-3>_<patient>.<ext>} gives the priority. Each open study is pushed as a call (6/17) to the connected
 * experts it is for; results (15/32) are kept for the device's 31/34. Binds 127.0.0.1 only.
 * Start: java ... stubs.study.StudyServer <port> <folder>
 */
public class StudyServer implements AutoCloseable {

    private static final Logger logger = LoggerFactory.getLogger(StudyServer.class);
    private static final Charset CP1251 = Charset.forName("windows-1251");
    // -3 client not found, -4 not authorized, -5 item not found (consultant.objects.Server)
    private static final int NOT_FOUND = -3, NOT_AUTHORIZED = -4, NO_ITEM = -5;
    // network.cgm.server.MeasurementStatus
    private static final int DISPATCHING = 1, DISPATCHED = 2, SENT = 3, PROCESSING = 4, COMPLETED = 5, ARRIVED = 6;

    static final class Account {
        String id, name = "", password = "", zone = "", description = "", phone = "";
        int role;
        boolean device;
        double online, offline;
    }

    static final class Study {
        int id, objectId, type, priority, status;
        String sender, target, expert, resultName;
        byte[] data, result;
        Date date = new Date();
        double statusTime = ole(date);
        final Set<String> removed = new HashSet<>();
    }

    private final Map<String, Account> accounts = new TreeMap<>();
    private final List<Study> studies = new ArrayList<>();
    private final Map<Integer, Map<String, String>> objects = new HashMap<>();
    private final Map<String, Integer> lastObject = new HashMap<>();
    private final Map<Integer, Study> calls = new HashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final ServerSocket main, items;
    private int ids, callIds;

    public StudyServer(int port, File folder) throws IOException {
        File[] servers = new File(folder, "Servers").listFiles();
        for (File server : servers == null ? new File[0] : servers)
            readAccounts(new File(server, "Experts"), false);
        readAccounts(new File(folder, "Profile/Devices"), true);
        File[] files = new File(folder, "studies").listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File f : files)
                addFileStudy(f);
        }
        main = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        items = new ServerSocket(port + 1, 50, InetAddress.getLoopbackAddress());
        accept(main, true);
        accept(items, false);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StudyServer s = new StudyServer(Integer.parseInt(args[0]), new File(args[1]));
        logger.info("Study server stand-in on 127.0.0.1:{} (items {}): {} accounts, {} studies", args[0],
                Integer.parseInt(args[0]) + 1, s.accounts.size(), s.studies.size());
        Thread.currentThread().join(); // the connection threads are daemons
    }

    @Override
    public void close() throws IOException {
        main.close();
        items.close();
        for (Socket s : sockets)
            s.close();
    }

    private void readAccounts(File dir, boolean device) {
        File[] dirs = dir.listFiles(File::isDirectory);
        for (File d : dirs == null ? new File[0] : dirs) {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new File(d, "DATA.xml")).getDocumentElement();
                Account a = new Account();
                a.id = d.getName();
                a.device = device;
                a.name = text(root, "Name");
                a.password = text(root, "Password");
                a.zone = text(root, "Zone");
                a.description = text(root, "TextDescription");
                a.phone = text(root, "PhoneNumber");
                a.role = text(root, "Role").isEmpty() ? 0 : Integer.parseInt(text(root, "Role"));
                accounts.put(a.id, a);
            } catch (Exception e) {
                logger.error("{}: {}", d, e.getMessage());
            }
        }
    }

    private void addFileStudy(File f) throws IOException {
        String name = f.getName().replaceFirst("\\.[^.]*$", "");
        int priority = 0;
        if (name.matches("[0-3]_.*")) {
            priority = name.charAt(0) - '0';
            name = name.substring(2);
        }
        byte[] data = Files.readAllBytes(f.toPath());
        int type = 0;
        if (f.getName().toLowerCase().endsWith(".edf")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(data);
            }
            data = bos.toByteArray();
        } else {
            type = 1;
            try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
                for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
                    String n = e.getName().toLowerCase();
                    type = n.endsWith(".edf") ? 0 : n.endsWith(".bpw") && type != 0 ? 2 : type;
                }
            }
        }
        Map<String, String> object = new LinkedHashMap<>();
        object.put("Name", name);
        objects.put(++ids, object);
        String sender = accounts.values().stream().filter(a -> a.device).map(a -> a.id).findFirst().orElse("studies");
        addStudy(type, sender, null, priority, data, ids);
    }

    private synchronized Study addStudy(int type, String sender, String target, int priority, byte[] data, int objectId) {
        Study s = new Study();
        s.id = ++ids;
        s.type = type;
        s.sender = sender;
        s.target = target;
        s.priority = priority;
        s.data = data;
        s.objectId = objectId;
        s.status = target == null ? DISPATCHING : DISPATCHED;
        studies.add(s);
        return s;
    }

    private void accept(ServerSocket ss, boolean isMain) {
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    sockets.add(s);
                    Thread c = new Thread(() -> serve(s, isMain), "study-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    if (!ss.isClosed())
                        logger.error(e.getMessage(), e);
                }
            }
        }, "study-accept");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s, boolean isMain) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            writeInt(out, 1);
            Account a = accounts.get(new String(readBytes(in, readInt(in)), CP1251));
            if (a == null) {
                writeInt(out, NOT_FOUND);
                return;
            }
            if (isMain && a.device)
                writeInt(out, 1);
            boolean hasSd = !a.name.isEmpty() && !a.password.isEmpty();
            byte[] sd = a.device || hasSd ? readBytes(in, readInt(in)) : new byte[0];
            if (!Arrays.equals(sd, hasSd ? cipher(a.password, a.name.getBytes(CP1251), 1) : new byte[0])) {
                writeInt(out, NOT_AUTHORIZED);
                return;
            }
            writeInt(out, 1);
            if (!isMain || !a.device) {
                if (readInt(in) != 3)
                    return;
                writeInt(out, 1);
            }
            if (isMain && !a.device) {
                writeInt(out, 0); // no database info
                writeInt(out, items.getLocalPort());
                expertSession(a, s, in, out);
            } else {
                for (int cmd; (cmd = readCommand(s, in)) != -1; ) {
                    if (!(a.device ? (isMain ? deviceMain(a, cmd, in, out) : deviceItems(a, cmd, in, out))
                            : expertItems(a, cmd, in, out)))
                        return;
                }
            }
        } catch (IOException e) {
            logger.debug("connection closed: {}", e.getMessage());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            sockets.remove(s);
        }
    }

    /** A command int, -1 at the end of the stream; SocketTimeoutException if none began within the socket's timeout. */
    private static int readCommand(Socket s, DataInputStream in) throws IOException {
        int b = in.read();
        if (b < 0)
            return -1;
        s.setSoTimeout(0); // the rest of the command without a time limit
        byte[] rest = readBytes(in, 3);
        return b | (rest[0] & 0xff) << 8 | (rest[1] & 0xff) << 16 | (rest[2] & 0xff) << 24;
    }

    // ---------------------------------------------------------------- expert, main port

    private void expertSession(Account a, Socket s, DataInputStream in, OutputStream out) throws IOException {
        Set<Study> pushed = new HashSet<>();
        a.online = ole(new Date());
        s.setSoTimeout(100);
        try {
            while (true) {
                int cmd;
                try {
                    cmd = readCommand(s, in);
                } catch (SocketTimeoutException e) {
                    push(a, pushed, out);
                    continue;
                }
                if (cmd == 19) { // MEASUREMENT_IS_ARRIVED
                    int callId = readInt(in);
                    synchronized (this) {
                        if (calls.get(callId) != null)
                            setStatus(calls.get(callId), ARRIVED, a.id);
                    }
                } else if (cmd == 7) { // finished: -5 redirect to data (expert id), else off this expert's list
                    int callId = readInt(in), code = readInt(in);
                    byte[] data = cipher(a.password, readBytes(in, readInt(in)), -1);
                    synchronized (this) {
                        Study st = calls.remove(callId);
                        if (st != null && code == -5) {
                            st.target = new String(data, StandardCharsets.US_ASCII);
                            setStatus(st, DISPATCHED, null);
                        } else if (st != null)
                            st.removed.add(a.id);
                    }
                } else
                    return; // 5 logout
                s.setSoTimeout(100);
            }
        } finally {
            a.offline = ole(new Date());
        }
    }

    private synchronized void push(Account a, Set<Study> pushed, OutputStream out) throws IOException {
        for (Study st : studies) {
            if (!open(st, a.id) || !pushed.add(st))
                continue;
            calls.put(++callIds, st);
            writeInt(out, st.type == 0 ? 6 : 17);
            writeInt(out, callIds);
            writeStr(out, a.password, st.sender.getBytes(CP1251));
            writeInt(out, st.objectId);
            writeInt(out, st.id);
            if (st.type != 0)
                writeInt(out, st.type);
            writeInt(out, 0); // process type: diagnosis
            writeInt(out, st.priority);
            setStatus(st, SENT, a.id);
        }
    }

    /** On the expert's call list: not completed, not taken off by it, for it or for anyone. */
    private static boolean open(Study st, String expertId) {
        return st.status != COMPLETED && !st.removed.contains(expertId)
                && (st.target == null || st.target.equals(expertId));
    }

    private static void setStatus(Study st, int status, String expert) {
        st.status = status;
        st.statusTime = ole(new Date());
        if (expert != null)
            st.expert = expert;
    }

    // ---------------------------------------------------------------- expert, items port

    private boolean expertItems(Account a, int cmd, DataInputStream in, OutputStream out) throws Exception {
        String pw = a.password;
        switch (cmd) {
            case 52: { // study list
                Element req = parse(cipher(pw, readBytes(in, readInt(in)), -1));
                if (!"Measurements.List".equals(text(req, "Type"))) {
                    writeInt(out, 0);
                    break;
                }
                StringBuilder x = new StringBuilder();
                int n = 0;
                synchronized (this) {
                    for (Study st : studies) {
                        if (!open(st, a.id))
                            continue;
                        Account sender = accounts.get(st.sender);
                        x.append("<Item").append(n).append("><ID>").append(st.id).append("</ID><Source>")
                                .append(esc(sender != null ? sender.name : st.sender)).append("</Source><Domains>")
                                .append(esc(sender != null ? sender.zone : "")).append("</Domains><Pacient_ID>")
                                .append(st.objectId).append("</Pacient_ID><HolterType>").append(st.type)
                                .append("</HolterType><FIO>").append(esc(patient(st))).append("</FIO></Item")
                                .append(n++).append('>');
                    }
                }
                writeStr(out, pw, ("<?xml version=\"1.0\" encoding=\"windows-1251\"?><ROOT><Count>" + n
                        + "</Count><Items>" + x + "</Items></ROOT>").getBytes(CP1251));
                break;
            }
            case 40: { // sender info
                Account s = accounts.get(new String(cipher(pw, readBytes(in, readInt(in)), -1), StandardCharsets.UTF_8));
                readInt(in);
                writeInt(out, 1);
                writeStr(out, pw, (s == null ? "" : s.name).getBytes(CP1251));
                writeStr(out, pw, (s == null ? "" : s.zone).getBytes(CP1251));
                writeStr(out, pw, (s == null ? "" : s.description).getBytes(CP1251));
                writeStr(out, pw, (s == null ? "" : s.phone).getBytes(CP1251));
                writeInt(out, s == null ? 0 : s.role);
                writeStr(out, pw, new byte[0]);
                break;
            }
            case 33: { // patient name and registration date
                Study st = study(readInt(in));
                if (st == null)
                    return reply(out, NO_ITEM);
                writeStr(out, pw, (patient(st) + "," + new SimpleDateFormat("ddMMyyHHmmss").format(st.date))
                        .getBytes(CP1251));
                break;
            }
            case 17: // ECG study bytes
            case 14: { // study bytes by "<object>/Measurements/<id>"
                Study st;
                if (cmd == 17) {
                    st = study(readInt(in));
                    readInt(in); // process type
                } else {
                    String[] path = new String(cipher(pw, readBytes(in, readInt(in)), -1)).split("/");
                    st = path.length == 3 && path[2].matches("\\d+") ? study(Integer.parseInt(path[2])) : null;
                    if (st != null && !path[0].equals(String.valueOf(st.objectId)))
                        st = null;
                }
                if (st == null)
                    return reply(out, NO_ITEM);
                if (cmd == 17)
                    writeInt(out, 1);
                writeStr(out, pw, st.data.clone());
                setStatus(st, PROCESSING, a.id);
                break;
            }
            case 15: // diagnosis text
            case 32: { // result zip
                Study st = study(readInt(in));
                byte[] result = cipher(pw, readBytes(in, readInt(in)), -1);
                String name = new String(cipher(pw, readBytes(in, readInt(in)), -1), CP1251);
                readBytes(in, readInt(in)); // signature
                if (st == null)
                    return reply(out, NO_ITEM);
                synchronized (this) {
                    st.result = result;
                    st.resultName = name;
                    setStatus(st, COMPLETED, a.id);
                }
                writeInt(out, 1);
                break;
            }
            case 19: { // billing check: the site user is the expert whose Name/Password were given
                Element req = parse(cipher(pw, readBytes(in, readInt(in)), -1));
                Account u = accounts.values().stream().filter(e -> !e.device && e.name.equals(text(req, "Number"))
                        && md5(e.password).equalsIgnoreCase(text(req, "Password"))).findFirst().orElse(null);
                if (u == null)
                    return reply(out, NOT_AUTHORIZED);
                String[] fio = u.name.split(" ", 3);
                String x = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><ROOT><site_users_id>"
                        + (new ArrayList<>(accounts.keySet()).indexOf(u.id) + 1) + "</site_users_id><active>1</active><Fam>"
                        + esc(fio[0]) + "</Fam><Name>" + esc(fio.length > 1 ? fio[1] : "") + "</Name><PName>"
                        + esc(fio.length > 2 ? fio[2] : "") + "</PName><SULogin>" + esc(u.name) + "</SULogin><SUPassword>"
                        + md5(u.password) + "</SUPassword></ROOT>";
                writeStr(out, u.password, x.getBytes(CP1251));
                break;
            }
            default:
                return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- device, main port

    private boolean deviceMain(Account d, int cmd, DataInputStream in, OutputStream out) throws Exception {
        String pw = d.password;
        switch (cmd) {
            case 10: { // new patient object from an XML of its fields
                Map<String, String> fields = fields(parse(cipher(pw, readBytes(in, readInt(in)), -1)));
                int id;
                synchronized (this) {
                    objects.put(id = ++ids, fields);
                    lastObject.put(d.id, id);
                }
                writeStr(out, pw, String.valueOf(id).getBytes(CP1251));
                break;
            }
            case 8: { // patient objects whose fields equal every field given
                Map<String, String> want = fields(parse(cipher(pw, readBytes(in, readInt(in)), -1)));
                StringBuilder x = new StringBuilder();
                int n = 0;
                synchronized (this) {
                    for (Map.Entry<Integer, Map<String, String>> o : new TreeMap<>(objects).entrySet()) {
                        if (!o.getValue().entrySet().containsAll(want.entrySet()))
                            continue;
                        if (n == 0)
                            lastObject.put(d.id, o.getKey());
                        x.append("<O").append(++n).append("><ID>").append(o.getKey()).append("</ID>");
                        for (String tag : new String[]{"Name", "BirthDate", "Gender", "Address"})
                            if (o.getValue().containsKey(tag))
                                x.append('<').append(tag).append('>').append(esc(o.getValue().get(tag))).append("</")
                                        .append(tag).append('>');
                        x.append("</O").append(n).append('>');
                    }
                }
                writeStr(out, pw, n == 0 ? new byte[0] : ("<?xml version=\"1.0\" encoding=\"windows-1251\"?><ROOT>" + x
                        + "</ROOT>").getBytes(CP1251));
                break;
            }
            case 26: // ECG study: whole flag, E(expert)|0, priority, lifetime, 1, E(data)
            case 23: { // Holter study: 1, expert (plain)|0, priority, -1, raw data
                readInt(in);
                byte[] expert = readBytes(in, readInt(in));
                String target = expert.length == 0 ? null
                        : new String(cmd == 26 ? cipher(pw, expert, -1) : expert, CP1251);
                int priority = readInt(in);
                readInt(in);
                if (cmd == 26)
                    readInt(in);
                byte[] data = readBytes(in, readInt(in));
                if (cmd == 26)
                    cipher(pw, data, -1);
                if (target != null && (!accounts.containsKey(target) || accounts.get(target).device))
                    return reply(out, NO_ITEM);
                Study st;
                synchronized (this) {
                    Integer object = lastObject.get(d.id);
                    if (object == null)
                        objects.put(object = ++ids, new LinkedHashMap<>());
                    st = addStudy(cmd == 26 ? 0 : 1, d.id, target, priority, data, object);
                }
                writeInt(out, 1);
                writeInt(out, st.id);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- device, items port

    private boolean deviceItems(Account d, int cmd, DataInputStream in, OutputStream out) throws Exception {
        String pw = d.password;
        switch (cmd) {
            case 37: { // expert states
                List<Account> experts = experts();
                writeInt(out, experts.size());
                for (Account e : experts) {
                    writeStr(out, pw, e.id.getBytes(CP1251));
                    writeStr(out, pw, e.name.getBytes(CP1251));
                    writeInt(out, e.role);
                    writeInt(out, online(e));
                    writeInt(out, 0); // stand-by
                    writeInt(out, 0); // work mode
                    writeDouble(out, e.online);
                    writeDouble(out, e.offline);
                    writeQueue(out, e);
                    writeStr(out, pw, new byte[0]);
                }
                break;
            }
            case 7: { // expert details for the ids given, ended by 0
                List<Account> asked = new ArrayList<>();
                for (int n; (n = readInt(in)) > 0; )
                    asked.add(accounts.get(new String(cipher(pw, readBytes(in, n), -1), CP1251)));
                writeInt(out, asked.size());
                for (Account e : asked) {
                    if (e == null || e.device) {
                        writeInt(out, NO_ITEM);
                        continue;
                    }
                    for (String v : new String[]{e.name, e.zone, e.description, e.phone})
                        writeStr(out, pw, v.getBytes(CP1251));
                }
                break;
            }
            case 28: { // a device's zone
                Account a = accounts.get(new String(cipher(pw, readBytes(in, readInt(in)), -1), CP1251));
                writeStr(out, pw, (a == null ? "" : a.zone).getBytes(CP1251));
                break;
            }
            case 9: { // one expert's state
                Account e = accounts.get(new String(cipher(pw, readBytes(in, readInt(in)), -1)));
                if (e == null || e.device)
                    return reply(out, NO_ITEM);
                writeInt(out, 1);
                writeStr(out, pw, e.id.getBytes(CP1251));
                writeInt(out, online(e));
                if (online(e) > 0)
                    writeStr(out, pw, new byte[0]);
                writeQueue(out, e);
                break;
            }
            case 31: { // results: count, then per id -> size + E(result)
                for (int n = readInt(in); n > 0; n--) {
                    Study st = study(readInt(in));
                    writeStr(out, pw, st == null || st.result == null ? new byte[0] : st.result.clone());
                }
                break;
            }
            case 34: { // state of a study
                Study st = study(readInt(in));
                if (st == null)
                    return reply(out, NO_ITEM);
                Account e = st.expert != null ? accounts.get(st.expert) : st.target != null ? accounts.get(st.target) : null;
                writeInt(out, 1);
                writeDouble(out, st.statusTime);
                writeInt(out, st.status);
                writeStr(out, pw, (e == null ? "" : e.id).getBytes(CP1251));
                writeStr(out, pw, (st.resultName != null ? st.resultName : e == null ? "" : e.name).getBytes(CP1251));
                writeStr(out, pw, (e == null ? "" : e.zone).getBytes(CP1251));
                break;
            }
            default:
                return false;
        }
        return true;
    }

    private synchronized List<Account> experts() {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values())
            if (!a.device)
                list.add(a);
        return list;
    }

    private static int online(Account e) {
        return e.online > e.offline ? 1 : 0;
    }

    /** Queue (open studies for the expert), to start (not yet opened), processed (completed by it). */
    private synchronized void writeQueue(OutputStream out, Account e) throws IOException {
        int queue = 0, toStart = 0, done = 0;
        for (Study st : studies) {
            if (open(st, e.id)) {
                queue++;
                toStart += st.status == PROCESSING ? 0 : 1;
            } else if (st.status == COMPLETED && e.id.equals(st.expert))
                done++;
        }
        writeInt(out, queue);
        writeInt(out, toStart);
        writeInt(out, done);
    }

    private synchronized Study study(int id) {
        return studies.stream().filter(s -> s.id == id).findFirst().orElse(null);
    }

    private synchronized String patient(Study st) {
        Map<String, String> o = objects.get(st.objectId);
        return o == null || o.get("Name") == null ? "" : o.get("Name");
    }

    // ---------------------------------------------------------------- wire and helpers

    private static boolean reply(OutputStream out, int code) throws IOException {
        writeInt(out, code);
        return true;
    }

    private static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static byte[] readBytes(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[Math.max(n, 0)];
        in.readFully(b);
        return b;
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array());
    }

    private static void writeDouble(OutputStream out, double v) throws IOException {
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(v).array());
    }

    /** int length + the bytes encrypted with pw (in place). */
    private static void writeStr(OutputStream out, String pw, byte[] plain) throws IOException {
        writeInt(out, plain.length);
        out.write(cipher(pw, plain, 1));
    }

    /** The additive cipher in place: sign 1 encrypts, -1 decrypts. */
    static byte[] cipher(String pw, byte[] d, int sign) {
        byte[] k = pw.getBytes(CP1251);
        if (k.length == 0 || d.length == 0)
            return d;
        if (k.length < d.length)
            for (int i = 0; i < d.length; i++)
                d[i] += sign * k[i % k.length];
        else
            for (int i = 0; i < k.length; i++)
                d[i % d.length] += sign * k[i];
        return d;
    }

    private static double ole(Date d) {
        return d.getTime() / 86400000.0 + 25569.0;
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(CP1251)))
                b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(new String(xml, CP1251)))).getDocumentElement();
    }

    private static String text(Element root, String tag) {
        Node n = root.getElementsByTagName(tag).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    /** The root's child elements as tag -> text. */
    private static Map<String, String> fields(Element root) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                m.put(n.getNodeName(), n.getTextContent().trim());
        return m;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
