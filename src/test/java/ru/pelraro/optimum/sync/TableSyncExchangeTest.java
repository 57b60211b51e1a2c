/*
 * Runs a whole sync session of TableSyncTask against a FakeServer thread on the loopback address.
 * setUp builds a client and a server database from the same scheme XML. The client is seeded with
 * already synced rows plus one tracked local change; the server gets changed rows and one
 * deletion. serverPacket writes the server's deletes and then its changed rows, and frame wraps
 * them the way the task frames payloads. FakeServer reads each request header, records the request
 * id, decodes the client's upload when the id is ITEMS and answers in turn. The tests then check
 * the request order, the upload, the client's rows, its change marks and its triggers. The fields
 * client, server and items are shared by the test thread and the FakeServer thread.
 */
package ru.pelraro.optimum.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.optimum.OptimumPlatformResult;
import ru.pelraro.optimum.SynchronizationResult;
import ru.pelraro.optimum.auth.Credentials;
import ru.pelraro.optimum.cache.Codecs;
import ru.pelraro.optimum.cache.PacketCursor;
import ru.pelraro.optimum.cache.DataReaderStream;
import ru.pelraro.optimum.cache.DataWriterStream;
import ru.pelraro.optimum.cache.DataPacket;
import ru.pelraro.optimum.cache.PacketMeta;
import ru.pelraro.optimum.cache.PacketWriter;
import ru.pelraro.optimum.cache.RecordBuilder;
import ru.pelraro.optimum.cache.RecordWriter;
import ru.pelraro.optimum.connection.Connection;
import ru.pelraro.optimum.connection.ConnectionSettings;
import ru.pelraro.optimum.schema.CompiledInsert;
import ru.pelraro.optimum.schema.DeviceConfig;
import ru.pelraro.optimum.schema.InsertProvider;
import ru.pelraro.optimum.schema.SchemaReader;
import ru.pelraro.optimum.schema.SchemeParser;
import ru.pelraro.optimum.schema.SyncScopes;
import ru.pelraro.optimum.schema.Table;

/**
 * One TableSyncTask session against a sync server on 127.0.0.1. Both databases get their schema
 * the way DbOpenHelper builds it (SchemeParser on a scheme XML, then SchemaReader.createTables).
 * The client uploads its locally changed row; the server sends a packet for the table, written by
 * the platform's RecordWriters from the server's database, which the task applies to the client's
 * table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TableSyncExchangeTest {
    /**
     * This is the table_id of COM_Items in SCHEME. The client's upload arrives under this id, and
     * FakeServer uses it as the answer id when it sends the table packet.
     */
    private static final UUID ITEMS = UUID.fromString("3f1c2a9e-6b1d-4c55-9d0e-2a7b8c9d0e11");
    /**
     * FakeServer returns this as the device id when answering REQUEST_DEVICE_TOKEN; the first test
     * expects the client to store it in DeviceConfig.
     */
    private static final UUID TOKEN = UUID.fromString("0b6f5a44-1c2d-4e3f-8a9b-0c1d2e3f4a5b");

    /**
     * PLAT_Tables_Fields gives COM_Items the key id INTEGER, the NOT NULL text column name and the
     * nullable REAL column price. PLAT_Sync_Groups_Tables puts only COM_Items in the group
     * catalog, so a session over catalog syncs that one table.
     */
    private static final String SCHEME = """
            <scheme>
             <table name="PLAT_Configuration"><columns>
              <column pk="1" type="TEXT">name</column><column nullable="true" type="TEXT">value</column>
             </columns></table>
             <table name="PLAT_Project_Versions"><columns>
              <column pk="1" type="INTEGER">major</column><column pk="2" type="INTEGER">minor</column>
             </columns><rows>
              <row><column name="major">1</column><column name="minor">0</column></row>
             </rows></table>
             <table name="PLAT_Tables"><columns>
              <column pk="1" type="GUID">table_id</column><column type="TEXT">table_name</column>
              <column type="INTEGER">mobile_sync_priority</column>
             </columns><rows>
              <row><column name="table_id">82b2775c-b3c8-4c27-8152-d3b9fd1afedb</column><column name="table_name">PLAT_Devices_Variables_Values</column><column name="mobile_sync_priority">0</column></row>
              <row><column name="table_id">3f1c2a9e-6b1d-4c55-9d0e-2a7b8c9d0e11</column><column name="table_name">COM_Items</column><column name="mobile_sync_priority">1</column></row>
             </rows></table>
             <table name="PLAT_Tables_Fields"><columns>
              <column pk="1" type="GUID">field_id</column><column type="GUID">table_id</column>
              <column type="TEXT">field_name</column><column type="TEXT">field_declaration</column>
              <column type="INTEGER">is_pk</column><column type="INTEGER">nullable</column><column type="INTEGER">sort</column>
             </columns><rows>
              <row><column name="field_id">00000000-0000-0000-0000-000000000001</column><column name="table_id">82b2775c-b3c8-4c27-8152-d3b9fd1afedb</column><column name="field_name">var_id</column><column name="field_declaration">INTEGER</column><column name="is_pk">1</column><column name="nullable">0</column><column name="sort">1</column></row>
              <row><column name="field_id">00000000-0000-0000-0000-000000000002</column><column name="table_id">82b2775c-b3c8-4c27-8152-d3b9fd1afedb</column><column name="field_name">var_value</column><column name="field_declaration">TEXT</column><column name="is_pk">0</column><column name="nullable">1</column><column name="sort">2</column></row>
              <row><column name="field_id">00000000-0000-0000-0000-000000000003</column><column name="table_id">3f1c2a9e-6b1d-4c55-9d0e-2a7b8c9d0e11</column><column name="field_name">id</column><column name="field_declaration">INTEGER</column><column name="is_pk">1</column><column name="nullable">0</column><column name="sort">1</column></row>
              <row><column name="field_id">00000000-0000-0000-0000-000000000004</column><column name="table_id">3f1c2a9e-6b1d-4c55-9d0e-2a7b8c9d0e11</column><column name="field_name">name</column><column name="field_declaration">TEXT</column><column name="is_pk">0</column><column name="nullable">0</column><column name="sort">2</column></row>
              <row><column name="field_id">00000000-0000-0000-0000-000000000005</column><column name="table_id">3f1c2a9e-6b1d-4c55-9d0e-2a7b8c9d0e11</column><column name="field_name">price</column><column name="field_declaration">REAL</column><column name="is_pk">0</column><column name="nullable">1</column><column name="sort">3</column></row>
             </rows></table>
             <table name="PLAT_Sync_Groups"><columns>
              <column pk="1" type="GUID">group_id</column><column type="TEXT">group_name</column>
             </columns><rows>
              <row><column name="group_id">5d4c3b2a-1908-4776-8655-443322110099</column><column name="group_name">catalog</column></row>
             </rows></table>
             <table name="PLAT_Sync_Groups_Tables"><columns>
              <column pk="1" type="GUID">group_id</column><column pk="2" type="GUID">table_id</column>
             </columns><rows>
              <row><column name="group_id">5d4c3b2a-1908-4776-8655-443322110099</column><column name="table_id">3f1c2a9e-6b1d-4c55-9d0e-2a7b8c9d0e11</column></row>
             </rows></table>
            </scheme>
            """;

    private SQLiteDatabase client;
    private SQLiteDatabase server;
    /**
     * The server's view of COM_Items, read by serverPacket and by FakeServer.readUpload on the
     * server thread.
     */
    private Table items;

    /** Creates the scheme as DbOpenHelper.createScheme does (its visitor is DatabaseTableVisitor). */
    private static SQLiteDatabase createDatabase() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The parser hands each table declared in SCHEME to createTable and inserts its rows
        // through the statement that prepareInsert returns.
        SchemeParser.createParser(new ByteArrayInputStream(SCHEME.getBytes(StandardCharsets.UTF_8)))
                .parseScheme(new InsertProvider() {
                    @NonNull
                    @Override
                    public CompiledInsert prepareInsert(@NonNull Table table) {
                        return table.insertOrIgnore(db);
                    }

                    @Override
                    public void createTable(@NonNull Table table) {
                        table.createTable(db);
                    }
                });
        // This must come after parsing. COM_Items is not a table element in SCHEME, so it can only
        // be built from the PLAT_Tables and PLAT_Tables_Fields rows that the parse inserted.
        SchemaReader.createTables(db);
        return db;
    }

    @Before
    public void setUp() throws Exception {
        client = createDatabase();
        // Rows of an earlier sync (their change marks cleared), then one local change.
        client.execSQL("INSERT INTO COM_Items VALUES (1, 'old', 1.0), (2, 'gone', 2.0)");
        // Clearing the change marks makes rows 1 and 2 look synced. Row 3 is inserted afterwards,
        // so it holds the only mark, and the expected upload is "[] [3|local|3.0]".
        client.execSQL("DELETE FROM COM_Items_STATE");
        client.execSQL("INSERT INTO COM_Items VALUES (3, 'local', 3.0)");

        server = createDatabase();
        server.execSQL("INSERT INTO COM_Items VALUES (1, 'new', 10.0), (2, 'gone', 2.0), (4, 'fourth', 4.0)");
        // Row 2 is inserted and then deleted, so the server's delete writer has a key to send. The
        // marks for rows 1 and 4 stay, so both go out as changed rows.
        server.execSQL("DELETE FROM COM_Items WHERE id = 2");
        // Loads the catalog scope from the server's metadata and takes its first scope's COM_Items
        // table.
        items = SyncScopes.load(server, Collections.singletonList("catalog")).iterator().next().getTable(ITEMS);
    }

    @After
    public void tearDown() {
        client.close();
        server.close();
    }

    /** The server's packet for COM_Items: the deleted keys, then the changed rows, as a client uploads them. */
    private PacketWriter serverPacket() throws IOException {
        PacketWriter packet = Codecs.createWriter(256);
        // Deletes are written before rows because readUpload and the task's apply step read the
        // state cursor first and the column cursor second. try-with-resources closes each writer
        // once its rows are out.
        try (RecordWriter deletes = items.createDeleteWriter(server)) {
            deletes.writeRows(packet.getSession());
        }
        try (RecordWriter rows = items.createWriter(server)) {
            rows.writeRows(packet.getSession());
        }
        return packet;
    }

    @Test
    public void sessionUploadsLocalChangeAndAppliesServerPacketToTable() throws Exception {
        // The frame is built once; FakeServer sends it unchanged for the first REQUEST_TABLE_DATA
        // only.
        FakeServer fake = new FakeServer(frame(serverPacket()));
        List<String> events = new CopyOnWriteArrayList<>();

        OptimumPlatformResult result = runSession(fake, events);

        // The assertion message carries the server thread's exception, so a failed handshake or
        // decode shows up here.
        assertNull(String.valueOf(fake.failure), fake.failure);
        assertEquals(SynchronizationResult.SUCCESS, result.getSynchronizationResult());
        assertEquals(Arrays.asList("start", "group catalog", "group catalog true", "end SUCCESS"), events);
        // After START_GROUP, the client sends its upload under the ITEMS id. The first
        // REQUEST_TABLE_DATA receives the packet and is acknowledged; the second receives
        // END_GROUP, and CLOSE_SESSION ends the session.
        assertEquals(Arrays.asList(SendRequest.OPEN_SESSION, SendRequest.REQUEST_DEVICE_TOKEN,
                SendRequest.SEND_DEVICE_INFO, SendRequest.AUTHORIZE_DEVICE, SendRequest.AUTHENTICATE_USER,
                SendRequest.START_GROUP, ITEMS, SendRequest.REQUEST_TABLE_DATA, SendRequest.SEND_ACKNOWLEDGE,
                SendRequest.REQUEST_TABLE_DATA, SendRequest.CLOSE_SESSION), fake.requests);
        // The upload carried the local row only, read back with the platform's cursors.
        assertEquals("[] [3|local|3.0]", fake.upload);
        // Row 2 deleted, row 1 replaced, row 4 added, the local row kept; no change marks left
        // (the triggers were off while applying), and the three triggers are back.
        assertEquals("1|new|10.0, 3|local|3.0, 4|fourth|4.0", rows());
        // Change marks would mean the applied server rows were queued for the next upload.
        assertEquals(0, DatabaseUtils.queryNumEntries(client, "COM_Items_STATE"));
        assertEquals(3, DatabaseUtils.queryNumEntries(client, "sqlite_master",
                "type = 'trigger' AND tbl_name = 'COM_Items'"));
        assertEquals(TOKEN, DeviceConfig.load(client).getDeviceId());
    }

    @Test
    public void brokenTablePacketIsRolledBack() throws Exception {
        // A fresh frame of the same server packet, to be corrupted below.
        byte[] broken = frame(serverPacket());
        // The last byte belongs to the last row's price: the layout holds, the CRC32 does not.
        broken[broken.length - 1] ^= 0x01;
        FakeServer fake = new FakeServer(broken);

        OptimumPlatformResult result = runSession(fake, new CopyOnWriteArrayList<>());

        assertNull(String.valueOf(fake.failure), fake.failure);
        // The task reports the refused packet as a network error rather than a data error.
        assertEquals(SynchronizationResult.ERROR_NETWORK, result.getSynchronizationResult());
        // No acknowledge for the refused packet; the link is dropped without closing the session.
        assertEquals(SendRequest.REQUEST_TABLE_DATA, fake.requests.get(fake.requests.size() - 1));
        // The rows applied before the check are rolled back; only the upload (committed before) stays done.
        assertEquals("1|old|1.0, 2|gone|2.0, 3|local|3.0", rows());
        assertEquals(0, DatabaseUtils.queryNumEntries(client, "COM_Items_STATE"));
        assertEquals(3, DatabaseUtils.queryNumEntries(client, "sqlite_master",
                "type = 'trigger' AND tbl_name = 'COM_Items'"));
    }

    /** A GUID column's value (a 16-byte blob) goes through the table's writer and the packet cursor as it is. */
    @Test
    public void guidColumnValueIsWrittenAndReadBack() throws Exception {
        UUID code = UUID.fromString("6a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d");
        // The code column is added on the server only; the client is not involved in this test.
        server.execSQL("ALTER TABLE COM_Items ADD COLUMN code GUID");
        // The field is registered with sort 4, after price. Both ids are passed as 16-byte blobs,
        // the form blob gives a GUID column.
        server.execSQL("INSERT INTO PLAT_Tables_Fields (field_id, table_id, field_name, field_declaration, is_pk, nullable, sort)"
                + " VALUES (?, ?, 'code', 'GUID', 0, 1, 4)", new Object[] {blob(new UUID(0, 6)), blob(ITEMS)});
        server.execSQL("UPDATE COM_Items SET code = ? WHERE id = 4", new Object[] {blob(code)});
        // The scope is reloaded so that the Table picks up the new code column from the metadata.
        Table table = SyncScopes.load(server, Collections.singletonList("catalog")).iterator().next().getTable(ITEMS);
        PacketWriter packet = Codecs.createWriter(256);
        try (RecordWriter rows = table.createWriter(server)) {
            rows.writeRows(packet.getSession());
        }
        // Reads the frame back in the order frame wrote it: the type code, the size and the
        // checksum, then the payload that createReader takes.
        DataReaderStream in = new DataReaderStream(new ByteArrayInputStream(frame(packet)));
        DataPacket read = Codecs.createReader(in, PacketMeta.PacketType.fromCode(in.readInt()), in.readInt(), in.readInt());
        List<String> got = new ArrayList<>();
        // As in readUpload, the header's first int goes to the cursor before the records are read.
        PacketCursor.createColumnCursor(read, read.getHeader().readInt(), table.getColumns())
                .readRecords(values -> got.add(values.get("id") + "|" + values.get("code") + "|" + values.get("price")));
        // Row 2 was deleted, so only rows 1 and 4 come back. Row 1 has no code, so it concatenates
        // as "null". Row 4's blob returns as a UUID whose text equals code.
        assertEquals(Arrays.asList("1|null|10.0", "4|" + code + "|4.0"), got);
    }

    private static byte[] blob(UUID uuid) {
        // ByteBuffer is big-endian by default, so the 16 bytes are the most significant long
        // followed by the least significant long.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    private OptimumPlatformResult runSession(FakeServer fake, List<String> events) throws Exception {
        ConnectionSettings settings = new ConnectionSettings();
        // The port is the one the ServerSocket bound when FakeServer was constructed, so it is
        // known before the thread starts. The read timeout is in milliseconds.
        settings.setHostName("127.0.0.1").setPortNumber(fake.socket.getLocalPort()).setReadTimeout(10000);
        DatabaseContext context = new TestContext(settings.build());
        // The socket is already bound, so the client's connect can queue in the backlog of one
        // even if accept has not yet been called.
        fake.start();

        SyncListener listener = new SyncListener() {
            @Override
            public void onSessionStart() {
                events.add("start");
            }

            @Override
            public void onSessionEnd(@NonNull OptimumPlatformResult result) {
                events.add("end " + result.getSynchronizationResult());
            }

            @Override
            public void onSynchronizationGroupStart(@NonNull String group) {
                events.add("group " + group);
            }

            @Override
            public void onSynchronizationGroupEnd(@NonNull String group, boolean success) {
                events.add("group " + group + " " + success);
            }
        };
        // execute returns the task itself; get waits up to 30 seconds for the session's result.
        SyncTask task = new TableSyncTask(context, listener, new Credentials("agent", "secret"),
                Collections.singletonList("catalog")).execute();
        OptimumPlatformResult result = task.get(30, TimeUnit.SECONDS);
        // Runs whatever is queued on the main looper, so listener calls posted there reach events
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the server thread to finish, so requests, upload and failure are complete when
        // read.
        fake.join(10000);
        return result;
    }

    private String rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = client.rawQuery("SELECT id, name, price FROM COM_Items ORDER BY id", null)) {
            while (c.moveToNext()) {
                // Rows are formatted id|name|price in id order, matching the strings the tests
                // expect.
                rows.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getDouble(2));
            }
        }
        return String.join(", ", rows);
    }

    /** Type, size (+4 for the checksum), checksum and payload, as SyncTask frames a payload. */
    private static byte[] frame(PacketWriter packet) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriterStream out = new DataWriterStream(bytes);
        out.writeInt(packet.getType().getCode());
        // An empty payload gets size 0 and no checksum. FakeServer mirrors this by reading a
        // checksum and a body only when the size is above 0.
        if (packet.getLength() == 0) {
            out.writeInt(0);
        } else {
            // The size counts the checksum int as well. For a 20-byte payload this writes 24, then
            // the checksum, then the 20 bytes.
            out.writeInt(packet.getLength() + 4);
            out.writeInt(packet.getChecksumValue());
            packet.writeTo(out);
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** What SyncContext holds: the database, the connection, the device and the packet directory. */
    private final class TestContext implements DatabaseContext, ClientInfo {
        private final Connection connection;

        TestContext(Connection connection) {
            this.connection = connection;
        }

        /**
         * The task reads and writes the client database through this context.
         */
        @Override public SQLiteDatabase getDatabase() { return client; }
        @Override public String getDatabaseName() { return ""; }
        @Override public File getCacheDirectory() { return RuntimeEnvironment.getApplication().getCacheDir(); }
        @Override public ClientInfo getClientInfo() { return this; }
        @Override public Connection getConnection() { return connection; }
        @Override public String getDeviceId() { return "device"; }
        @Override public String getAndroidId() { return "device-password"; }
        @Override public String getSerial() { return "127.0.0.1"; }
        @Override public String getModel() { return "robolectric"; }
        @Override public String getOsVersion() { return ""; }
    }

    /** The sync service's side of one session on 127.0.0.1, answering each request in turn. */
    private final class FakeServer extends Thread {
        /**
         * Port 0 picks a free port, and the backlog of one allows the single connection. The
         * socket binds only to loopback.
         */
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        /**
         * Copy-on-write lists and the volatile fields are used because the server thread writes
         * them and the test thread reads them.
         */
        final List<UUID> requests = new CopyOnWriteArrayList<>();
        final byte[] tablePacket;
        volatile String upload;
        volatile Throwable failure;
        /**
         * Only the server thread touches this flag.
         */
        private boolean tableSent;

        FakeServer(byte[] tablePacket) throws IOException {
            this.tablePacket = tablePacket;
        }

        @Override
        public void run() {
            // Exactly one connection is accepted; both sockets close when run returns.
            try (ServerSocket listening = socket; Socket link = listening.accept()) {
                DataReaderStream in = new DataReaderStream(new BufferedInputStream(link.getInputStream()));
                DataWriterStream out = new DataWriterStream(new BufferedOutputStream(link.getOutputStream()));
                // Two fixed ints from the client are checked and two more are skipped before two
                // fixed ints are sent back. A mismatch throws an AssertionError, which ends up in
                // failure.
                assertEquals(0x0237A92D, in.readInt());
                assertEquals(0x079D8040, in.readInt());
                in.readInt();
                in.readInt();
                out.writeInt(0x0F0DBAE3);
                out.writeInt(0x058E145E);
                out.flush();
                while (true) {
                    UUID request;
                    try {
                        // EOF here means the client dropped the link without CLOSE_SESSION, as it
                        // does after refusing a broken packet.
                        request = in.readUuid();
                    } catch (EOFException closed) {
                        return;
                    }
                    UUID device = in.readUuid();
                    PacketMeta.PacketType type = PacketMeta.PacketType.fromCode(in.readInt());
                    int size = in.readInt();
                    requests.add(request);
                    if (ITEMS.equals(request)) {
                        // The third int of the header is the checksum, which createReader takes
                        // along with the type and size.
                        readUpload(Codecs.createReader(in, type, size, in.readInt()));
                    } else if (size > 0) {
                        // For any other request, the checksum and the size-4 payload bytes are
                        // consumed so that the next request header lines up.
                        in.readInt();
                        new DataInputStream(in).readFully(new byte[size - 4]);
                    }
                    // Each answer echoes the request's device id unless answer replaces it.
                    answer(out, request, device);
                    if (SendRequest.CLOSE_SESSION.equals(request)) {
                        return;
                    }
                }
            } catch (Throwable e) {
                failure = e;
            }
        }

        private void readUpload(DataPacket packet) throws IOException {
            List<String> deleted = new ArrayList<>();
            List<String> changed = new ArrayList<>();
            // The first section is decoded with the state table's columns as deleted keys, and the
            // second with the table's columns as changed rows. List.toString gives the "[] [...]"
            // form.
            PacketCursor.createCursor(packet, packet.getHeader().readInt(), items.getStateTable().getColumns())
                    .readRecords(values -> deleted.add(String.valueOf(values.get("id"))));
            PacketCursor.createColumnCursor(packet, packet.getHeader().readInt(), items.getColumns())
                    .readRecords(values -> changed.add(values.get("id") + "|" + values.get("name") + "|" + values.get("price")));
            upload = deleted + " " + changed;
        }

        private void answer(DataWriterStream out, UUID request, UUID device) throws IOException {
            // By default, a request is answered with OK and an empty payload.
            UUID id = FetchRequest.OK;
            PacketWriter payload = Codecs.emptyWriter();
            if (SendRequest.CLOSE_SESSION.equals(request)) {
                // CLOSE_SESSION gets no reply; run returns right after.
                return;
            } else if (SendRequest.OPEN_SESSION.equals(request)) {
                payload = new RecordBuilder().addInteger(7).build();
            } else if (SendRequest.REQUEST_DEVICE_TOKEN.equals(request)) {
                // The token travels back in the device field of the reply header.
                device = TOKEN;
            } else if (SendRequest.SEND_DEVICE_INFO.equals(request)) {
                payload = new RecordBuilder().addInteger(5).addInteger(1).addInteger(77).build();
            } else if (SendRequest.AUTHENTICATE_USER.equals(request)) {
                payload = new RecordBuilder().addInteger(0).addInteger(0).addText("").build();
            } else if (SendRequest.REQUEST_TABLE_DATA.equals(request)) {
                // Only the first REQUEST_TABLE_DATA gets the table packet; later ones get
                // END_GROUP with an empty payload, which ends the group.
                id = tableSent ? FetchRequest.END_GROUP : ITEMS;
                if (!tableSent) {
                    tableSent = true;
                    out.writeUuid(id);
                    out.writeUuid(device);
                    // tablePacket is already framed, so it is written as raw bytes and not passed
                    // through frame.
                    out.write(tablePacket);
                    out.flush();
                    return;
                }
            }
            out.writeUuid(id);
            out.writeUuid(device);
            // Every other reply has its payload framed here, so an empty payload goes out as size
            // 0.
            out.write(frame(payload));
            out.flush();
        }
    }
}
