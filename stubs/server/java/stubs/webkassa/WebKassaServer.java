// Stand-in for the WebKassa online cash register service, which can't be had here: a small working
// HTTP server on the plain JDK (com.sun.net.httpserver), bound to 127.0.0.1, written for this project
// from what the program's client (core/webkassa/WebKassaManagerOnline) sends and reads. JSON names are
// UpperCamelCase, dates "dd.MM.yyyy HH:mm:ss"; every answer is HTTP 200 with {"Data": ...} or
// {"Errors": [{"Code": n, "Text": "..."}]}.
//
//   POST /api/authorize               {Login, Password}                -> Data {Token}
//   POST /api/Check                   a check (Token, CashboxUniqueNumber, OperationType 2 sale / 3
//                                     return, Positions, Payments, Change, ExternalCheckNumber, ...)
//                                     -> Data {CheckNumber, CheckOrderNumber, ShiftNumber, DateTime,
//                                     EmployeeName, TicketUrl, Cashbox {..., Ofd}, OfflineMode}
//   POST /api/Ticket/PrintFormat      {Token, CashboxUniqueNumber, ExternalCheckNumber} -> Data {Lines}
//   POST /api/Check/HistoryByNumber   {Token, CashboxUniqueNumber, Number, ShiftNumber} -> Data {...}
//
// Every call needs the X-API-KEY header. Rules it keeps: login, password and API key must match its
// settings; a token is valid until expireTokens(); the cashbox must be its own; a check's payments must
// pay its total (sum of Count x Price - Discount + Markup of the positions not cancelled) plus Change;
// the tax of a position with TaxType 100 must be its total x TaxPercent / (100 + TaxPercent); an
// ExternalCheckNumber it has already registered is refused with code 14 (the check is then found through
// PrintFormat and HistoryByNumber); a return must name a check it registered. It keeps the checks it
// registered (checks()) and counts the calls per path (calls()).
//
// Error codes: 1 wrong API key, login or password; 2 token not valid; 3 no token; 6 unknown cashbox;
// 8 check not found; 9 return basis not found; 11 payments do not pay the total; 12 wrong tax sum;
// 14 check already registered.
//
// Run by hand:  javac -d /tmp/webkassa stubs/server/java/stubs/json/Json.java \
//                   stubs/server/java/stubs/webkassa/WebKassaServer.java
//               java -cp /tmp/webkassa stubs.webkassa.WebKassaServer 8090 api-key login password CASHBOX-1
// and set the agent's attributes 16000192 = http://127.0.0.1:8090, 16000397 = api-key,
// 16000205/16000206 = login/password, 16000204 = CASHBOX-1.
package stubs.webkassa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.json.Json;

public final class WebKassaServer implements AutoCloseable {

    /** One registered check, as it was sent and as it was numbered. */
    public static final class Check {
        public final Map<String, Object> request;
        public final String checkNumber;
        public final int checkOrderNumber;
        public final int shiftNumber;
        public final Date dateTime;
        public final double total;

        Check(Map<String, Object> request, String checkNumber, int checkOrderNumber, int shiftNumber,
                Date dateTime, double total) {
            this.request = request;
            this.checkNumber = checkNumber;
            this.checkOrderNumber = checkOrderNumber;
            this.shiftNumber = shiftNumber;
            this.dateTime = dateTime;
            this.total = total;
        }

        public String externalCheckNumber() { return str(request.get("ExternalCheckNumber")); }
        public int operationType() { return num(request.get("OperationType")).intValue(); }

        @SuppressWarnings("unchecked")
        public List<Map<String, Object>> positions() { return (List<Map<String, Object>>) request.get("Positions"); }

        @SuppressWarnings("unchecked")
        public List<Map<String, Object>> payments() { return (List<Map<String, Object>>) request.get("Payments"); }

        public double paid() {
            double sum = 0;
            for (Map<String, Object> p : payments()) sum += num(p.get("Sum")).doubleValue();
            return round2(sum);
        }
    }

    private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";

    private final String apiKey;
    private final String login;
    private final String password;
    private final String cashboxUniqueNumber;
    /**
     * Fixed for every cashbox in this stub, while the real service reports the registration and
     * identity numbers of the cashbox it was asked about.
     */
    private final String registrationNumber = "600300012345";
    private final String identityNumber = "1234";
    private final String employeeName;

    private final List<Check> checks = Collections.synchronizedList(new ArrayList<>());
    /**
     * A token here stays valid with no time limit until expireTokens() clears the set, unlike the
     * real service, whose tokens lapse on their own.
     */
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private final AtomicInteger dropResponses = new AtomicInteger();
    /**
     * Always 1, so every check falls into one shift and CheckOrderNumber just counts all checks
     * registered; the real service opens and closes shifts, and their numbers grow.
     */
    private final int shiftNumber = 1;
    private long nextCheckNumber = 1000000001L;
    private HttpServer server;

    public WebKassaServer(String apiKey, String login, String password, String cashboxUniqueNumber) {
        this.apiKey = apiKey;
        this.login = login;
        this.password = password;
        this.cashboxUniqueNumber = cashboxUniqueNumber;
        this.employeeName = login;
    }

    /** Starts on 127.0.0.1 and the given port (0: any free one); returns the port. */
    public int start(int port) throws IOException {
        // Plain HTTP only, whereas the real service is reached over HTTPS.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    @Override
    public void close() { stop(); }

    /** The checks registered so far, in order. */
    public List<Check> checks() {
        synchronized (checks) { return new ArrayList<>(checks); }
    }

    /** How many calls reached the given path, e.g. "/api/Check". */
    public int calls(String path) {
        AtomicInteger n = calls.get(path);
        return n != null ? n.get() : 0;
    }

    /** Makes every token issued so far invalid (as after their lifetime). */
    public void expireTokens() { tokens.clear(); }

    /**
     * The next n answers to /api/Check break off half-way, as when the connection is lost after the
     * service has registered the check.
     */
    public void dropCheckResponses(int n) { dropResponses.set(n); }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        calls.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        Map<String, Object> answer;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "{}");
                return;
            }
            Map<String, Object> body = Json.object(read(ex.getRequestBody()));
            if (!apiKey.equals(ex.getRequestHeaders().getFirst("X-API-KEY"))) {
                answer = error(1, "Invalid API key");
            } else {
                switch (path) {
                    case "/api/authorize": answer = authorize(body); break;
                    case "/api/Check": answer = check(body); break;
                    case "/api/Ticket/PrintFormat": answer = printFormat(body); break;
                    case "/api/Check/HistoryByNumber": answer = history(body); break;
                    default:
                        send(ex, 404, "{}");
                        return;
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, Json.write(error(0, "Bad request: " + e.getMessage())));
            return;
        }
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        if ("/api/Check".equals(path) && dropResponses.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            // The headers promise the whole answer but only half of it comes before the connection closes.
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes, 0, bytes.length / 2);
            out.flush();
            // fewer bytes than promised: closing the exchange closes the connection
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> authorize(Map<String, Object> body) {
        if (!login.equals(str(body.get("Login"))) || !password.equals(str(body.get("Password")))) {
            return error(1, "Invalid login or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Token", token);
        return data(data);
    }

    /** Null when the token and cashbox are good, else the error answer. */
    private Map<String, Object> refuse(Map<String, Object> body) {
        String token = str(body.get("Token"));
        if (token == null || token.isEmpty()) return error(3, "Not authorized");
        if (!tokens.contains(token)) return error(2, "Token is not valid or has expired");
        if (!cashboxUniqueNumber.equals(str(body.get("CashboxUniqueNumber")))) {
            return error(6, "Unknown cashbox " + body.get("CashboxUniqueNumber"));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> check(Map<String, Object> body) {
        Map<String, Object> refused = refuse(body);
        if (refused != null) return refused;
        String external = str(body.get("ExternalCheckNumber"));
        if (external != null && find(external) != null) {
            return error(14, "Check " + external + " is already registered");
        }
        int operationType = num(body.get("OperationType")).intValue();
        if (operationType == 3) {
            Map<String, Object> basis = (Map<String, Object>) body.get("ReturnBasisDetails");
            if (basis == null || findByNumber(str(basis.get("CheckNumber"))) == null) {
                return error(9, "Return basis check not found");
            }
        }
        double total = 0;
        for (Map<String, Object> p : (List<Map<String, Object>>) body.get("Positions")) {
            if (Boolean.TRUE.equals(p.get("IsStorno"))) continue;
            double sum = round2(num(p.get("Count")).doubleValue() * num(p.get("Price")).doubleValue()
                    - num(p.get("Discount")).doubleValue() + num(p.get("Markup")).doubleValue());
            int percent = num(p.get("TaxPercent")).intValue();
            if (num(p.get("TaxType")).intValue() == 100) {
                double tax = BigDecimal.valueOf(sum).multiply(BigDecimal.valueOf(percent))
                        .divide(BigDecimal.valueOf(100 + percent), 2, RoundingMode.HALF_UP).doubleValue();
                if (Math.abs(tax - num(p.get("Tax")).doubleValue()) > 0.005) {
                    return error(12, "Wrong tax " + p.get("Tax") + " of " + p.get("PositionName") + ", expected " + tax);
                }
            }
            total += sum;
        }
        total = round2(total);
        double paid = 0;
        for (Map<String, Object> p : (List<Map<String, Object>>) body.get("Payments")) {
            paid += num(p.get("Sum")).doubleValue();
        }
        double change = body.get("Change") != null ? num(body.get("Change")).doubleValue() : 0;
        if (Math.abs(round2(paid) - round2(total + change)) > 0.005) {
            return error(11, "Payments " + round2(paid) + " do not pay the total " + total);
        }
        int orderNumber = 1;
        for (Check c : checks) if (c.shiftNumber == shiftNumber) orderNumber++;
        Check check = new Check(body, String.valueOf(nextCheckNumber++), orderNumber, shiftNumber, new Date(), total);
        checks.add(check);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("CheckNumber", check.checkNumber);
        data.put("DateTime", date(check.dateTime));
        data.put("OfflineMode", false);
        data.put("Cashbox", cashbox(true));
        data.put("CheckOrderNumber", check.checkOrderNumber);
        data.put("ShiftNumber", check.shiftNumber);
        data.put("EmployeeName", employeeName);
        data.put("TicketUrl", ticketUrl(check));
        return data(data);
    }

    private synchronized Map<String, Object> printFormat(Map<String, Object> body) {
        Map<String, Object> refused = refuse(body);
        if (refused != null) return refused;
        Check check = find(str(body.get("ExternalCheckNumber")));
        if (check == null) return error(8, "Check not found");
        List<Object> lines = new ArrayList<>();
        // The seller's name and BIN are fixed text in this stub, while the real service prints the
        // details of the cashbox owner.
        line(lines, "ТОО Stand-in");
        line(lines, "БИН 123456789012");
        line(lines, "Смена " + check.shiftNumber);
        line(lines, "Порядковый номер чека №" + check.checkOrderNumber);
        line(lines, "Кассир " + employeeName);
        line(lines, check.operationType() == 3 ? "ВОЗВРАТ ПРОДАЖИ" : "ПРОДАЖА");
        int n = 1;
        for (Map<String, Object> p : check.positions()) {
            line(lines, n++ + ". " + p.get("PositionName"));
            line(lines, Json.write(p.get("Count")) + " x " + Json.write(p.get("Price")));
        }
        line(lines, "ИТОГО: " + Json.write(check.total));
        line(lines, "Дата: " + date(check.dateTime));
        line(lines, "ФП: " + check.checkNumber);
        line(lines, "РНМ: " + registrationNumber);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Lines", lines);
        return data(data);
    }

    private synchronized Map<String, Object> history(Map<String, Object> body) {
        Map<String, Object> refused = refuse(body);
        if (refused != null) return refused;
        Check check = findByNumber(str(body.get("Number")));
        if (check == null || !String.valueOf(check.shiftNumber).equals(str(body.get("ShiftNumber")))) {
            return error(8, "Check not found");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("OrderNumber", check.checkOrderNumber);
        data.put("Number", check.checkNumber);
        data.put("RegistratedOn", date(check.dateTime));
        data.put("ShiftNumber", check.shiftNumber);
        data.put("EmployeeName", employeeName);
        data.put("TicketUrl", ticketUrl(check));
        data.put("Ofd", ofd());
        data.put("CashboxIdentityNumber", identityNumber);
        data.put("CashboxRegistrationNumber", registrationNumber);
        data.put("CashboxUniqueNumber", cashboxUniqueNumber);
        return data(data);
    }

    private Check find(String externalCheckNumber) {
        for (Check c : checks) if (c.externalCheckNumber() != null && c.externalCheckNumber().equals(externalCheckNumber)) return c;
        return null;
    }

    private Check findByNumber(String number) {
        for (Check c : checks) if (c.checkNumber.equals(number)) return c;
        return null;
    }

    private Map<String, Object> cashbox(boolean withOfd) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("UniqueNumber", cashboxUniqueNumber);
        m.put("RegistrationNumber", registrationNumber);
        m.put("IdentityNumber", identityNumber);
        if (withOfd) m.put("Ofd", ofd());
        return m;
    }

    private static Map<String, Object> ofd() {
        Map<String, Object> m = new LinkedHashMap<>();
        // A fixed operator name and host, where the real service names the fiscal data operator
        // the cashbox is attached to.
        m.put("Name", "Stand-in OFD");
        m.put("Host", "127.0.0.1");
        return m;
    }

    private String ticketUrl(Check check) {
        // Points at the loopback address, so the link opens no receipt; the real service gives a
        // working receipt page.
        return "http://127.0.0.1/ticket?i=" + identityNumber + "&f=" + registrationNumber + "&fp=" + check.checkNumber;
    }

    private static void line(List<Object> lines, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Order", lines.size() + 1);
        m.put("Value", value);
        lines.add(m);
    }

    private static String date(Date d) {
        return new SimpleDateFormat(DATE_FORMAT).format(d);
    }

    private static Map<String, Object> data(Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Data", data);
        return m;
    }

    private static Map<String, Object> error(int code, String text) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("Code", code);
        e.put("Text", text);
        List<Object> list = new ArrayList<>();
        list.add(e);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Errors", list);
        return m;
    }

    static String str(Object o) { return o == null ? null : o instanceof Double ? Json.write(o) : o.toString(); }

    static Number num(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return (Number) o;
        return Double.valueOf(o.toString());
    }

    static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        WebKassaServer s = new WebKassaServer(
                args.length > 1 ? args[1] : "api-key",
                args.length > 2 ? args[2] : "cashier@example.kz",
                args.length > 3 ? args[3] : "password",
                args.length > 4 ? args[4] : "SWK00000001");
        System.out.println("WebKassa stand-in on 127.0.0.1:" + s.start(port));
    }
}
