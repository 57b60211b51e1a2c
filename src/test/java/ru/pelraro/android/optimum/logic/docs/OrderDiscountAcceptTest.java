package ru.pelraro.android.optimum.logic.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.android.optimum.core.app.PersistentFacadeManager;
import ru.pelraro.android.optimum.core.log.LoggerManager;
import ru.pelraro.android.optimum.database.DbMaintainer;
import ru.pelraro.android.optimum.database.TestRows;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.infostring.ProductContentInfoStorage;
import ru.pelraro.android.optimum.logic.productfilter.DocumentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.sort.Sorters;
import ru.pelraro.android.optimum.logic.tradeconditions.PaymentTypeRestrictionRule;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.NoPaymentTypeException;
import ru.pelraro.android.optimum.logic.exception.SetException;
import ru.pelraro.android.optimum.logic.states.AcceptValidator;

/**
 * An order as the program builds it: Documents.createDocument makes it for a client, its lines
 * are priced from the price list by the document's PriceManager (as ProductEditor does), and the
 * DiscountManager applies the discount rules of DS_SalesRules that match the order's header.
 * Accepting goes through AcceptValidator, whose constraints reject an order without a payment
 * type before it is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderDiscountAcceptTest {

    private static final int AGENT = 10;
    private static final int CLIENT = 20;
    private static final int OTHER_CLIENT = 21;
    private static final int OWN_FIRM = 30;
    private static final int TEA = 101;
    private static final int COFFEE = 102;
    private static final int PRICE_LIST = 1;
    private static final int PAYMENT_TYPE = 3;

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggerManager.init(app.getFilesDir().getPath());
        db = new DbMaintainer(app, "optimum.db").getWritableDatabase();
        PersistentFacade.getInstance().OnDatabaseLoaded(db);
        PersistentFacadeManager.init();
        ActionLog.init(app);

        insert("DocTypes", "DocTypeID", 0, "DocTypeName", "Заказ", "DocTypeShortName", "Зак",
                "DocAttrFlag", 0);
        face(AGENT, "Агент");
        face(CLIENT, "ООО Ромашка");
        face(OTHER_CLIENT, "ООО Лютик");
        face(OWN_FIRM, "ООО Поставщик");
        insert("DS_Items", "iID", TEA, "itID", 1, "iName", "Чай", "iShortName", "Чай");
        insert("DS_Items", "iID", COFFEE, "itID", 1, "iName", "Кофе", "iShortName", "Кофе");
        insert("DS_PriceLists", "plID", PRICE_LIST, "plName", "Базовый");
        // The client's price list (agents work with client price lists by default, attribute 21).
        insert("DS_Faces_PriceLists", "fID", CLIENT, "plID", PRICE_LIST);
        insert("DS_Items_Prices", "iID", TEA, "plID", PRICE_LIST, "CostRoubles", 200.0);
        insert("DS_Items_Prices", "iID", COFFEE, "plID", PRICE_LIST, "CostRoubles", 50.0);
        insert("DS_PaymentTypes", "ptID", PAYMENT_TYPE, "ptName", "Отсрочка", "ptType", 0);

        // Discount rules (type 40000071, percent values): 10 % off tea for CLIENT, and 50 % off
        // everything for OTHER_CLIENT, which must not reach CLIENT's order.
        double today = System.currentTimeMillis() / 86400000.0 + 2440587.5;
        discountRule(500, CLIENT, today, 1, TEA, 10);
        discountRule(501, OTHER_CLIENT, today, -1, -1, 50);

        // The agent's settings: the order's shipping date is set by default, not by the director
        // (135 = 0), and no payment type is chosen by default (141 = -1).
        agentAttribute(135, "0");
        agentAttribute(141, "-1");

        // What the program's start does: the registered agent, and the settings StaticSettings
        // takes from agent attributes 147 (discounts in orders) and 22 (price lists of the client).
        Options.getInstance().set("AgentID", AGENT);
        Order.useDiscounts(true);
        PriceManager.setPriceOwnerType(1);
    }

    @After
    public void tearDown() {
        Order.useDiscounts(false);
    }

    @Test
    public void orderTotalsApplyClientDiscountRuleAndAcceptRejectsOrderWithoutPaymentType()
            throws Exception {
        Person client = PersistentFacade.getInstance().get(Person.class, CLIENT);
        Order order = (Order) Documents.createDocument(DocumentType.get(0), client);
        assertNotNull(order);
        order.setOwnFirm(PersistentFacade.getInstance().get(Person.class, OWN_FIRM));
        order.setJuridicalPerson(client);
        order.setPriceListId(PRICE_LIST);
        assertNotNull("discounts are on for orders", order.getDiscountManager());

        addLine(order, TEA, 3);
        addLine(order, COFFEE, 2);

        // tea: 3 x 200 = 600, 10 % off the unit price -> 180, 540; coffee: 2 x 50 = 100
        DocumentItem tea = order.getItems().getById(TEA);
        assertEquals(200.0, tea.getCost(), 0.0);
        assertEquals(180.0, tea.getCostRoubles(), 0.0);
        assertEquals(540.0, tea.getSumRoubles(), 0.0);
        assertEquals(50.0, order.getItems().getById(COFFEE).getCostRoubles(), 0.0);
        assertEquals(700.0, order.getSum(), 0.0);
        assertEquals(640.0, order.getSumRoubles(), 0.0);
        assertEquals(60.0, order.getSum() - order.getSumRoubles(), 0.0);

        // No payment type: the validation constraint rejects the order, which stays unaccepted
        // and unsaved.
        try {
            new AcceptValidator(order).saveSession();
            fail("an order without a payment type was accepted");
        } catch (AcceptException expected) {
        }
        try {
            order.getValidationConstraint().check(order);
            fail("the validation constraint passed an order without a payment type");
        } catch (SetException e) {
            assertTrue(e.getExceptions().toString(),
                    e.getExceptions().get(0) instanceof NoPaymentTypeException);
        }
        assertFalse(order.isAccepted());
        assertEquals(0, count("SELECT COUNT(*) FROM DS_Orders"));

        // With a payment type the same order passes, is accepted and saved with its lines.
        order.setPaymentTypeId(PAYMENT_TYPE);
        new AcceptValidator(order).saveSession();
        assertTrue(order.isAccepted());
        assertEquals(640.0, order.getSumRoubles(), 0.0);
        assertEquals(1, count("SELECT COUNT(*) FROM DS_Orders"));
        assertEquals(2, count("SELECT COUNT(*) FROM DS_Orders_Items"));
    }

    /**
     * Opening an order for an agent with no sort division (no attribute 914) drops the tree sort
     * from that order's sorters, but the agent's sort list in the "SortList" option stays whole
     * for later documents.
     */
    @Test
    public void orderWithoutDivisionKeepsAgentsSortList() {
        Options.getInstance().set("SortList", "Name;TreeSort;Sort;");
        Order order = (Order) Documents.createDocument(DocumentType.get(0),
                PersistentFacade.getInstance().get(Person.class, CLIENT));
        Sorters.getDynamicComparator(order);
        assertEquals("Name;TreeSort;Sort;", Options.getInstance().get("SortList", ""));
    }

    /** With the agent's full-name sort on (1015), the short-name sorter still sorts by short name. */
    @Test
    public void shortNameSorterSortsByShortName() {
        agentAttribute(1015, "1");
        Options.getInstance().set("SortList", "ShortName;Sort;");
        Order order = (Order) Documents.createDocument(DocumentType.get(0),
                PersistentFacade.getInstance().get(Person.class, CLIENT));
        assertTrue(Sorters.getDynamicComparator(order).compare(
                new ProductTreeItem(null, TEA, 1, 0, "Б", "", "А"),
                new ProductTreeItem(null, COFFEE, 1, 0, "А", "", "Б")) > 0);
    }

    /** A payment type restriction rule checked by client alone, with no document, reads its conditions. */
    @Test
    public void paymentTypeRuleChecksClientWithoutDocument() {
        insert("DS_SalesRulesConditions", "RuleID", 0, "Type", 0, "TypeID", 2830001,
                "ObjID", CLIENT, "Flags", 0);
        PersistentFacade pf = PersistentFacade.getInstance();
        assertTrue(new PaymentTypeRestrictionRule().checkNonValueConditions(pf.get(Person.class, CLIENT)));
        assertFalse(new PaymentTypeRestrictionRule().checkNonValueConditions(pf.get(Person.class, OTHER_CLIENT)));
    }

    /** The info string's Product.Comment tag shows the product's comment, not its name. */
    @Test
    public void productInfoStringShowsComment() {
        ProductContentInfo info = new ProductContentInfo(
                new ProductTreeItem(null, TEA, 1, 0, "Чай", "", "Чай"));
        info.setComment("Только по средам");
        assertEquals("Только по средам", new InfoStringFormatter("{Product.Comment}")
                .makeInfoString(RuntimeEnvironment.getApplication(), new ProductContentInfoStorage(info)));
    }

    /**
     * A merchandising document's "not in document" filter keeps a product that is in the
     * document when one of its entries breaks a strict attribute condition, whatever entry
     * passes.
     */
    @Test
    public void notInDocumentFilterKeepsProductWithAnyFailingEntry() {
        insert("DocTypes", "DocTypeID", 5, "DocTypeName", "Мерчандайзинг", "DocTypeShortName", "Мер",
                "DocAttrFlag", 16);
        insert("DS_Attributes", "AttrID", 9001, "AttrTypeID", 2, "AttrName", "Остаток");
        insert("DS_Attributes", "AttrID", 9002, "AttrTypeID", 2, "AttrName", "Фейсинг");
        // 9001 may not exceed 10, and the rule is strict.
        insert("DS_Attr_Conditions", "DictID", -1, "id", -1, "AttrID", 9001, "DopField", 0,
                "Type", 1001, "Condition", "10");
        insert("DS_Attr_Conditions", "DictID", -1, "id", -1, "AttrID", 9001, "DopField", 0,
                "Type", 1006, "Condition", "1");
        Merchandising doc = (Merchandising) Documents.createDocument(DocumentType.get(5),
                PersistentFacade.getInstance().get(Person.class, CLIENT));
        ProductTreeItem tea = new ProductTreeItem(null, TEA, 1, 0, "Чай", "", "Чай");
        doc.getItems().setValue(new ObjAttributeKey(9001, tea.objectId()), new AttributeValue(20));
        doc.getItems().setValue(new ObjAttributeKey(9002, tea.objectId()), new AttributeValue(3));
        ProductTreeNode node = new ProductTreeNode(1);
        node.setData(tea);
        assertTrue(ProductFilters.getInDocumentFilter(doc,
                DocumentPredicate.Values.NotInDocument.ordinal()).match(node));
    }

    /** Prices a line from the order's price list, as ProductEditor.create does, and sets it. */
    private static void addLine(Order order, int productId, double amount) {
        PriceManager pm = order.getPriceListManager();
        PriceListInfo info = pm.getItemPriceLists(productId).get(0);
        double price = pm.getProductPrice(productId, info);
        DocumentItem item = new DocumentItem(productId);
        item.setPriceList(info.id(), price);
        item.setCostRoubles(price);
        item.setAmount(amount);
        order.getItems().set(item);
    }

    private void discountRule(int id, int clientId, double today, int objDict, int objId,
            double percent) {
        insert("DS_SalesRules", "ID", id, "TypeID", 40000071, "Flags", 0,
                "BeginDate", today - 1, "EndDate", today + 30, "ValueTypeID", 1,
                "Priority", 1, "Comment", "Скидка " + id);
        insert("DS_SalesRulesConditions", "RuleID", id, "Type", 0, "TypeID", 2830001,
                "ObjID", clientId, "Flags", 0);
        insert("DS_SalesRulesObjects", "RuleID", id, "ObjDictID", objDict, "ObjID", objId,
                "ValueMin", 0.0, "ValueMax", percent, "ValueDefault", percent);
    }

    private void agentAttribute(int attrId, String value) {
        TestRows.agentAttribute(db, AGENT, attrId, value);
    }

    private void face(int id, String name) {
        TestRows.face(db, id, name);
    }

    private void insert(String table, Object... pairs) {
        TestRows.insert(db, table, pairs);
    }

    private int count(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
