package ru.pelraro.android.optimum.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.core.log.LoggerManager;
import ru.pelraro.android.optimum.core.print.PrintingContext;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormKind;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormType;
import ru.pelraro.android.optimum.database.DbMaintainer;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.persistent.mappers.DocumentTypesMapper;
import ru.pelraro.android.optimum.printing.fiscal.IListener;
import ru.pelraro.android.optimum.printing.fiscal.ListenerTask;
import ru.pelraro.android.optimum.printing.fiscal.mini54.Mini54;
import ru.pelraro.android.optimum.printing.fiscal.mini54.utils.CRC16;
import ru.pelraro.android.optimum.printing.prefs.IPrinterSettings;
import ru.pelraro.android.optimum.printing.printing.IPrintProgressListener;
import ru.pelraro.android.optimum.printing.printing.Printers;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.printing.printing.Quality;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.printing.printers.PaperType;
import ru.pelraro.android.optimum.printing.printing.printers.text.DatecsCMP30Printer;

/**
 * A document's print form, as the program prints it: the form template is a record of
 * DS_PrintForms, PrintingContext builds the task items (DbPrintForm plus the document's
 * storages from StorageFactory) and PrintingManager sends them to a Wi-Fi printer; a listener
 * on 127.0.0.1 stands in for the printer and must receive the document's lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrintDocumentFormTest {

    /**
     * The same numbers go into the DS_PrintForms row (AttrID, AttrValueID) and into the
     * PrintFormType and PrintFormKind passed to PrintingContext.create, which ties the stored row
     * to the requested form; change both together.
     */
    private static final int FORM_TYPE = 7;
    private static final int FORM_KIND = 1;
    /**
     * Inserted as DocTypeID below and read back through DocumentType.get, so both places must use
     * this value.
     */
    private static final int DOC_TYPE = 1;

    /**
     * The assertions expect each $ field replaced from the invoice: "Накладная N $OrderNumber"
     * must reach the printer as "Накладная N A-17", and $AgentName and $ClientName must become the
     * own firm's and the client's names.
     */
    private static final String TEMPLATE =
            "// invoice\r\n"
            + "Накладная N $OrderNumber\r\n"
            + "Поставщик: $AgentName\r\n"
            + "Клиент: $ClientName\r\n";

    /** PrintingManager holds its listener weakly, as a screen holds itself: the test keeps it. */
    private IPrintProgressListener listener;

    @Test
    public void documentPrintFormReachesNetworkPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggerManager.init(app.getFilesDir().getPath());
        // The database is opened and handed to PersistentFacade before any row is inserted or any
        // mapper is added.
        SQLiteDatabase db = new DbMaintainer(app, "optimum.db").getWritableDatabase();
        PersistentFacade.getInstance().OnDatabaseLoaded(db);
        ContentValues form = new ContentValues();
        form.put("AttrID", FORM_TYPE);
        form.put("AttrValueID", FORM_KIND);
        form.put("DefaultValue", 1);
        // The template is stored as UTF-16LE bytes, while the printer's bytes are decoded as
        // windows-1251 further down, so the Cyrillic text has to be re-encoded somewhere between
        // storage and socket.
        form.put("FormTemplate", TEMPLATE.getBytes("UTF-16LE"));
        form.put("FormFlag", 0);
        // SQLiteDatabase.insert returns -1 on failure, hence the check for a non-negative row id.
        assertTrue(db.insert("DS_PrintForms", null, form) >= 0);
        // The document's type, as synchronisation fills DocTypes.
        ContentValues docType = new ContentValues();
        docType.put("DocTypeID", DOC_TYPE);
        docType.put("DocTypeName", "Накладная");
        docType.put("DocTypeShortName", "Накл");
        docType.put("DocAttrFlag", 0);
        assertTrue(db.insert("DocTypes", null, docType) >= 0);
        // The mapper is registered after the row exists and before DocumentType.get on the invoice
        // needs it.
        PersistentFacade.getInstance().addMapper(DocumentType.class, new DocumentTypesMapper());

        Invoice doc = new Invoice();
        doc.setDocumentType(DocumentType.get(DOC_TYPE));
        doc.setDocumentNumber("A-17");
        doc.setOwnFirm(person(1, "ООО Поставщик"));
        doc.setClient(person(2, "ООО Ромашка"));

        HashMap<PrintFormType, List<PrintFormKind>> types = new HashMap<>();
        List<PrintFormKind> kinds = new ArrayList<>();
        kinds.add(new PrintFormKind(FORM_KIND, "Original"));
        types.put(new PrintFormType(FORM_TYPE, "Invoice"), kinds);
        // The map asks for one form type with one kind; a null result means no context could be
        // built for this document.
        PrintingContext pc = PrintingContext.create(app, doc, types);
        assertNotNull(pc);

        // Port 0 lets the system pick a free port, and the backlog of 1 is enough for the single
        // connection expected. The timeout bounds accept to 30 s, so the device thread cannot hang
        // if the printer code never connects.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(30000);
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread device = listen(server, received);

        PrintingTaskInfo info = new PrintingTaskInfo(app,
                settings(new NetworkAddress("127.0.0.1:" + server.getLocalPort(), 0)));
        info.addTaskItems(pc.getPrintingTaskItems());

        final AtomicReference<Exception> error = new AtomicReference<>();
        // A one-element array lets the anonymous listener set the flag that the polling loop
        // reads; the error goes into an AtomicReference for the same reason.
        final boolean[] done = {false};
        listener = new IPrintProgressListener() {
            @Override public void onProgress(String text) { }
            @Override public void onComplete(Exception e) { error.set(e); done[0] = true; }
        };
        PrintingManager.getInstance().setListener(listener);
        PrintingManager.getInstance().print(info);

        // Polls for up to 60 s. Each pass idles the Robolectric main looper so that callbacks
        // posted to it, such as the listener's, actually run.
        long deadline = System.currentTimeMillis() + 60000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Waits up to 5 s for the device thread to reach end of stream; closing the server ends a
        // pending accept if no connection ever came.
        device.join(5000);
        server.close();

        assertTrue("printing did not finish in time", done[0]);
        assertNull(error.get());
        String text;
        // Locks on received, as the writer thread does, so a partly written buffer is never read.
        synchronized (received) { text = new String(received.toByteArray(), "windows-1251"); }
        assertTrue(text, text.contains("Накладная N A-17"));
        assertTrue(text, text.contains("Поставщик: ООО Поставщик"));
        assertTrue(text, text.contains("Клиент: ООО Ромашка"));
    }

    /**
     * The fiscal register's reader: a Mini54 reply behind a stray byte is parsed and taken from the
     * buffer, and a link that fails to read tells the register's listener.
     */
    @Test
    public void fiscalReplyAfterAStrayByteIsReadAndAFailedReadIsReported() throws Exception {
        byte[] reply = {27, 3, 0, 51, 48, 0}; // start, length 3, the command's id, error code 0
        // The list starts with byte 5 ahead of the reply, followed by the reply and then the bytes
        // CRC16.calculate gives for the reply.
        List<Byte> received = new ArrayList<>(List.of((byte) 5));
        for (byte b : reply) received.add(b);
        for (byte b : CRC16.calculate(reply)) received.add(b);
        Mini54 register = new Mini54();
        // handleResponse returns what is left in the list; empty means both the extra byte and the
        // whole reply were taken. The list is printed if the assertion fails.
        assertTrue(received.toString(), register.handleResponse(received).isEmpty());

        AtomicReference<Exception> error = new AtomicReference<>();
        register.setListener(new IListener() {
            @Override public void onError(Exception e) { error.set(e); }
            @Override public void onComplete() { }
            @Override public void onStart() { }
        });
        // The executor starts a new thread for each runnable. The pair gives the task the register
        // and a link reported as connected whose getInputStream throws, and get waits at most 10 s
        // for the task.
        new ListenerTask().executeOnExecutor(r -> new Thread(r).start(), new Pair<>(register, link(new boolean[] {true}, null)))
                .get(10, TimeUnit.SECONDS);
        assertNotNull("the listener hears of the failed read", error.get());
    }

    /** Print data that the printer's link did not take while it was down goes out once it is back. */
    @Test
    public void printDataNotTakenWhileThePrinterIsAwayGoesOutLater() throws Exception {
        // Starts down; connect on the link sets it to true, so it is forced back to false after
        // prepare.
        boolean[] up = {false};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The anonymous subclass exposes sendData through put; var is needed to call put on that
        // anonymous type.
        var printer = new DatecsCMP30Printer() { void put(byte[] data) { sendData(data); } };
        printer.prepare(link(up, out));
        up[0] = false;
        printer.put(new byte[600]); // more than a package
        up[0] = true;
        printer.finish();
        // 600 means every byte was written once after the link came back, none lost and none
        // repeated.
        assertEquals(600, out.size());
    }

    /**
     * connect always succeeds and sets the shared flag, disconnect clears it, and isConnected
     * reads it. getOutputStream returns out, which is null in the fiscal test; getInputStream
     * always throws IOException.
     */
    private static IConnection link(boolean[] up, OutputStream out) {
        return new IConnection() {
            @Override public boolean connect() { return up[0] = true; }
            @Override public void disconnect() { up[0] = false; }
            @Override public boolean isConnected() { return up[0]; }
            @Override public OutputStream getOutputStream() { return out; }
            @Override public InputStream getInputStream() throws IOException { throw new IOException("connection reset"); }
        };
    }

    /** The printer's side: a thread that takes one connection and keeps what it is sent in received. */
    public static Thread listen(ServerSocket printer, ByteArrayOutputStream received) {
        // Accepts one connection and appends each read into received until end of stream. Any
        // exception, including an accept or read timeout, just ends the thread, leaving whatever
        // had arrived.
        Thread device = new Thread(() -> {
            try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                s.setSoTimeout(30000);
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) >= 0; )
                    synchronized (received) { received.write(buf, 0, n); }
            } catch (Exception ignored) {
            }
        });
        device.start();
        return device;
    }

    private static Person person(int id, String name) {
        // Only the id and the name vary; the name fills two string arguments and the other strings
        // are empty.
        return new Person(4, id, 0, 1, 0, 0, name, name, "", "", "", "", "", "", "", "");
    }

    /**
     * A roll-paper DatecsCMP30Printer over Wi-Fi at the given address, with minimum send speed and
     * best quality; typeface and code page are null.
     */
    private static IPrinterSettings settings(final NetworkAddress address) {
        return new IPrinterSettings() {
            @Override public PaperType getPaperType() { return PaperType.ROLL; }
            @Override public Printers getPrinterType() { return Printers.DatecsCMP30Printer; }
            @Override public NetworkAddress getPrinterAddress() { return address; }
            @Override public RemoteSettings.ConnectionType getPrinterConnection() { return RemoteSettings.ConnectionType.WiFi; }
            @Override public Typeface getTypeface() { return null; }
            @Override public SendSpeed getSendSpeed() { return SendSpeed.Min; }
            @Override public boolean isSecurity() { return false; }
            @Override public String getCodePage() { return null; }
            @Override public Quality getQuality() { return Quality.Best; }
        };
    }
}
