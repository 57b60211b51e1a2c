/*
 * Decides whether a product-tree node belongs to the assortment matrix built from the agent, the
 * document's client and the document itself. The constructor loads matrix attributes from each
 * source and intersects their values per attribute. For every matrix attribute it then loads the
 * value ids each product carries. These come from a static per-attribute cache filled lazily from
 * the object-attributes table. When a client and a document type group are known, they are
 * overlaid with values from that client's last order. match requires a product to satisfy every
 * matrix attribute, and a group node passes when any descendant does.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.tree.INode;

/**
 * Фильтр товаров по атрибутам.<br>
 * Атрибуты - правила включения в ассортимент.<br>
 */
public class AssortmentPredicate implements IProductFilter {
    private static final String TAG = "AssortmentPredicate";

    /**
     * Milliseconds spent inside match, summed over every instance and every call; nothing here
     * resets it.
     */
    public static int time = 0;

    // опции строгого/нестрогого матчинга
    public static final int STRONG_EXCLUSIVE    = 1001; // товар обязан иметь это значение
    public static final int STRONG_SET          = 1002; // обязан входить
    public static final int WEAK_EXCLUSIVE      = 1003; // исключение срабатывает только при расхождении со значениями товара,
    // иначе просто попадает в ассортимент
    public static final int WEAK_SET            = 1004; // не противоречит ассортименту, т.е. единственное ограничение - не ошибаться в пользу
    // исключения. Если же не хватает данных, включает в ассортимент

    // кэш связок товар-значение атрибута по идентификатору атрибута
    private static HashMap<Integer, HashMap<Long, List<Integer>>> _cachedAttributes;

    static {
        _cachedAttributes = new HashMap<Integer, HashMap<Long, List<Integer>>>();
    }

    /**
     * The next constructed predicate then queries the database again for each attribute it needs;
     * instances already built keep references to the inner maps they took before the clear.
     */
    public static void clearCache() {
        _cachedAttributes.clear();
    }

    /**
     * With no document the client and document matrices are skipped and there is no last-order
     * overlay; if the agent id is also 0 the matrix is empty and every product matches.
     */
    public AssortmentPredicate() {
        this(null, null);
    }

    public AssortmentPredicate(
            ComplexDocument<?> document,
            List<DocumentAttribute> documentAttributes) {
        // A missing document yields client id 0, which skips the client matrix below.
        int clientId = document == null ? 0 : document.getClient().id();
        int agentId = Persons.getAgentId();

        // 1. Загрузим ассортиментную матрицу для разных объектов
        HashMap<Integer, AssortmentAttribute> agentAttrs = new HashMap<Integer, AssortmentAttribute>();
        HashMap<Integer, AssortmentAttribute> clientAttrs = new HashMap<Integer, AssortmentAttribute>();
        HashMap<Integer, AssortmentAttribute> docAttrs = new HashMap<Integer, AssortmentAttribute>();

        // A zero id leaves the empty map in place, which adds no attributes to the intersection.
        if (agentId != 0)
            agentAttrs = loadAgentAssortmentAttributes(agentId);

        if (clientId != 0)
            clientAttrs = loadClientAssortmentAttributes(clientId);

        if (document != null)
            docAttrs = loadDocumentAssortmentAttributes(document, documentAttributes);

        // 2. Пересечение
        _asrtAttributes = intersection(agentAttrs, clientAttrs);
        if (docAttrs.size() > 0) { // атрибуты документа учитываются, только если они заданы
            _asrtAttributes = intersection(_asrtAttributes, docAttrs);
        }

        // 3. Загрузка атрибутов товаров из последнего заказа клиента
        int docTypeGroup = -1;
        Person client = null;

        // Without a document or its group type, docTypeGroup stays -1 or client stays null, and
        // either one disables the last-order overlay in loadItemAttributes2.
        if (document != null) {
            DocumentType type = document.documentTypeGroup();
            if (type != null) {
                docTypeGroup = type.id();
            } else {
                DocumentType docType = document.type();
                Logger.warn(AssortmentPredicate.TAG,
                        "There is no group document type in database. Check %d type in DocTypes",
                        docType != null ? docType.id() : -1);
            }
            client = document.getClient();
        }

        if (document == null) {
            Logger.info(TAG, "Attributes of assortment matrix: ");
        } else {
            Logger.info(TAG, "Attributes of assortment matrix for docTypeId %d, clientId %d:", document.getType(),
                    document.getClient().id());
        }
        for (Integer attrId : _asrtAttributes.keySet())
            Logger.info(AssortmentPredicate.TAG, "AttrId: %d. Values: %s", attrId,
                    ToString.list(_asrtAttributes.get(attrId)._values));

        // Product values are loaded only for matrix attributes, since those are the only
        // attributes matchProduct checks.
        _items = loadItemAttributes2(docTypeGroup, _asrtAttributes.keySet(), client);
    }

    /**
     * Returns attribute id to (product key to value ids). Each attribute's inner map comes from
     * the static cache, which one query fills on first use. A query with no rows never enters the
     * cache, so it reruns next time and the entry here is null, read by matchAttrValues as no
     * values. The last-order overlay replaces whole per-attribute maps, so for those attributes a
     * product absent from that order counts as having no values.
     */
    private HashMap<Integer, HashMap<Long, List<Integer>>> loadItemAttributes2(final int matrixDocument,
                                                                                Set<Integer> attributes, Person client) {
        final HashMap<Integer, HashMap<Long, List<Integer>>> cache = new HashMap<Integer, HashMap<Long, List<Integer>>>();

        for (final Integer attrId : attributes) {
            if (!_cachedAttributes.containsKey(attrId)) {
                final CachedItemsAttributesMapper mapper = new CachedItemsAttributesMapper(attrId);
                PersistentFacade.getInstance().execQuery(mapper);
                // The mapper's map is keyed by attribute id and holds at most this one attribute,
                // so putAll adds just that entry.
                _cachedAttributes.putAll(mapper.itemsAttributes());
            }
            cache.put(attrId, _cachedAttributes.get(attrId));
        }

        if (client != null && matrixDocument != -1) {
            ItemsAttributesMapper2 mapper2 = new ItemsAttributesMapper2(matrixDocument, client);
            PersistentFacade.getInstance().execQuery(mapper2);
            cache.putAll(mapper2.itemsAttributes());
        }

        return cache;
    }

    /**
     * Значения атрибутов товаров по идентификатору атрибута.
     */
    private HashMap<Integer, HashMap<Long, List<Integer>>> _items;

    @Override
    public boolean match(ProductTreeNode node) {
        time -= System.currentTimeMillis();
        boolean result = matchNode(node);
        time += System.currentTimeMillis();

        return result;
    }

    /**
     * A node passes if it matches as a product itself or, failing that, if any descendant passes;
     * the search stops at the first passing child. Nodes whose dictId is 1 are not descended into,
     * so they pass only on their own values.
     */
    private boolean matchNode(INode<ProductTreeItem> node) {
        boolean existsProduct = matchProduct(node);
        if (existsProduct)
            return true;
        if (node.getData().dictId() != 1
                && node.getNumberOfChildren() > 0) {
            for (INode<ProductTreeItem> child : node.getChildren()) {
                if (matchNode(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Возвращает true, если элемент дерева удовлетворяет всем атрибутам
     * ассортиментной матрицы.
     *
     * @param node вершина дерева, содержащая товар.
     * @return true, если элемент подходит под все атрибуты, в противном случае false.
     */
    private boolean matchProduct(INode<ProductTreeItem> node) {
        ProductTreeItem item = node.getData();
        // Built the same way the mappers build keys from their dictId and id columns, so lookups
        // in _items line up with the stored rows.
        long objectId = Convert.packIntPairToLong(item.dictId(), item.id());

        // An empty matrix matches every node; otherwise the first failing attribute rejects the
        // node.
        for (AssortmentAttribute attribute : _asrtAttributes.values())
            if (!matchAttrValues(attribute, objectId))
                return false;

        return true;
    }

    /**
     * A missing attribute map and a missing product entry both become an empty list, which the
     * flag rules treat as the product having no data for this attribute.
     */
    private boolean matchAttrValues(AssortmentAttribute asrtAttribute,
                                    long objectID) {
        int attrID = asrtAttribute.id();
        HashMap<Long, List<Integer>> attreZnch = _items
                .get(attrID);
        List<Integer> items = null;
        if (attreZnch != null)
            items = attreZnch.get(objectID);
        if (items == null)
            items = Collections.emptyList();

        return matchAttrValues(asrtAttribute.values(), items);
    }

    /**
     * STRONG_EXCLUSIVE values must all be present among the product's ids; WEAK_EXCLUSIVE values
     * must be present only when the product has at least one id. If any SET value exists, at least
     * one matrix value of any flag must be present. The exception is when every SET value is
     * WEAK_SET, in which case a product with no ids still passes. An empty value list always
     * passes.
     */
    private boolean matchAttrValues(ArrayList<AssortmentAttributeValue> values, List<Integer> items) {
        boolean strong = false;
        boolean itemsEmpty = items.isEmpty();
        boolean weakOnly = true;
        int selected = 0;
        for (AssortmentAttributeValue val : values) {
            // входит ли значение матрицы в значения атрибута товара

            boolean equal = items.contains(val.attrValueID);
            if (equal)
                selected++;
            // A flag outside the four cases only adds to selected.
            switch (val.systemFlag) {
                case STRONG_EXCLUSIVE:
                    if (!equal)
                        return false;
                    break;

                case STRONG_SET:
                    strong = true;
                    weakOnly = false;
                    break;

                case WEAK_EXCLUSIVE:
                    if (!equal && !itemsEmpty)
                        return false;
                    break;

                case WEAK_SET:
                    strong = true;
                    break;
            }
        }
        // Example: [10 WEAK_SET, 11 WEAK_SET] with items [] gives strong true, selected 0,
        // weakOnly true, so true; the same with items [12] gives false; [10 STRONG_SET] with items
        // [] sets weakOnly false, so false.
        return !strong || selected != 0 || (weakOnly && itemsEmpty);
    }

    /**
     * Возвращает пересечение двух наборов атрибутов ассортиментной матрицы.
     *
     * @param set1 набор атрибутов.
     * @param set2 набор атрибутов.
     * @return атрибуты обоих наборов; для общих атрибутов - пересечение их значений.
     */
    private HashMap<Integer, AssortmentAttribute> intersection(
            HashMap<Integer, AssortmentAttribute> set1,
            HashMap<Integer, AssortmentAttribute> set2) {
        // Keys from either set are kept, and an attribute found in only one set is put in
        // unchanged. For a shared attribute the first set's values are filtered to ids also in the
        // second, because value equality ignores the flag. Example: set1 attr 5 [10 STRONG_SET, 11
        // WEAK_SET] and set2 attr 5 [11 STRONG_EXCLUSIVE] give attr 5 [11 WEAK_SET]. With no
        // common ids the list is empty, and that attribute then matches every product.
        HashMap<Integer, AssortmentAttribute> result = new HashMap<Integer, AssortmentAttribute>();
        for (AssortmentAttribute asrtAttribute : set1.values())
            result.put(asrtAttribute.id(), asrtAttribute);
        for (AssortmentAttribute asrtAttribute : set2.values()) {
            int attrID = asrtAttribute.id();
            AssortmentAttribute is = result.get(attrID);
            if (is == null)
                result.put(attrID, asrtAttribute);
            else {
                ArrayList<AssortmentAttributeValue> iresult = new ArrayList<AssortmentPredicate.AssortmentAttributeValue>(
                        is.values());
                iresult.retainAll(asrtAttribute.values());
                result.put(attrID, new AssortmentAttribute(attrID, iresult));
            }
        }
        return result;
    }

    /**
     * Agent and client matrices use the same query and differ only in the mask chosen by the
     * isAgent flag.
     */
    private HashMap<Integer, AssortmentAttribute> loadAgentAssortmentAttributes(int agentId) {
        PersonAssortmentAttributesMapper mapper = new PersonAssortmentAttributesMapper(agentId, true);
        PersistentFacade.getInstance().execQuery(mapper);
        return mapper.getAssortmentAttributes();
    }

    private HashMap<Integer, AssortmentAttribute> loadClientAssortmentAttributes(int clientId) {
        PersonAssortmentAttributesMapper mapper = new PersonAssortmentAttributesMapper(clientId, false);
        PersistentFacade.getInstance().execQuery(mapper);
        return mapper.getAssortmentAttributes();
    }

    /**
     * Only enumerable item attributes are read, and only their values flagged with one of the four
     * options; a document without such values yields an empty map, which the constructor leaves
     * out of the intersection.
     */
    private HashMap<Integer, AssortmentAttribute> loadDocumentAssortmentAttributes(Document doc,
                                                                                   List<DocumentAttribute> attributes) {
        HashMap<Integer, AssortmentAttribute> results = new HashMap<Integer, AssortmentAttribute>();
        DocumentAttributes docAttrs = doc.getAttributes();
        for (DocumentAttribute attr : attributes) {
            if (attr.isEnumerable() && attr.isItemAttribute()) {
                int attributeId = attr.id();
                for (AttributeValue v : docAttrs.valuesOf(attributeId)) {
                    int flag = v.systemFlag();
                    switch (flag) {
                        case AssortmentPredicate.STRONG_EXCLUSIVE:
                        case AssortmentPredicate.STRONG_SET:
                        case AssortmentPredicate.WEAK_EXCLUSIVE:
                        case AssortmentPredicate.WEAK_SET:
                            AssortmentAttribute attrss = results.get(attributeId);
                            if (attrss == null) {
                                attrss = new AssortmentAttribute(attributeId);
                                results.put(attributeId, attrss);
                            }
                            attrss.addValue(new AssortmentAttributeValue(v.id(), flag));
                            break;
                    }
                }
            }
        }

        return results;
    }

    /**
     * Загрузка атрибутов ассортиментной матрицы агента или клиента.
     */
    private class PersonAssortmentAttributesMapper extends QueryMapper {
        private static final int CLIENT_MASK = 2112;
        private static final int AGENT_MASK = 2080;
        /**
         * The mask is both formatted into the text and bound as the AND operand, so an attribute
         * qualifies only when its AttrSystemFlag has every bit of the mask set; value rows are
         * further limited to the four matching flags.
         */
        private static final String sql =
                "SELECT DS_AttributesValues.AttrID, DS_AttributesValues.AttrValueID, DS_AttributesValues.SystemFlag " +
                        "FROM DS_AttributesValues INNER JOIN DS_Attributes ON DS_Attributes.AttrTypeID = ? " +
                        "AND (DS_Attributes.AttrSystemFlag & ?) = %d " +
                        "AND DS_Attributes.AttrID = DS_AttributesValues.AttrID " +
                        "INNER JOIN DS_FacesAttributes " +
                        "ON DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID " +
                        "AND DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID " +
                        "AND DS_FacesAttributes.fID = ? " +
                        "WHERE DS_AttributesValues.SystemFlag " +
                        "IN (?, ?, ?, ?)";
        private DbOperation _operation;
        private HashMap<Integer, AssortmentAttribute> _attributes;

        @SuppressLint("DefaultLocale")
        public PersonAssortmentAttributesMapper(int personId, boolean isAgent)  {

            int mask = isAgent ? AGENT_MASK : CLIENT_MASK;

            // %d is the only format placeholder; the ? markers pass through String.format
            // unchanged.
            String queryString = String.format(sql, mask);
            // Arguments follow the order of the ? markers: attribute type, mask, person id, then
            // the four flags.
            _operation = new DbOperation(queryString,
                    1,
                    mask,
                    personId,
                    AssortmentPredicate.STRONG_EXCLUSIVE,
                    AssortmentPredicate.STRONG_SET,
                    AssortmentPredicate.WEAK_EXCLUSIVE,
                    AssortmentPredicate.WEAK_SET
            );

            _attributes = new HashMap<Integer, AssortmentAttribute>();
        }

        public HashMap<Integer, AssortmentAttribute> getAssortmentAttributes() {
            return _attributes;
        }

        /**
         * Rows are grouped by attribute id, keeping row order within each attribute's value list.
         */
        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
            int attrId = cursor.getInt(0);
            int attrValId = cursor.getInt(1);
            int flag = cursor.getInt(2);

            AssortmentAttribute attr = _attributes.get(attrId);
            if (attr == null) {
                attr = new AssortmentAttribute(attrId);
                _attributes.put(attrId, attr);
            }

            attr.addValue(new AssortmentAttributeValue(attrValId, flag));
            return true;
        }

        @Override
        protected DbOperation getQuery() {
            return _operation;
        }
    }

    /**
     * Inner class, data holder
     */
    private static class AssortmentAttribute {
        private int _attrID;
        private ArrayList<AssortmentAttributeValue> _values;

        public AssortmentAttribute(int attrID) {
            this(attrID, new ArrayList<AssortmentPredicate.AssortmentAttributeValue>());
        }

        public AssortmentAttribute(int attrID, ArrayList<AssortmentAttributeValue> values) {
            _attrID = attrID;
            _values = values;
        }

        /**
         * No duplicate check; the list given to the two-argument constructor is used directly, so
         * additions show through any other holder of that list.
         */
        public void addValue(AssortmentAttributeValue attrValue) {
            _values.add(attrValue);
        }

        public int id() {
            return _attrID;
        }

        public ArrayList<AssortmentAttributeValue> values() {
            return _values;
        }

        /**
         * Equality is by attribute id alone; the value lists are not compared.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof AssortmentAttribute))
                return false;
            AssortmentAttribute another = (AssortmentAttribute) o;
            return _attrID == another._attrID;
        }
    }

    /**
     * Inner class, data holder
     */
    public static class AssortmentAttributeValue {
        public int attrValueID;
        public int systemFlag;

        public AssortmentAttributeValue(int attrValueID, int flag) {
            this.attrValueID = attrValueID;
            systemFlag = flag;
        }

        /**
         * Equality ignores systemFlag, so retainAll in intersection keeps values by id and each
         * kept element carries the flag it had in the first set.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof AssortmentAttributeValue))
                return false;
            AssortmentAttributeValue another = (AssortmentAttributeValue) o;
            return attrValueID == another.attrValueID;
        }

        /**
         * Only the id is printed, which is what the constructor's matrix log shows.
         */
        @Override
        public String toString() {
            return String.valueOf(attrValueID);
        }
    }

    /**
     * Атрибуты ассортиментной матрицы.
     */
    private HashMap<Integer, AssortmentAttribute> _asrtAttributes;

    /**
     * Прочитать атрибуты товаров из последнего заказа клиента.
     *
     */
    private class ItemsAttributesMapper2 extends QueryMapper {

        final DbOperation _query;

        final HashMap<Integer, HashMap<Long, List<Integer>>> _cache;

        /**
         * Collects the attribute values recorded for objects of the person's most recent order
         * among orders with the bound type and state. The result has the same attribute to product
         * key to value ids shape as the static cache.
         */
        ItemsAttributesMapper2(int documentGroup, Person person) {

            _cache = new HashMap<Integer, HashMap<Long, List<Integer>>>();

            // The inner query picks one order by latest orDate, and the join keeps attribute rows
            // matching both its orID and MasterFID; with no such order the map stays empty and the
            // overlay changes nothing.
            _query = new DbOperation(
                    " SELECT Attr.attrID, Attr.dictId, Attr.id, Attr.attrValueID " +
                            " FROM (" +
                            " SELECT orID, MasterFID" +
                            " FROM DS_Orders" +
                            " WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? " +
                            " AND DS_Orders.FID2 = ?" +
                            // LIMIT 1 - поиск последнего
                            " ORDER BY DS_Orders.orDate DESC" +
                            " LIMIT 1" +
                            " ) AS Orders" +
                            " INNER JOIN DS_Orders_Objects_Attributes AS Attr " +
                            " ON Orders.orID = Attr.orid" +
                            " AND Orders.MasterFID = Attr.masterFID",
                    105,
                    15,
                    person.id());
        }

        @Override
        protected DbOperation getQuery() {
            return _query;
        }

        /**
         * Each row appends one value id under its attribute and product key, so one product can
         * hold several ids for an attribute.
         */
        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {

            int attrid = cursor.getInt(0);
            long productId = Convert.packIntPairToLong(cursor.getInt(1), cursor.getInt(2));
            int attrvalueid = cursor.getInt(3);

            HashMap<Long, List<Integer>> forAttribute = _cache.get(attrid);
            if (forAttribute == null) {
                forAttribute = new HashMap<Long, List<Integer>>();
                _cache.put(attrid, forAttribute);
            }

            List<Integer> forItem = forAttribute.get(productId);
            if (forItem == null) {
                forItem = new ArrayList<Integer>(3);
                forAttribute.put(productId, forItem);
            }

            forItem.add(Integer.valueOf(attrvalueid));

            return true;
        }

        public HashMap<Integer, HashMap<Long, List<Integer>>> itemsAttributes() {
            return _cache;
        }

    }

    /**
     * Прочитать значения атрибута у всех объектов.
     *
     */
    private class CachedItemsAttributesMapper extends QueryMapper {

        final DbOperation _query;

        final HashMap<Integer, HashMap<Long, List<Integer>>> _cache;

        /**
         * Filtered to one attribute, so the resulting map has at most one key, attrId, and none
         * when no object carries that attribute.
         */
        public CachedItemsAttributesMapper(Integer attrId) {

            _cache = new HashMap<Integer, HashMap<Long, List<Integer>>>();

            _query = new DbOperation(
                    "select ds_objectsattributes.attrid, ds_objectsattributes.dictid, ds_objectsattributes.id, ds_objectsattributes.attrvalueid" +
                            " from ds_objectsattributes" +
                            " where ds_objectsattributes.attrid = ?",
                    attrId);
        }

        @Override
        protected DbOperation getQuery() {
            return _query;
        }

        /**
         * Same grouping as ItemsAttributesMapper2: repeated rows for one product append to that
         * product's list.
         */
        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
            int attrid = cursor.getInt(0);
            long productId = Convert.packIntPairToLong(cursor.getInt(1), cursor.getInt(2));
            int attrvalueid = cursor.getInt(3);

            HashMap<Long, List<Integer>> forAttribute = _cache.get(attrid);
            if (forAttribute == null) {
                forAttribute = new HashMap<Long, List<Integer>>();
                _cache.put(attrid, forAttribute);
            }

            List<Integer> forItem = forAttribute.get(productId);
            if (forItem == null) {
                forItem = new ArrayList<Integer>(3);
                forAttribute.put(productId, forItem);
            }

            forItem.add(Integer.valueOf(attrvalueid));

            return true;
        }

        public HashMap<Integer, HashMap<Long, List<Integer>>> itemsAttributes() {
            return _cache;
        }

    }
}
