/*
 * Exercises the online cash register client end to end under Robolectric. setUp builds a fresh
 * database with two document types, two taxed products priced on the client's price list, a
 * payment type, and the agent's register settings pointing at a WebKassaServer started on a local
 * free port. Each test makes an accepted order and its stored payment through paymentForNewOrder,
 * hands the payments to WebKassaManager.create(3, ...), and fiscalize idles the main looper until
 * the Run listener reports that the run ended. The assertions then compare what the server
 * recorded (calls per path, checks and their positions) with the payment reloaded from the
 * database, its saved attributes and its accepted state.
 */
package ru.pelraro.android.optimum.core.webkassa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import ru.pelraro.android.optimum.core.app.PersistentFacadeManager;
import ru.pelraro.android.optimum.core.log.LoggerManager;
import ru.pelraro.android.optimum.database.DbMaintainer;
import ru.pelraro.android.optimum.database.TestRows;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.states.AcceptValidator;
import stubs.webkassa.WebKassaServer;

/**
 * A fiscal receipt for the payment of an order goes to the WebKassa stand-in on 127.0.0.1 through
 * the program's own online cash register client: WebKassaManager.create(3, payments) (register type 3,
 * WebKassaManagerOnline) reads its address, API key, login, password and cashbox from the agent's
 * attributes, authorizes, sends the check built from the order lines and the payment, and saves the
 * fiscal data the service answers on the payment, which it then accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebKassaOnlineTest {

    /**
     * Row ids shared by the inserted rows and the assertions, so a check position or a stored
     * attribute can be traced back to the row that produced it.
     */
    private static final int AGENT = 10;
    private static final int CLIENT = 20;
    private static final int OWN_FIRM = 30;
    private static final int TEA = 101;
    private static final int SUGAR = 102;
    private static final int PRICE_LIST = 1;
    private static final int PAYMENT_TYPE = 3;
    /**
     * The server is built with the same API key and cashbox that are written into the agent
     * attributes, so authorization succeeds and the check's CashboxUniqueNumber can be compared
     * with CASHBOX.
     */
    private static final String API_KEY = "test-api-key";
    private static final String CASHBOX = "SWK00012345";

    private SQLiteDatabase db;
    private Application app;
    /**
     * Each test gets its own server instance from setUp, so call counts and recorded checks hold
     * only that test's traffic.
     */
    private WebKassaServer server;

    @Before
    public void setUp() throws Exception {
        // The logger, database, persistence facade, facade manager and action log are set up in
        // this order, before any row is inserted or read.
        app = RuntimeEnvironment.getApplication();
        LoggerManager.init(app.getFilesDir().getPath());
        db = new DbMaintainer(app, "optimum.db").getWritableDatabase();
        PersistentFacade.getInstance().OnDatabaseLoaded(db);
        PersistentFacadeManager.init();
        ActionLog.init(app);

        server = new WebKassaServer(API_KEY, "cashier@shop.kz", "secret", CASHBOX);
        // Port 0 lets start pick a free port, and the port it returns goes into the register
        // address attribute below, so runs never depend on a fixed port.
        int port = server.start(0);

        // Type 0 is the one paymentForNewOrder asks for through DocumentType.get(0).
        insert("DocTypes", "DocTypeID", 0, "DocTypeName", "Заказ", "DocTypeShortName", "Зак",
                "DocAttrFlag", 0);
        insert("DocTypes", "DocTypeID", 56, "DocTypeName", "Оплата", "DocTypeShortName", "Опл",
                "DocAttrFlag", 0);
        face(AGENT, "Агент");
        face(CLIENT, "ТОО Ромашка");
        face(OWN_FIRM, "ТОО Поставщик");
        // Tea carries VAT 12 %, sugar none.
        insert("DS_Items", "iID", TEA, "itID", 1, "iName", "Чай", "iShortName", "Чай", "iNDS", 12.0);
        insert("DS_Items", "iID", SUGAR, "itID", 1, "iName", "Сахар", "iShortName", "Сахар", "iNDS", 0.0);
        insert("DS_PriceLists", "plID", PRICE_LIST, "plName", "Базовый");
        insert("DS_Faces_PriceLists", "fID", CLIENT, "plID", PRICE_LIST);
        // addLine takes these prices: tea 56 and sugar 10, the values the first test expects as
        // check prices.
        insert("DS_Items_Prices", "iID", TEA, "plID", PRICE_LIST, "CostRoubles", 56.0);
        insert("DS_Items_Prices", "iID", SUGAR, "plID", PRICE_LIST, "CostRoubles", 10.0);
        // paymentForNewOrder sets this payment type on the order before accepting it.
        insert("DS_PaymentTypes", "ptID", PAYMENT_TYPE, "ptName", "Наличные", "ptType", 0);

        agentAttribute(135, "0");
        agentAttribute(141, "-1");
        // The online cash register settings: address (the stand-in), API key, login, password, cashbox.
        agentAttribute(16000192, "http://127.0.0.1:" + port + "/");
        agentAttribute(16000397, API_KEY);
        agentAttribute(16000205, "cashier@shop.kz");
        agentAttribute(16000206, "secret");
        agentAttribute(16000204, CASHBOX);

        // The payment attributes the program writes (the check's guid and the fiscal data), as the
        // server's attribute list defines them.
        for (int attrId : new int[] {16000199, 4091, 4092, 4093, 16000196, 16000197, 16000198,
                16000200, 16000201, 16000202, 16000203, 16000209}) {
            // Each id gets a DS_Attributes definition row, so the values the manager writes on the
            // payment have definitions to belong to. Several of them are read back by text() in
            // the tests.
            insert("DS_Attributes", "AttrID", attrId, "AttrTypeID", 2, "AttrName", "A" + attrId);
        }

        // The agent id makes the rows inserted under AGENT the settings in force, including the
        // register settings the manager reads.
        Options.getInstance().set("AgentID", AGENT);
        PriceManager.setPriceOwnerType(1);
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so no server outlives its test.
        server.stop();
    }

    @Test
    public void paymentReceiptReachesTheCashRegisterWithItsSumsAndFiscalDataIsSavedOnThePayment()
            throws Exception {
        // Two tea and three sugar: 2 x 56 + 3 x 10 = 142, the total and the paid sum asserted
        // below. The payment stays unaccepted until fiscal data is saved on it.
        Payment payment = paymentForNewOrder(2, 3);
        assertFalse(payment.isAccepted());

        Run run = fiscalize(Collections.singletonList(payment));
        assertTrue("errors: " + run.errors, run.ok);

        // Exactly one authorization and one registered check for a single payment.
        assertEquals(1, server.calls("/api/authorize"));
        assertEquals(1, server.checks().size());
        WebKassaServer.Check check = server.checks().get(0);
        assertEquals(2, check.operationType());
        assertEquals(CASHBOX, check.request.get("CashboxUniqueNumber"));
        // tea 2 x 56 = 112 with 12 % VAT inside (12.00), sugar 3 x 10 = 30 without VAT
        List<Map<String, Object>> positions = check.positions();
        assertEquals(2, positions.size());
        Map<String, Object> tea = position(positions, "Чай");
        assertEquals(2.0, num(tea.get("Count")), 0.0);
        assertEquals(56.0, num(tea.get("Price")), 0.0);
        assertEquals(12.0, num(tea.get("Tax")), 0.0);
        assertEquals(12.0, num(tea.get("TaxPercent")), 0.0);
        assertEquals(100.0, num(tea.get("TaxType")), 0.0);
        assertEquals(String.valueOf(TEA), tea.get("PositionCode"));
        Map<String, Object> sugar = position(positions, "Сахар");
        assertEquals(3.0, num(sugar.get("Count")), 0.0);
        assertEquals(10.0, num(sugar.get("Price")), 0.0);
        assertEquals(0.0, num(sugar.get("Tax")), 0.0);
        assertEquals(0.0, num(sugar.get("TaxType")), 0.0);
        // The check total equals the paid sum of its single payment, 112 + 30 = 142.
        assertEquals(142.0, check.total, 0.0);
        assertEquals(142.0, check.paid(), 0.0);
        assertEquals(1, check.payments().size());

        // The payment as stored: the check's guid, the fiscal data of the answer, accepted.
        Payment stored = reload(payment);
        assertTrue(stored.isAccepted());
        assertEquals(check.externalCheckNumber(), text(stored, 16000199));
        assertEquals(check.checkNumber, text(stored, 4092));
        assertEquals(CASHBOX, text(stored, 16000204));
        assertEquals("600300012345", text(stored, 16000203));
    }

    @Test
    public void answerLostAfterTheCheckWasRegisteredIsRecoveredWithoutASecondCheck() throws Exception {
        // Tea only, one unit, because a zero amount leaves sugar off the order.
        Payment payment = paymentForNewOrder(1, 0);
        // The server registers the next check but drops its answer, so the client sees a failure
        // although the check already exists on the server.
        server.dropCheckResponses(1);

        Run lost = fiscalize(Collections.singletonList(payment));
        assertFalse(lost.ok);
        assertEquals(1, lost.errors.size());
        // The failure is reported as retryable, and the payment is handed back in lost.failed
        // without being accepted.
        assertTrue("a broken connection may be retried", lost.errors.get(0).isRetry());
        assertEquals(1, server.checks().size());
        assertFalse(reload(payment).isAccepted());

        // Retrying the payments handed back: the service says the check is registered already, so the
        // program finds it through its print form and the shift history and saves that one.
        Run retry = fiscalize(lost.failed);
        assertTrue("errors: " + retry.errors, retry.ok);
        assertEquals(1, server.checks().size());
        // The two /api/Check posts are the lost one and the retry. The check count stays at one,
        // and the single print-form and history lookups are how the first check's data is
        // recovered.
        assertEquals(2, server.calls("/api/Check"));
        assertEquals(1, server.calls("/api/Ticket/PrintFormat"));
        assertEquals(1, server.calls("/api/Check/HistoryByNumber"));
        Payment stored = reload(payment);
        assertTrue(stored.isAccepted());
        assertEquals(server.checks().get(0).externalCheckNumber(), text(stored, 16000199));
        assertEquals(server.checks().get(0).checkNumber, text(stored, 4092));
    }

    @Test
    public void savedTokenRejectedByTheServiceLeadsToANewAuthorizationAndTheCheckIsSent()
            throws Exception {
        // The first run's manager is kept so that saveToken can store its token for the next
        // manager. expireTokens then makes the service reject that stored token.
        WebKassaManager first = WebKassaManager.create(3, Collections.singletonList(paymentForNewOrder(1, 0)));
        assertTrue(fiscalize(first).ok);
        first.saveToken(app);
        server.expireTokens();

        Payment second = paymentForNewOrder(0, 2);
        Run run = fiscalize(Collections.singletonList(second));
        assertTrue("errors: " + run.errors, run.ok);
        // Counted over both runs: two authorizations (first run, then renewal after the
        // rejection), three check posts (first run, rejected post, resend), but only two
        // registered checks.
        assertEquals(2, server.calls("/api/authorize"));
        assertEquals(3, server.calls("/api/Check"));
        assertEquals(2, server.checks().size());
        // The second order is sugar only: 2 x 10 = 20.
        assertEquals(20.0, server.checks().get(1).paid(), 0.0);
        assertTrue(reload(second).isAccepted());
    }

    /** With the rounding type 32 (agent attribute 134, which StaticSettings passes on) the check asks for round type 2. */
    @Test
    public void checkCarriesTheRoundTypeOfTheRoundingSetting() throws Exception {
        // The rounding type is set through a static call, so the finally block restores 0 and
        // later tests do not inherit 32.
        RounderUtils.setRoundingType(32);
        try {
            assertTrue(fiscalize(Collections.singletonList(paymentForNewOrder(1, 0))).ok);
            assertEquals(2.0, num(server.checks().get(0).request.get("RoundType")), 0.0);
        } finally {
            RounderUtils.setRoundingType(0);
        }
    }

    // ---- the program's steps ----

    /** An accepted order for the client with the given amounts of tea and sugar, and its payment. */
    private Payment paymentForNewOrder(double teaAmount, double sugarAmount) throws Exception {
        // Builds the order as the program does. Own firm, juridical person, price list and payment
        // type are set before lines are added, then AcceptValidator.saveSession accepts and stores
        // it. The payment made from it is stored and returned as reloaded from the database.
        Person client = PersistentFacade.getInstance().get(Person.class, CLIENT);
        ItemsDocument order = (ItemsDocument) Documents.createDocument(DocumentType.get(0), client);
        assertNotNull(order);
        order.setOwnFirm(PersistentFacade.getInstance().get(Person.class, OWN_FIRM));
        order.setJuridicalPerson(client);
        order.setPriceListId(PRICE_LIST);
        order.setPaymentTypeId(PAYMENT_TYPE);
        // A zero amount skips the product, so (1, 0) gives a tea-only order and (0, 2) a
        // sugar-only order.
        if (teaAmount > 0) addLine(order, TEA, teaAmount);
        if (sugarAmount > 0) addLine(order, SUGAR, sugarAmount);
        new AcceptValidator(order).saveSession();
        assertTrue(order.isAccepted());

        // A new payment of the order (EditingManagerFactory), stored before the fiscal receipt.
        Payment payment = Documents.makeNewPaymentFor(order);
        Documents.updateDocument(payment);
        return reload(payment);
    }

    private static void addLine(ItemsDocument doc, int productId, double amount) {
        PriceManager pm = doc.getPriceListManager();
        // Takes the first price list the order's PriceManager offers for the product. An empty
        // list makes get(0) throw, so every product used needs a price row on a list the client
        // can use.
        PriceListInfo info = pm.getItemPriceLists(productId).get(0);
        double price = pm.getProductPrice(productId, info);
        DocumentItem item = new DocumentItem(productId);
        // The line's list price and unit cost are both the list price, e.g. 56 for tea, so the
        // check price equals it.
        item.setPriceList(info.id(), price);
        item.setCostRoubles(price);
        item.setAmount(amount);
        doc.getItems().set(item);
    }

    private static Payment reload(Payment payment) {
        // Builds the document afresh from the stored id. The instanceof assertion fails with the
        // document's text if the id does not load as a Payment.
        Document doc = Documents.createDocument(payment.getId());
        assertTrue(String.valueOf(doc), doc instanceof Payment);
        return (Payment) doc;
    }

    /**
     * Records how a manager run ended. The flags are volatile so that writes from whichever thread
     * delivers the callback are seen by the polling loop in fiscalize.
     */
    static final class Run implements WebKassaManager.Listener {
        volatile boolean done;
        volatile boolean ok;
        final List<Error> errors = new ArrayList<>();
        final List<Payment> failed = new ArrayList<>();

        @Override
        public void onWebKassaError(ArrayList<Payment> payments, List<Error> list) {
            // The payments handed back here are what the retry test passes to its second fiscalize
            // call.
            failed.addAll(payments);
            errors.addAll(list);
            done = true;
        }

        @Override
        public void onWebKassaOk() {
            ok = true;
            done = true;
        }
    }

    private Run fiscalize(List<Payment> payments) throws Exception {
        // Register type 3 yields the online manager, which the other overload asserts.
        return fiscalize(WebKassaManager.create(3, payments));
    }

    private Run fiscalize(WebKassaManager manager) throws Exception {
        assertTrue(manager instanceof WebKassaManagerOnline);
        Run run = new Run();
        manager.setListener(run);
        // start must report true, otherwise no listener callback would end the wait below.
        assertTrue(manager.start(app));
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds. Each pass idles the main looper so callbacks posted there
        // run, and the 20 ms sleep gives other threads time between passes.
        while (!run.done && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs whatever is still queued on the main looper after the callback set
        // done.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the cash register run did not end", run.done);
        return run;
    }

    // ---- data ----

    private static Map<String, Object> position(List<Map<String, Object>> positions, String name) {
        // Finds a check position by its PositionName. A missing name fails the test and shows the
        // whole list.
        for (Map<String, Object> p : positions) if (name.equals(p.get("PositionName"))) return p;
        throw new AssertionError("no position " + name + " in " + positions);
    }

    private static double num(Object o) {
        // Values in the request map may be any Number type, so doubleValue lets 2 and 2.0 compare
        // equal.
        return ((Number) o).doubleValue();
    }

    private static String text(Payment payment, int attrId) {
        // Reads the payment's current value of the attribute. A missing value fails with the
        // attribute id rather than a NullPointerException.
        AttributeValue value = payment.getAttributes().getActualValue(attrId);
        assertNotNull("payment attribute " + attrId, value);
        return value.getText();
    }

    private void agentAttribute(int attrId, String value) {
        // Delegates to TestRows, which writes the value under AGENT into this test's database.
        TestRows.agentAttribute(db, AGENT, attrId, value);
    }

    private void face(int id, String name) {
        TestRows.face(db, id, name);
    }

    private void insert(String table, Object... pairs) {
        TestRows.insert(db, table, pairs);
    }
}
