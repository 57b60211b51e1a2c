package ru.pelraro.android.optimum.printing;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.printing.prefs.IPrinterSettings;
import ru.pelraro.android.optimum.printing.printing.IPrintProgressListener;
import ru.pelraro.android.optimum.printing.printing.Printers;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.printing.printing.Quality;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.printing.form.ObjectType;
import ru.pelraro.android.optimum.printing.printing.printers.PaperType;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintFormKind;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintFormType;
import ru.pelraro.android.optimum.printing.printing.storage.IMathRounder;
import ru.pelraro.android.optimum.printing.printing.storage.IStorage;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

/**
 * A print form goes through PrintingManager to a Datecs CMP-30 printer over WiFiConnection; a
 * listener on 127.0.0.1 stands in for the printer and must receive the form's filled-in lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrintToWiFiPrinterTest {

    private static final String TEMPLATE =
            "// invoice\r\n"
            + "Накладная N $OrderNumber\r\n"
            + "Клиент: $ClientName\r\n"
            + "Итого: $OrderSum\r\n";

    /** PrintingManager holds its listener weakly, as a screen holds itself: the test keeps it. */
    private IPrintProgressListener listener;

    @Test
    public void printFormReachesNetworkPrinter() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(30000);
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread device = new Thread(() -> {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                s.setSoTimeout(30000);
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) >= 0; )
                    synchronized (received) { received.write(buf, 0, n); }
            } catch (Exception ignored) {
            }
        });
        device.start();

        Map<String, String> order = new HashMap<>();
        order.put("Number", "A-17");
        order.put("Sum", "1234.50");
        HashMap<ObjectType, IStorage> storages = new HashMap<>();
        storages.put(ObjectType.Order, mapStorage(order));
        storages.put(ObjectType.Client, mapStorage(java.util.Collections.singletonMap("Name", "ООО Ромашка")));
        VariableStorage storage = new VariableStorage(storages, new IMathRounder() {
            @Override public double round(double value) { return Math.round(value * 100) / 100.0; }
            @Override public boolean isShowDoubleCurrency() { return false; }
        });

        PrintingTaskInfo info = new PrintingTaskInfo(RuntimeEnvironment.getApplication(),
                settings(new NetworkAddress("127.0.0.1:" + server.getLocalPort(), 0)));
        info.addTaskItem(new PrintingTaskInfo.Item(storage, form(TEMPLATE)));

        final AtomicReference<Exception> error = new AtomicReference<>();
        final boolean[] done = {false};
        listener = new IPrintProgressListener() {
            @Override public void onProgress(String text) { }
            @Override public void onComplete(Exception e) { error.set(e); done[0] = true; }
        };
        PrintingManager.getInstance().setListener(listener);
        PrintingManager.getInstance().print(info);

        long deadline = System.currentTimeMillis() + 60000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        device.join(5000);
        server.close();

        assertTrue("printing did not finish in time", done[0]);
        assertNull(error.get());
        String text;
        synchronized (received) { text = new String(received.toByteArray(), "windows-1251"); }
        assertTrue(text, text.contains("Накладная N A-17"));
        assertTrue(text, text.contains("Клиент: ООО Ромашка"));
        assertTrue(text, text.contains("Итого: 1234.50"));
    }

    private static IStorage mapStorage(final Map<String, String> values) {
        return (name, type) -> values.containsKey(name) ? new Value(Value.Type.String, values.get(name)) : null;
    }

    private static IPrintForm form(final String template) {
        return new IPrintForm() {
            @Override public IPrintFormKind kind() { return new Kind(); }
            @Override public IPrintFormType type() { return new Type(); }
            @Override public String template() { return template; }
            @Override public int copies() { return 1; }
        };
    }

    private static class Kind implements IPrintFormKind {
        @Override public int id() { return 1; }
        @Override public String name() { return "Original"; }
    }

    private static class Type implements IPrintFormType {
        @Override public int id() { return 1; }
        @Override public String name() { return "Invoice"; }
        @Override public int copies() { return 1; }
        @Override public void setCopies(int i) { }
    }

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
