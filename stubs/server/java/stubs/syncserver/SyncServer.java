// Stand-in for the company's synchronisation server, which can't be had: a small working server
// written for this project that speaks the protocol of the program's own sync process
// (ru.pelraro.android.optimum.sync.process.SyncProcess) over TCP on 127.0.0.1 and a given port.
// It serves licences, agents and table data from a plain data file (syncserver-data.txt beside
// this source folder, made up for it) and keeps what the devices send: registrations, documents,
// clients and every other upload (in memory; also as files when given a journal folder).
//
// Start beside the program:  java stubs.syncserver.SyncServer <port> [data file] [journal folder]
// and point the program's server-address setting at 127.0.0.1:<port>. Tests start it in-process:
// new SyncServer(ServerData.load(file)).start(port) ... stop().
//
// Exchange: every request is {int command, int mobID, int length} and the packet; every reply is
// {int responseId, int mobID, int count, int updateMode, int bytes} and the body (Wire).
package stubs.syncserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class SyncServer implements AutoCloseable {

    // Command codes (the device's SyncCommand).
    static final int ORDER_SEND = 1;
    static final int CLIENT_SEND = 8;
    static final int REGISTRATION = 111;
    static final int SESSION_CLOSE_REQUEST = 114;
    static final int SESSION_OPEN = 115;
    static final int AGENTS = 116;
    static final int AGENTS_SV = 134;
    static final int DATA_RECEIVING_CONFIRM = 122;
    static final int DATA_REWRITE = 124;
    static final int DATA_RECEIVING_REQUEST = 125;
    static final int GET_BLOB_PARAMS = 126;
    static final int GET_BLOB = 127;
    static final int LICENSES = 128;
    static final int SESSION_AUTHENTICATION = 129;
    static final int PDASEANS_INIT = 130;
    static final int PROVIDE_ACCESS_CODE = 131;
    static final int CHECKCODE_CHECK = 132;
    static final int CHECKCODE_SET = 133;
    static final int UPDATE_FILES = 229;
    static final int ANDROID = 244;
    static final int LICENSE_RECEIVE = 240;
    // Replies.
    static final int OK_WITH_ROWS = 991;
    static final int SERVER_PARAMS_OK = 996;
    static final int MOBILEID_RECEIVE = 997;
    static final int SESSION_CLOSE = 999;
    static final int OK = 1000;
    static final int ERROR_MOBILEID = 1002;
    static final int ERROR_INITIALIZATION = 1004;
    static final int ERROR_NO_LICENSE = 1016;
    static final int ERROR_CODE = 1019;
    static final int ERROR_INCORRECT_PASSWORD = 1035;
    static final int ERROR_INCORRECT_ACCESSCODE = 1037;
    static final int PROTOCOL_ERROR = 1208;
    static final int SEANS_ERROR = 1209;

    private final ServerData data;
    private final Path journal;
    private final AtomicInteger journalSeq = new AtomicInteger();
    private final List<Socket> connections = new ArrayList<>();
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public SyncServer(ServerData data) {
        this(data, null);
    }

    /** @param journal folder where each upload is also written as a file; null for none */
    public SyncServer(ServerData data, Path journal) {
        this.data = data;
        this.journal = journal;
    }

    public ServerData data() {
        return data;
    }

    /** Listens on 127.0.0.1 and the port (0 picks a free one); returns the port. */
    public synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        data.address = "127.0.0.1:" + serverSocket.getLocalPort();
        acceptThread = new Thread(this::acceptLoop, "sync-server-" + serverSocket.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        return serverSocket.getLocalPort();
    }

    public synchronized int port() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (connections) {
            for (Socket s : connections) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            connections.clear();
        }
    }

    @Override
    public void close() {
        stop();
    }

    private void acceptLoop() {
        while (true) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return; // closed
            }
            synchronized (connections) {
                connections.add(socket);
            }
            Thread t = new Thread(() -> serve(socket), "sync-session-" + socket.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            Session session = new Session(out);
            Wire.Request request;
            while ((request = Wire.readRequest(in)) != null) {
                if (!session.handle(request))
                    break;
            }
        } catch (SocketException e) {
            // connection closed by either side
        } catch (IOException e) {
            System.err.println("sync server: " + e);
        } finally {
            synchronized (connections) {
                connections.remove(socket);
            }
        }
    }

    private void journal(ServerData.Upload upload) {
        if (journal == null)
            return;
        try {
            Files.createDirectories(journal);
            String name = String.format("%05d-cmd%d-agent%d.bin", journalSeq.incrementAndGet(), upload.command,
                    upload.agentId);
            Files.write(journal.resolve(name), upload.payload);
        } catch (IOException e) {
            System.err.println("sync server: journal: " + e);
        }
    }

    private void journal(ServerData.Document document) {
        if (journal == null)
            return;
        try {
            Files.createDirectories(journal);
            Files.write(journal.resolve("documents.txt"), (document + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("sync server: journal: " + e);
        }
    }

    /** One connection: its session state and the answer to each request. */
    private final class Session {
        private final DataOutputStream out;
        private ServerData.Device device;
        private int agentId = -1;
        private boolean authenticated;
        private boolean full;
        private List<ServerData.Table> outgoing;
        private List<ServerData.Update> updates;
        private int next;
        /** The file of the last update block and where its download goes on. */
        private ServerData.Update offered;
        private int offset;

        Session(DataOutputStream out) {
            this.out = out;
        }

        private int mobId() {
            return device != null ? device.mobId : 0;
        }

        private void reply(int code) throws IOException {
            Wire.writeReply(out, code, mobId(), 0, 0, new byte[0]);
        }

        private void reply(int code, int count, Wire.Writer body) throws IOException {
            Wire.writeReply(out, code, mobId(), count, 0, body.toBytes());
        }

        /** Answers one request; false ends the connection. */
        boolean handle(Wire.Request r) throws IOException {
            if (r.mobId != 0 && device == null)
                device = data.device(r.mobId);
            Wire.Reader p = new Wire.Reader(r.payload);
            switch (r.command) {
            case SESSION_OPEN:
                openSession(p);
                return true;
            case PROVIDE_ACCESS_CODE:
                p.getString();
                reply(OK);
                return true;
            case LICENSES:
                licences();
                return true;
            case AGENTS:
                agents(false);
                return true;
            case AGENTS_SV:
                agents(true);
                return true;
            case REGISTRATION:
                register(p);
                return true;
            case SESSION_AUTHENTICATION:
                authenticate(r, p);
                return true;
            case SESSION_CLOSE_REQUEST:
                reply(SESSION_CLOSE);
                return false;
            default:
                break;
            }

            // Everything else needs an authenticated session.
            if (!authenticated) {
                reply(SEANS_ERROR);
                return true;
            }
            switch (r.command) {
            case PDASEANS_INIT:
                outgoing = null;
                next = 0;
                reply(OK);
                return true;
            case ANDROID:
                p.getInt();
                p.getInt();
                device.deviceType = p.getInt();
                device.build = p.getInt();
                reply(OK);
                return true;
            case DATA_REWRITE:
                full = true;
                reply(OK);
                return true;
            case CHECKCODE_CHECK:
                p.getInt();
                int token1 = p.getInt();
                if (device.checkCode == 0)
                    device.checkCode = token1;
                reply(OK_WITH_ROWS, 1, new Wire.Writer().putInt(device.checkCode));
                return true;
            case CHECKCODE_SET:
                device.checkCode = p.getInt();
                reply(OK);
                return true;
            case DATA_RECEIVING_REQUEST:
                sendNextBlock();
                return true;
            case DATA_RECEIVING_CONFIRM:
                reply(OK);
                return true;
            case GET_BLOB_PARAMS:
                blobParams(p);
                return true;
            case GET_BLOB:
                blob();
                return true;
            case CLIENT_SEND:
                keep(r);
                receiveClient(p);
                return true;
            case ORDER_SEND:
                keep(r);
                receiveDocument(p);
                return true;
            default:
                keep(r);
                ServerData.Table answer = answerTable(r.command);
                if (answer != null) {
                    Wire.Writer body = new Wire.Writer();
                    data.writeRows(body, answer.sections.get(0));
                    reply(OK_WITH_ROWS, answer.rowCount(), body);
                } else {
                    reply(OK);
                }
                return true;
            }
        }

        private void keep(Wire.Request r) {
            ServerData.Upload upload = new ServerData.Upload(r.command, r.mobId, agentId, LocalDateTime.now(),
                    r.payload);
            data.keep(upload);
            journal(upload);
        }

        private ServerData.Table answerTable(int command) {
            for (ServerData.Table t : data.tables)
                if (t.answer && t.command == command)
                    return t;
            return null;
        }

        /** Session open: {size, 1, agent, database, client version}; replies with the server parameters. */
        private void openSession(Wire.Reader p) throws IOException {
            if (p.remaining() >= 8) {
                p.getInt();
                p.getInt();
                agentId = p.getInt();
            }
            reply(SERVER_PARAMS_OK, 1, new Wire.Writer().putInt(data.serverVersion).putInt(data.masVersion)
                    .putDate(LocalDateTime.now().withNano(0)));
        }

        /** Licences: {licence id, seats free, error code, database}. */
        private void licences() throws IOException {
            Wire.Writer body = new Wire.Writer();
            for (var e : data.licences.entrySet())
                body.putInt(e.getKey()).putInt(e.getValue()).putInt(0).putString(data.database);
            reply(OK_WITH_ROWS, data.licences.size(), body);
        }

        /** Agents (or supervisors) and own firms: id, client, type, name, 11 strings, access, zone, coordinates, device code, login mask, database. */
        private void agents(boolean supervisors) throws IOException {
            Wire.Writer body = new Wire.Writer();
            int count = 0;
            for (ServerData.Agent a : data.agents) {
                boolean wanted = a.role.equals("firm") || a.role.equals(supervisors ? "supervisor" : "agent");
                if (!wanted)
                    continue;
                body.putInt(a.id).putInt(0).putInt(a.type()).putString(a.name);
                for (int i = 0; i < 11; i++) // addresses, contact, phone, e-mail, position, user...
                    body.putString("");
                body.putInt(0).putString("").putString("").putString("").putInt(0).putString(data.database);
                count++;
            }
            reply(OK_WITH_ROWS, count, body);
        }

        /**
         * Registration: {size, 1, agent, database, password, n, n licence ids}; replies with the
         * device id (header), access code, master licence (the first one asked for) and time.
         */
        private void register(Wire.Reader p) throws IOException {
            p.getInt();
            p.getInt();
            int agent = p.getInt();
            String database = p.getString();
            String password = p.getString();
            int n = p.getInt();
            List<Integer> wanted = new ArrayList<>();
            for (int i = 0; i < n; i++)
                wanted.add(p.getInt());

            ServerData.Agent a = data.agent(agent);
            if (a == null || a.role.equals("firm") || !database.equals(data.database)) {
                reply(ERROR_INITIALIZATION);
                return;
            }
            if (!a.password.equals(password)) {
                reply(ERROR_INCORRECT_PASSWORD);
                return;
            }
            if (!data.licencesFree(a, wanted)) {
                reply(ERROR_NO_LICENSE);
                return;
            }
            device = data.register(a, wanted);
            agentId = a.id;
            reply(MOBILEID_RECEIVE, 1, new Wire.Writer().putInt(device.accessCode)
                    .putInt(wanted.get(0)).putDate(LocalDateTime.now().withNano(0)));
        }

        /** Authentication: {size, 1, agent, access code, database, n, n licence ids}. */
        private void authenticate(Wire.Request r, Wire.Reader p) throws IOException {
            p.getInt();
            p.getInt();
            int agent = p.getInt();
            int accessCode = p.getInt();
            p.getString();
            int n = p.getInt();
            List<Integer> licences = new ArrayList<>();
            for (int i = 0; i < n; i++)
                licences.add(p.getInt());

            device = data.device(r.mobId);
            if (device == null || device.agentId != agent) {
                device = null;
                reply(ERROR_MOBILEID);
                return;
            }
            if (device.accessCode != accessCode) {
                reply(ERROR_INCORRECT_ACCESSCODE);
                return;
            }
            for (int id : licences) {
                if (!device.licences.contains(id) || !data.licences.containsKey(id)) {
                    reply(ERROR_CODE);
                    return;
                }
            }
            agentId = agent;
            authenticated = true;
            reply(OK);
        }

        /** The next table block of the receive loop; the session close at the end. */
        private void sendNextBlock() throws IOException {
            if (outgoing == null) {
                outgoing = new ArrayList<>();
                for (ServerData.Table t : data.tables)
                    if (!t.answer && t.rowCount() > 0)
                        outgoing.add(t);
                updates = data.updates();
                next = -1; // the device's licences first
            }
            int mode = full ? 1 : 0;
            if (next == -1) {
                next = 0;
                Wire.Writer body = new Wire.Writer();
                for (int id : device.licences)
                    body.putInt(0).putInt(device.agentId).putInt(id).putInt(1);
                Wire.writeReply(out, LICENSE_RECEIVE, mobId(), device.licences.size(), mode, body.toBytes());
                return;
            }
            if (next >= outgoing.size() + updates.size()) {
                reply(SESSION_CLOSE);
                return;
            }
            if (next >= outgoing.size()) {
                offerUpdate(updates.get(next++ - outgoing.size()), mode);
                return;
            }
            ServerData.Table t = outgoing.get(next++);
            Wire.Writer body = new Wire.Writer();
            synchronized (data) {
                List<ServerData.Section> sections = t.command == ServerData.DOCUMENTS && full
                        ? data.documentsFor(t, agentId) : t.sections;
                data.writeRows(body, sections.get(0));
                for (int i = 1; i < sections.size(); i++) {
                    ServerData.Section s = sections.get(i);
                    body.putInt(s.rows.size());
                    data.writeRows(body, s);
                }
                Wire.writeReply(out, t.command, mobId(), sections.get(0).rows.size(), mode, body.toBytes());
            }
        }

        /** An update block: one file's {id, name, upload time, version, size, reserved}. */
        private void offerUpdate(ServerData.Update u, int mode) throws IOException {
            offered = u;
            offset = 0;
            Wire.Writer body = new Wire.Writer().putInt(u.id).putString(u.fileName).putDate(u.uploaded)
                    .putString(u.version).putInt(u.content.length).putInt(0);
            Wire.writeReply(out, UPDATE_FILES, mobId(), 1, mode, body.toBytes());
        }

        /** Blob parameters: {size, CRC32, length} of the part the device holds; replies with the bytes to come. */
        private void blobParams(Wire.Reader p) throws IOException {
            p.getInt();
            int crc32 = p.getInt();
            int length = p.getInt();
            if (offered == null) {
                reply(PROTOCOL_ERROR);
                return;
            }
            offset = offered.resumeAt(crc32, length);
            reply(OK_WITH_ROWS, 1, new Wire.Writer().putInt(offered.content.length - offset));
        }

        /**
         * The blob: {CRC32 of the whole file, length, bytes} from where the device's part ends; the
         * update mode says whether the bytes start the file (1) or follow the device's part (0).
         */
        private void blob() throws IOException {
            if (offered == null) {
                reply(PROTOCOL_ERROR);
                return;
            }
            byte[] part = Arrays.copyOfRange(offered.content, offset, offered.content.length);
            Wire.writeReply(out, OK_WITH_ROWS, mobId(), 1, offset == 0 ? 1 : 0,
                    new Wire.Writer().putInt(offered.crc32()).putBlob(part).toBytes());
        }

        /**
         * A client: {size, 1, fID, fhID, active, type, JP flag, name, short name, address, phone, VIP,
         * e-mail, comment, bank, account, BIK, corr. account, INN, state, e-mail, legal address,
         * OKPO, OKONH}. A new client (negative id) gets a server id: 991 and (old, new).
         */
        private void receiveClient(Wire.Reader p) throws IOException {
            p.getInt();
            p.getInt();
            int id = p.getInt();
            int hId = p.getInt();
            int active = p.getInt();
            int type = p.getInt();
            int jp = p.getInt();
            String name = p.getString(), shortName = p.getString(), address = p.getString(),
                    phone = p.getString(), vip = p.getString(), emailReal = p.getString(),
                    comment = p.getString(), bank = p.getString(), account = p.getString(),
                    bik = p.getString(), corr = p.getString(), inn = p.getString();
            p.getInt(); // state on the device
            String email = p.getString(), jurAddress = p.getString(), okpo = p.getString(), okonh = p.getString();

            String[] row = { String.valueOf(id), String.valueOf(active), String.valueOf(type), name, shortName,
                    address, phone, vip, email.isEmpty() ? emailReal : email, comment, bank, account, bik, corr,
                    inn, String.valueOf(hId), jurAddress, okpo, okonh, String.valueOf(jp), "" };
            int newId = data.keepClient(agentId, row);
            if (id < 0)
                reply(OK_WITH_ROWS, 1, new Wire.Writer().putInt(id).putInt(newId));
            else
                reply(OK);
        }

        /**
         * A document: {size, 1, header: id, number, firm, client, payment type, date, shipping date,
         * sum, sum in roubles, type, comment, master document, legal person, state, bill number,
         * amount, store, master agent, shipping end, session position, session length, session id,
         * service, agent, price list}, then its items, attributes, item details and object
         * attributes, each a count and rows. They are kept as rows of the documents table, sent back
         * to the agent's devices in a full receive, which deletes a device's sent documents first.
         */
        private void receiveDocument(Wire.Reader p) throws IOException {
            p.getInt();
            p.getInt();
            List<String> header = ServerData.readRow(p, "isiiittddisiiisdiitiisiii");
            header.remove(15); // the amount of the items
            header.add(16, header.remove(22)); // the agent before the master agent
            int state = Integer.parseInt(header.get(13)); // as the device's receive maps it back: 0 to 14, 2 to 20
            header.set(13, state == 13 ? "0" : state == 19 ? "2" : "1");
            header.add(""); // document id
            List<List<String[]>> rows = new ArrayList<>();
            rows.add(List.<String[]>of(header.toArray(new String[0])));
            String[] sent = { "iidddiddiddd", "iiisi", "iiiiddds", "iiiiisiii" }; // items ... object attributes
            int[] agentAt = { 9, 0, 0, 1 }; // where the table's rows hold the agent
            for (int i = 0; i < sent.length; i++) {
                List<String[]> section = new ArrayList<>();
                for (int n = p.getInt(); n > 0; n--) {
                    List<String> row = ServerData.readRow(p, sent[i]);
                    if (i == 3)
                        row.remove(7); // a fixed 1
                    row.add(agentAt[i], String.valueOf(agentId));
                    section.add(row.toArray(new String[0]));
                }
                rows.add(section);
            }
            LocalDateTime date = LocalDateTime.parse(header.get(5), ServerData.DATE_TIME);
            ServerData.Document document = new ServerData.Document(agentId, Integer.parseInt(header.get(0)),
                    header.get(1), Integer.parseInt(header.get(2)), Integer.parseInt(header.get(3)), date,
                    Double.parseDouble(header.get(8)), Integer.parseInt(header.get(9)), header.get(10), rows);
            data.keep(document);
            journal(document);
            reply(OK);
        }
    }

    /** Finds the data file: stubs/server/syncserver-data.txt from the working folder or above it. */
    public static Path defaultDataFile() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path file = dir.resolve("stubs/server/syncserver-data.txt");
            if (Files.isRegularFile(file))
                return file;
            dir = dir.getParent();
        }
        return Paths.get("stubs/server/syncserver-data.txt");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs.syncserver.SyncServer <port> [data file] [journal folder]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path file = args.length > 1 ? Paths.get(args[1]) : defaultDataFile();
        Path journal = args.length > 2 ? Paths.get(args[2]) : null;
        SyncServer server = new SyncServer(ServerData.load(file), journal);
        int bound = server.start(port);
        System.out.println("sync server on 127.0.0.1:" + bound + " with " + file);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
