// Stand-in for the company's synchronisation server (see SyncServer): its data, read from a plain
// data file, and what devices register and send to it.
//
// Data file: one record a line, fields separated by '|', lines starting with '#' and empty lines
// skipped.
//   server|<database version>|<MAS version>
//   database|<name>
//   licence|<licence id>|<seats>
//   agent|<id>|<name>|<password>|<agent, supervisor or firm>|<licence ids, ';' between>
//   table|<command>|<name>|<field types>     a table block sent in the receive loop
//   answer|<command>|<name>|<field types>    rows answering a request command (991 + rows)
//   more|<field types>                       one more section of the last table: count, rows
//   row|<value>|<value>...                   a row of the last table or section
//   update|<file name>|<version>|<content, base64>  a file offered for update (Optimum.apk: the app)
// Field types: i int, d double, s string, t date, f flag (0/1), b blob (base64). Dates:
// yyyy-MM-dd, yyyy-MM-dd HH:mm:ss, now, today, today+N, today-N (these also with a time of day:
// today HH:mm:ss). In strings, {server} stands for this server's address (127.0.0.1:port).
package stubs.syncserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

public final class ServerData {

    /** Command of the clients table, read by the device's ReceiveFaces. */
    static final int CLIENTS = 53;
    /** Command of the agent-to-client links (DS_MobFaces). */
    static final int MOB_FACES = 55;
    /** Field types of a clients row (server version below 179). */
    static final String CLIENT_TYPES = "iiissssssssssssisssis";
    /** Command of the documents table (DS_Orders and its parts), read by the device's DocumentsCommand. */
    static final int DOCUMENTS = 98;
    /** Field types of its sections (server version below 181): header, items, attributes, item details, object attributes. */
    static final String[] DOCUMENT_TYPES = { "isiiittddisiiisiiitiisiis", "iidddiddiiddd", "iiiisi", "iiiiiddds",
            "iiiiiisii" };
    /** The columns of the document id and of its agent in each section. */
    private static final int[] DOCUMENT_COLUMN = { 0, 0, 1, 1, 0 }, AGENT_COLUMN = { 16, 9, 0, 0, 1 };

    /** A table block: its sections, the first counted by the reply header, the others inline. */
    static final class Table {
        final int command;
        final String name;
        final boolean answer;
        final List<Section> sections = new ArrayList<>();

        Table(int command, String name, boolean answer) {
            this.command = command;
            this.name = name;
            this.answer = answer;
        }

        int rowCount() {
            return sections.get(0).rows.size();
        }
    }

    static final class Section {
        final String types;
        final List<String[]> rows = new ArrayList<>();

        Section(String types) {
            this.types = types;
        }
    }

    static final class Agent {
        final int id;
        final String name;
        final String password;
        final String role;
        final List<Integer> licences;

        Agent(int id, String name, String password, String role, List<Integer> licences) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.role = role;
            this.licences = licences;
        }

        /** Kind code the device stores as the agent's type; own firms are 5. */
        int type() {
            switch (role) {
            case "supervisor":
                return 2;
            case "firm":
                return 5;
            default:
                return 1;
            }
        }
    }

    /** A registered device. */
    public static final class Device {
        public final int mobId;
        public final int agentId;
        public final int accessCode;
        public final List<Integer> licences;
        int checkCode;
        int deviceType;
        int build;

        Device(int mobId, int agentId, int accessCode, List<Integer> licences) {
            this.mobId = mobId;
            this.agentId = agentId;
            this.accessCode = accessCode;
            this.licences = licences;
        }
    }

    /** Something a device sent: the command and its packet as it came. */
    public static final class Upload {
        public final int command;
        public final int mobId;
        public final int agentId;
        public final LocalDateTime time;
        public final byte[] payload;

        Upload(int command, int mobId, int agentId, LocalDateTime time, byte[] payload) {
            this.command = command;
            this.mobId = mobId;
            this.agentId = agentId;
            this.time = time;
            this.payload = payload;
        }
    }

    /**
     * A document a device sent (DS_ORDER_SEND), its header read from the packet, and its rows of the
     * documents table's sections as the server sends them back.
     */
    public static final class Document {
        public final int agentId;
        public final int id;
        public final String number;
        public final int firmId;
        public final int clientId;
        public final LocalDateTime date;
        public final double sum;
        public final int type;
        public final String comment;
        final List<List<String[]>> rows;

        Document(int agentId, int id, String number, int firmId, int clientId, LocalDateTime date, double sum,
                int type, String comment, List<List<String[]>> rows) {
            this.agentId = agentId;
            this.id = id;
            this.number = number;
            this.firmId = firmId;
            this.clientId = clientId;
            this.date = date;
            this.sum = sum;
            this.type = type;
            this.comment = comment;
            this.rows = rows;
        }

        @Override
        public String toString() {
            return String.format("document %d %s agent %d client %d type %d sum %.2f %s", id, number, agentId,
                    clientId, type, sum, date);
        }
    }

    /** A file offered for update (DS_UPDATE_FILES, fetched with DS_GET_BLOB_PARAMS and DS_GET_BLOB). */
    static final class Update {
        final int id;
        final String fileName;
        final String version;
        final byte[] content;
        final LocalDateTime uploaded = LocalDateTime.now().withNano(0);

        Update(int id, String fileName, String version, byte[] content) {
            this.id = id;
            this.fileName = fileName;
            this.version = version;
            this.content = content;
        }

        /** Where the download goes on: the device's length when its bytes are this file's start, else 0. */
        int resumeAt(int crc32, int length) {
            if (length <= 0 || length > content.length)
                return 0;
            CRC32 crc = new CRC32();
            crc.update(content, 0, length);
            return (int) crc.getValue() == crc32 ? length : 0;
        }

        int crc32() {
            CRC32 crc = new CRC32();
            crc.update(content);
            return (int) crc.getValue();
        }
    }

    /** This server's address ("127.0.0.1:port"), written where a string value says {server}. */
    volatile String address = "";
    int serverVersion = 170;
    int masVersion = 7000000;
    String database = "";
    final Map<Integer, Integer> licences = new LinkedHashMap<>();
    final List<Agent> agents = new ArrayList<>();
    final List<Table> tables = new ArrayList<>();
    private final List<Update> updates = new ArrayList<>();

    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<Document> documents = new ArrayList<>();
    private final Random random = new Random();
    private int nextMobId = 1001;
    private int nextClientId;
    private int nextUpdateId = 1;

    /** Reads the data file. */
    public static ServerData load(Path file) throws IOException {
        ServerData data = new ServerData();
        Table table = null;
        Section section = null;
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            try {
                switch (f[0]) {
                case "server":
                    data.serverVersion = Integer.parseInt(f[1].trim());
                    data.masVersion = Integer.parseInt(f[2].trim());
                    break;
                case "database":
                    data.database = f[1];
                    break;
                case "licence":
                    data.licences.put(Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()));
                    break;
                case "agent":
                    List<Integer> ids = new ArrayList<>();
                    for (String id : f[5].split(";"))
                        if (!id.isBlank())
                            ids.add(Integer.parseInt(id.trim()));
                    data.agents.add(new Agent(Integer.parseInt(f[1].trim()), f[2], f[3], f[4].trim(), ids));
                    break;
                case "table":
                case "answer":
                    table = new Table(Integer.parseInt(f[1].trim()), f[2], f[0].equals("answer"));
                    section = new Section(f[3].trim());
                    table.sections.add(section);
                    data.tables.add(table);
                    break;
                case "more":
                    if (table == null)
                        throw new IOException("'more' before any table");
                    section = new Section(f[1].trim());
                    table.sections.add(section);
                    break;
                case "row":
                    if (section == null)
                        throw new IOException("'row' before any table");
                    String[] values = Arrays.copyOfRange(f, 1, f.length);
                    if (values.length != section.types.length())
                        throw new IOException(values.length + " values for " + section.types.length() + " fields");
                    section.rows.add(values);
                    break;
                case "update":
                    data.offerUpdate(f[1], f[2], Base64.getDecoder().decode(f[3].trim()));
                    break;
                default:
                    throw new IOException("unknown record '" + f[0] + "'");
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNo + ": " + e, e);
            } catch (IOException e) {
                throw new IOException(file + ":" + lineNo + ": " + e.getMessage(), e);
            }
        }
        Table clients = data.table(CLIENTS);
        int maxId = 0;
        if (clients != null)
            for (String[] row : clients.sections.get(0).rows)
                maxId = Math.max(maxId, Integer.parseInt(row[0].trim()));
        for (Agent agent : data.agents)
            maxId = Math.max(maxId, agent.id);
        data.nextClientId = maxId + 1;
        return data;
    }

    Table table(int command) {
        for (Table t : tables)
            if (t.command == command)
                return t;
        return null;
    }

    Agent agent(int id) {
        for (Agent a : agents)
            if (a.id == id)
                return a;
        return null;
    }

    // ---- registration and devices ----

    /** Agents with a licence in use for the licence, each agent counted once. */
    private int seatsTaken(int licenceId, int exceptAgent) {
        List<Integer> holders = new ArrayList<>();
        for (Device d : devices.values())
            if (d.agentId != exceptAgent && d.licences.contains(licenceId) && !holders.contains(d.agentId))
                holders.add(d.agentId);
        return holders.size();
    }

    /** True when every licence is one of the agent's and has a free seat for the agent. */
    synchronized boolean licencesFree(Agent agent, List<Integer> wanted) {
        if (wanted.isEmpty())
            return false;
        for (int id : wanted) {
            Integer seats = licences.get(id);
            if (seats == null || !agent.licences.contains(id) || seatsTaken(id, agent.id) >= seats)
                return false;
        }
        return true;
    }

    synchronized Device register(Agent agent, List<Integer> wanted) {
        Device device = new Device(nextMobId++, agent.id, 100000 + random.nextInt(900000),
                new ArrayList<>(wanted));
        devices.put(device.mobId, device);
        return device;
    }

    public synchronized Device device(int mobId) {
        return devices.get(mobId);
    }

    // ---- updates ----

    /** Offers the file for update from now on, in place of an offered file of the same name. */
    public synchronized void offerUpdate(String fileName, String version, byte[] content) {
        updates.removeIf(u -> u.fileName.equalsIgnoreCase(fileName));
        updates.add(new Update(nextUpdateId++, fileName, version, content));
    }

    synchronized List<Update> updates() {
        return new ArrayList<>(updates);
    }

    // ---- what devices send ----

    synchronized void keep(Upload upload) {
        uploads.add(upload);
    }

    synchronized void keep(Document document) {
        documents.add(document);
    }

    /**
     * A client the device created or changed: a new one (negative id) gets the next server id and
     * a link to the agent. Returns the client's server id.
     */
    synchronized int keepClient(int agentId, String[] row) {
        Table clients = table(CLIENTS);
        if (clients == null || !clients.sections.get(0).types.equals(CLIENT_TYPES))
            return Integer.parseInt(row[0]);
        int id = Integer.parseInt(row[0]);
        List<String[]> rows = clients.sections.get(0).rows;
        if (id < 0) {
            id = nextClientId++;
            row[0] = String.valueOf(id);
            rows.add(row);
            Table links = table(MOB_FACES);
            if (links != null && links.sections.get(0).types.equals("iiif"))
                links.sections.get(0).rows.add(new String[] { String.valueOf(agentId), row[0], "0", "1" });
        } else {
            boolean replaced = false;
            for (int i = 0; i < rows.size(); i++)
                if (Integer.parseInt(rows.get(i)[0].trim()) == id) {
                    rows.set(i, row);
                    replaced = true;
                }
            if (!replaced)
                rows.add(row);
        }
        return id;
    }

    public synchronized List<Upload> uploads() {
        return Collections.unmodifiableList(new ArrayList<>(uploads));
    }

    public synchronized List<Upload> uploads(int command) {
        List<Upload> result = new ArrayList<>();
        for (Upload u : uploads)
            if (u.command == command)
                result.add(u);
        return result;
    }

    /**
     * The sections of the documents table for a device of the agent: the table's rows, the documents
     * the agent sent (the last sending of each) in place of the same documents' rows.
     */
    synchronized List<Section> documentsFor(Table table, int agentId) {
        List<Document> sent = new ArrayList<>();
        for (Document d : documents)
            if (d.agentId == agentId) {
                sent.removeIf(s -> s.id == d.id);
                sent.add(d);
            }
        List<Section> sections = new ArrayList<>();
        for (int i = 0; i < table.sections.size(); i++) {
            Section s = table.sections.get(i);
            if (sent.isEmpty() || i >= DOCUMENT_TYPES.length || !s.types.equals(DOCUMENT_TYPES[i]))
                return table.sections;
            Section echo = new Section(s.types);
            for (String[] row : s.rows) {
                int id = Integer.parseInt(row[DOCUMENT_COLUMN[i]].trim());
                if (Integer.parseInt(row[AGENT_COLUMN[i]].trim()) != agentId || sent.stream().noneMatch(d -> d.id == id))
                    echo.rows.add(row);
            }
            for (Document d : sent)
                echo.rows.addAll(d.rows.get(i));
            sections.add(echo);
        }
        return sections;
    }

    public synchronized List<Document> documents() {
        return Collections.unmodifiableList(new ArrayList<>(documents));
    }

    /** Names of the clients (table 53), the ones devices created included. */
    public synchronized List<String> clientNames() {
        List<String> names = new ArrayList<>();
        Table clients = table(CLIENTS);
        if (clients != null)
            for (String[] row : clients.sections.get(0).rows)
                names.add(row[3]);
        return names;
    }

    // ---- encoding rows ----

    /** Writes the rows of a section, each value by its field type. */
    void writeRows(Wire.Writer out, Section section) {
        for (String[] row : section.rows)
            writeRow(out, section.types, row);
    }

    void writeRow(Wire.Writer out, String types, String[] row) {
        for (int i = 0; i < types.length(); i++) {
            String v = row[i];
            switch (types.charAt(i)) {
            case 'i':
            case 'f':
                out.putInt(Integer.parseInt(v.trim()));
                break;
            case 'd':
                out.putDouble(Double.parseDouble(v.trim()));
                break;
            case 's':
                out.putString(v.replace("{server}", address));
                break;
            case 't':
                out.putDate(date(v.trim()));
                break;
            case 'b':
                out.putBlob(Base64.getDecoder().decode(v.trim()));
                break;
            default:
                throw new IllegalArgumentException("field type " + types.charAt(i));
            }
        }
    }

    /** Reads a row the device sent, each value by its field type (the inverse of writeRow). */
    static List<String> readRow(Wire.Reader in, String types) throws IOException {
        List<String> row = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            switch (types.charAt(i)) {
            case 'i':
            case 'f':
                row.add(String.valueOf(in.getInt()));
                break;
            case 'd':
                row.add(String.valueOf(in.getDouble()));
                break;
            case 's':
                row.add(in.getString());
                break;
            case 't':
                row.add(in.getDate().format(DATE_TIME));
                break;
            default:
                throw new IllegalArgumentException("field type " + types.charAt(i));
            }
        }
        return row;
    }

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static LocalDateTime date(String v) {
        if (v.equals("now"))
            return LocalDateTime.now().withNano(0);
        if (v.startsWith("today")) {
            String[] dayTime = v.split(" ");
            LocalDate day = LocalDate.now();
            if (dayTime[0].length() > 5)
                day = day.plusDays(Integer.parseInt(dayTime[0].substring(dayTime[0].charAt(5) == '+' ? 6 : 5)));
            return dayTime.length > 1 ? day.atTime(LocalTime.parse(dayTime[1])) : day.atStartOfDay();
        }
        if (v.length() == 10)
            return LocalDate.parse(v).atStartOfDay();
        return LocalDateTime.parse(v, DATE_TIME);
    }
}
