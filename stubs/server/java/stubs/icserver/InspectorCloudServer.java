// Stand-in for the image recognition REST service the program's Inspector Cloud client
// (ru.pelraro.android.inspector.cloud.InspectorCloud) talks to, which can't be had. It recognises
// nothing in the photos: its answer is computed from what it was sent. A recognize request names
// the display (the shop's shelf, configured here with the SKU ids of its assortment) and the
// uploaded images; each image counts as one facing of every SKU of that display, so a report
// gives per SKU "facing" = number of images of the request (merchandising reports) or, for report
// types starting with "realogram", one box per SKU side by side across each image's width.
//
// HTTPS only (the client builds "https://<host:port>/api/v<version>/"): on start it makes a
// self-signed certificate for 127.0.0.1 with the JDK's keytool in a temporary PKCS12 store;
// trustStore() names that store for the client side (javax.net.ssl.trustStore).
// Endpoints: POST uploads/ (multipart "datafile"), POST visits/, POST recognize/,
// GET reports/{id}. Requests without "Authorization: Token <key>" get 403.
package stubs.icserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class InspectorCloudServer implements AutoCloseable {
    private static final String STORE_PASSWORD = "standin";

    /** An uploaded image: its file name and size in pixels (0 when it is no readable image). */
    public static final class Image {
        public final int id;
        public final String fileName;
        public final int width, height;

        Image(int id, String fileName, int width, int height) {
            this.id = id;
            this.fileName = fileName;
            this.width = width;
            this.height = height;
        }
    }

    /** A report as computed for one report type of a recognize request. */
    static final class Report {
        final String type;
        final int display;
        final List<Integer> images;

        Report(String type, int display, List<Integer> images) {
            this.type = type;
            this.display = display;
            this.images = images;
        }
    }

    private final String token;
    private final Map<Integer, int[]> displays = new ConcurrentHashMap<>();
    private final Map<Integer, Image> images = new ConcurrentHashMap<>();
    private final Map<Integer, Report> reports = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(100);
    private HttpsServer server;
    private File store;
    private volatile String uploadAnswer;

    /** @param token the API key the client must send ("Authorization: Token &lt;token&gt;") */
    public InspectorCloudServer(String token) {
        this.token = token;
    }

    /** A display (shelf) and the SKU ids of its assortment. */
    public InspectorCloudServer display(int id, int... skuIds) {
        displays.put(id, skuIds.clone());
        return this;
    }

    /** Answers uploads (once the image is kept) with this JSON instead of the image's id and data file. */
    public InspectorCloudServer uploadAnswer(String json) {
        uploadAnswer = json;
        return this;
    }

    /** Listens on 127.0.0.1 and the port (0 picks a free one); returns the port. */
    public synchronized int start(int port) throws Exception {
        store = File.createTempFile("icserver", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "icserver", "-keyalg", "EC", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        byte[] out = keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0)
            throw new IOException("keytool: " + new String(out, StandardCharsets.UTF_8));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The PKCS12 store (password "standin") holding the server's certificate. */
    public File trustStore() {
        return store;
    }

    public String trustStorePassword() {
        return STORE_PASSWORD;
    }

    /** "METHOD path" of every request served, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public Map<Integer, Image> images() {
        return images;
    }

    public synchronized void stop() {
        if (server != null)
            server.stop(0);
        if (store != null)
            store.delete();
    }

    @Override
    public void close() {
        stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(method + " " + path);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        String answer;
        try {
            if (!("Token " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 403;
                answer = "{\"detail\":\"Invalid token.\"}";
            } else if (!path.matches("/api/v[^/]+/.*")) {
                code = 404;
                answer = "{\"detail\":\"Not found.\"}";
            } else {
                String call = path.replaceFirst("/api/v[^/]+/", "");
                if (method.equals("POST") && call.equals("uploads/")) {
                    answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    if (uploadAnswer != null)
                        answer = uploadAnswer;
                } else if (method.equals("POST") && call.equals("visits/")) {
                    answer = "{\"id\":" + ids.incrementAndGet() + "}";
                } else if (method.equals("POST") && call.equals("recognize/")) {
                    answer = recognize(new String(body, StandardCharsets.UTF_8));
                } else if (method.equals("GET") && call.matches("reports/\\d+/?")) {
                    Report report = reports.get(Integer.parseInt(call.replaceAll("\\D", "")));
                    if (report == null) {
                        code = 404;
                        answer = "{\"detail\":\"Not found.\"}";
                    } else {
                        answer = report(report);
                    }
                } else {
                    code = 404;
                    answer = "{\"detail\":\"Not found.\"}";
                }
            }
        } catch (IllegalArgumentException e) {
            code = 400;
            answer = "{\"detail\":\"" + e.getMessage().replace("\"", "'") + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Keeps the part "datafile" of a multipart body; answers its id and data file name. */
    private String upload(String contentType, byte[] body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find())
            throw new IllegalArgumentException("multipart body expected");
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0)
                break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"datafile\"")) {
                Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                String fileName = name.find() ? name.group(1) : "image";
                byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                BufferedImage picture = ImageIO.read(new ByteArrayInputStream(data));
                Image image = new Image(ids.incrementAndGet(), fileName,
                        picture != null ? picture.getWidth() : 0, picture != null ? picture.getHeight() : 0);
                images.put(image.id, image);
                return "{\"id\":" + image.id + ",\"datafile\":\"uploads/" + image.id + "/" + json(fileName) + "\"}";
            }
            start = next;
        }
        throw new IllegalArgumentException("part 'datafile' missing");
    }

    /** One report per report type over the request's images and display. */
    private String recognize(String body) {
        List<Integer> imageIds = new ArrayList<>();
        for (String n : listOf(body, "images"))
            imageIds.add(Integer.parseInt(n));
        Matcher display = Pattern.compile("\"display\"\\s*:\\s*(-?\\d+)").matcher(body);
        if (imageIds.isEmpty() || !display.find())
            throw new IllegalArgumentException("images and display must be set");
        for (int id : imageIds) {
            if (!images.containsKey(id))
                throw new IllegalArgumentException("unknown image " + id);
        }
        int displayId = Integer.parseInt(display.group(1));
        if (!displays.containsKey(displayId))
            throw new IllegalArgumentException("unknown display " + displayId);
        Map<String, Integer> made = new LinkedHashMap<>();
        for (String type : listOf(body, "report_types")) {
            String name = type.replaceAll("^\"|\"$", "");
            int id = ids.incrementAndGet();
            reports.put(id, new Report(name, displayId, imageIds));
            made.put(name, id);
        }
        StringBuilder sb = new StringBuilder("{\"id\":").append(ids.incrementAndGet()).append(",\"reports\":{");
        String sep = "";
        for (Map.Entry<String, Integer> e : made.entrySet()) {
            sb.append(sep).append('"').append(json(e.getKey())).append("\":").append(e.getValue());
            sep = ",";
        }
        return sb.append("}}").toString();
    }

    private String report(Report report) {
        int[] skus = displays.get(report.display);
        StringBuilder sb = new StringBuilder("{\"status\":\"READY\",\"report_type\":\"")
                .append(json(report.type)).append("\",\"json\":[");
        String sep = "";
        if (report.type.startsWith("realogram")) {
            for (int imageId : report.images) {
                Image image = images.get(imageId);
                int w = skus.length > 0 ? image.width / skus.length : 0;
                sb.append(sep).append("{\"image\":").append(imageId).append(",\"annotations\":[");
                for (int i = 0; i < skus.length; i++) {
                    sb.append(i > 0 ? "," : "").append("{\"sku_id\":").append(skus[i])
                            .append(",\"x\":").append(i * w).append(",\"y\":0,\"w\":").append(w)
                            .append(",\"h\":").append(image.height).append('}');
                }
                sb.append("]}");
                sep = ",";
            }
        } else {
            for (int sku : skus) {
                sb.append(sep).append("{\"sku_id\":").append(sku).append(",\"facing\":").append(report.images.size()).append('}');
                sep = ",";
            }
        }
        return sb.append("]}").toString();
    }

    private static List<String> listOf(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
        List<String> items = new ArrayList<>();
        if (m.find()) {
            for (String s : m.group(1).split(",")) {
                if (!s.trim().isEmpty())
                    items.add(s.trim());
            }
        }
        return items;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** By hand: java stubs.icserver.InspectorCloudServer &lt;port&gt; &lt;token&gt; &lt;display&gt;=&lt;sku&gt;,&lt;sku&gt;... */
    public static void main(String[] args) throws Exception {
        InspectorCloudServer s = new InspectorCloudServer(args[1]);
        for (int i = 2; i < args.length; i++) {
            String[] d = args[i].split("=");
            s.display(Integer.parseInt(d[0]), Arrays.stream(d[1].split(",")).mapToInt(Integer::parseInt).toArray());
        }
        int port = s.start(Integer.parseInt(args[0]));
        System.out.println("Listening on 127.0.0.1:" + port + ", certificate in " + s.trustStore());
    }
}
