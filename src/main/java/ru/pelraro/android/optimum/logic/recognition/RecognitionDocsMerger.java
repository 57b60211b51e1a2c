/*
 * Copies recognition results from a source merchandising document into a follower document and
 * counts what happened to each value. setFollower must run first. It loads the follower's ignored
 * products, its filtered product list, its field edit rights and the optional aggregation
 * attribute list, then resets the counters and, for an edited document, re-applies dependent
 * values. merge then maps each source value of a listed product to one or more follower fields,
 * and ends with an SQL aggregation over the source rows. Every write goes through assignValue,
 * which converts the value to the target attribute type, applies the update mode and updates the
 * shared counters that logResults and hasResults read.
 */
package ru.pelraro.android.optimum.logic.recognition;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchFieldsAccess;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс, объединяющий документ мерчандайзинга по распознаванию (source)
 * с последующим (follower) документом по распознаванию.<br>
 * <br>
 * Последующий документ задается с помощью
 * {@link RecognitionDocsMerger#setFollower(Merchandising)}, для мержа исходного в
 * последующий используется {@link RecognitionDocsMerger#merge(Merchandising)}. <br>
 * После окончания работы рекомендуется вызвать {@link RecognitionDocsMerger#logResults()}
 * для вывода в лог результатов.
 */
public class RecognitionDocsMerger {

    private static final String TAG = "RecognitionDocsMerger";
    /**
     * Products to skip, keyed by makeLongFromObjID(dictId, objectId); filled in setFollower and
     * read by assignValue, so setFollower must run before any merge.
     */
    private HashSet<Long> _ignoreProducts;
    private MerchFieldsAccess merchFieldsAccess;

    private Merchandising follower;

    private ProductsTree tree;
    private ProductTreeNode root;
    /**
     * Path from the root to itself, passed to ProductList when the follower's products are listed.
     */
    private TreePath<ProductTreeNode> path;

    private List<ProductTreeItem> products;
    /**
     * Aggregation attribute ids as decimal strings, used as SQL alias suffixes; stays null when
     * the follower type has no list, which makes processAggregation return at once.
     */
    private ArrayList<String> aggregationAttrs;

    /**
     * These counters add up across merge calls and are reset only by setFollower; aggregated is
     * also reset at the start of each aggregation that actually runs.
     */
    private int changed = 0;
    private int skipped = 0;
    private int notInList = 0;
    private int notEditable = 0;
    private int aggregated = 0;
    /**
     * Read once from the agent attribute, with a default of 1; assignValue writes always for 2,
     * conditionally for 1 and never for any other value.
     */
    private int updateMode;
    /**
     * When true, the aggregation reads the temp_-prefixed orders table, and the dependent-values
     * query receives the same flag.
     */
    private boolean autoSave;
    private boolean isDocEdited;

    public RecognitionDocsMerger(boolean autoSave, boolean isDocEdited) {
        this.autoSave = autoSave;
        this.isDocEdited = isDocEdited;
        updateMode = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_AUTOMATICALLY_UPDATE_DOC_ITEMS, 1);

        tree = Products.getProductHierarchy();
        root = tree.getRootElement();
        path = new TreePath<>(root, root);
    }

    /**
     * Задает документ, в который будут записываться результаты.
     *
     * Для редактируемого документа задает значения зависимых полей
     * в соответствии с типом атрибута.
     */
    public void setFollower(Merchandising nd) {
        follower = nd;

        // The ignore set is loaded first because the dependent-value pass at the end of this
        // method calls assignValue, which consults it.
        IgnoreProductsMapper ip = new IgnoreProductsMapper(follower);
        PersistentFacade.getInstance().execQuery(ip);
        _ignoreProducts = ip.getIgnoreProductsSet();
        Logger.debug(TAG, "Ignored products for %d: %d", follower.getType(), _ignoreProducts.size());

        CompositeProductFilter filter = RecognitionHelper.getDocumentFilters(follower);
        // Only products passing the document filters end up in products; merge counts source
        // values of any other product as notInList.
        ProductList pl = new ProductList(follower, root, path, filter, null);
        products = pl.getProducts();

        merchFieldsAccess = follower.getMerchFieldsAccess();

        // Counters are reset before the dependent-value pass, so values assigned there are also
        // counted as changed or skipped.
        changed = 0;
        skipped = 0;
        notInList = 0;
        notEditable = 0;
        aggregated = 0;

        AttributeValue salFcstPredAttrValue = follower.type().attributes().getFirstValue(Attributes.ID.ATTR_RECOGNITION_RESULTS_AGGREGATION_ATTR_LIST);
        if (salFcstPredAttrValue != null && salFcstPredAttrValue.getText().length() > 0) {
            // Whitespace is stripped and each comma-separated id is round-tripped through Integer,
            // so " 07, x ,9" yields ["7", "9"] and logs x as not a number; an empty piece is
            // logged the same way.
            String salFcstPredAttrList = salFcstPredAttrValue.getText().replaceAll("\\s", "");
            aggregationAttrs = new ArrayList<>();
            for (String attr : Arrays.asList(salFcstPredAttrList.split(","))) {
                try {
                    aggregationAttrs.add(String.valueOf(Integer.parseInt(attr)));
                } catch (NumberFormatException e) {
                    Logger.debug(TAG, "Aggregation attribute id is not a number: %s", attr);
                }
            }
        }

        // For an edited document, every value returned by the dependent-children query goes
        // through assignValue, so it obeys the same ignore list, type conversion and update mode
        // as merged values.
        if (isDocEdited) {
            MerchendisingItemsCollection follwerItems = follower.getItems();

            DependentChildsMapper dcm = new DependentChildsMapper(follower);
            PersistentFacade.getInstance().execQuery(dcm);
            for (Iterator<ObjAttributeKey> keys = dcm.iterator(); keys.hasNext();) {
                ObjAttributeKey key = keys.next();
                AttributeValue val = dcm.getValue(key);
                assignValue(follwerItems, key, val);
            }
        }
    }

    /**
     * Производит слияние входящего документа с последующим.<br>
     * Важно, чтобы этот метод вызывался после {@link RecognitionDocsMerger#setFollower(Merchandising)}
     */
    public void merge(Merchandising d) {
        // Loads the mapping from source attribute ids to follower attribute ids for this pair of
        // document types; it is rebuilt on every merge call.
        MappingsMapper mappings = new MappingsMapper(d.getType(), follower.getType());
        PersistentFacade.getInstance().execQuery(mappings);

        MerchendisingItemsCollection srcItems = d.getItems();
        MerchendisingItemsCollection followerItems = follower.getItems();

        Iterator<IAttributesCollection.Item<ObjAttributeKey>> it = srcItems.entries();
        while (it.hasNext()) {
            IAttributesCollection.Item<ObjAttributeKey> vi = it.next();
            ObjAttributeKey k = vi.key();
            //source key of attribute
            boolean has = false;
            // Linear scan of the filtered product list, so the cost grows with the number of
            // source entries times the number of listed products.
            for (ProductTreeItem p : products) {
                if (p.objectId().equals(k.getObjId())) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                notInList++;
                continue;
            }

            // A source attribute with no mapping is dropped without touching any counter.
            ArrayList<Integer> attrs = mappings.getUserFieldAttrIds(k.getAttrId());
            if (attrs == null || attrs.size() == 0)
                continue;

            // One source value may be written to several follower fields, and each is checked
            // separately for edit rights.
            for (Integer i : attrs) {
                if (i == null)
                    continue;
                //follower attr id
                if (!merchFieldsAccess.canEditMerchField(k.getObjId(), i)) {
                    notEditable++;
                    continue;
                }

                // The follower key keeps the source object and takes the mapped attribute id in
                // place of the source one.
                ObjAttributeKey fkey = new ObjAttributeKey(i, k.getObjId(), true);
                AttributeValue val = vi.value();
                assignValue(followerItems, fkey, val);
            }
        }

        // Aggregation runs after the per-value copy and writes through the same assignValue, so
        // its results obey the same ignore list and update mode.
        processAggregation(d);
    }

    /**
     * Converts val to the type of the follower attribute and writes it under fkey if the update
     * mode allows; returns true only when a value was written, and every call is counted once, as
     * changed or skipped.
     */
    private boolean assignValue(MerchendisingItemsCollection followerItems, ObjAttributeKey fkey, AttributeValue val) {
        boolean res = false;
        boolean assing = false;

        // Ignored products are rejected before any attribute lookup; the key is packed from fkey's
        // dictionary id and object id, the same way IgnoreProductsMapper packs its rows.
        if (_ignoreProducts.contains(makeLongFromObjID(fkey.getDictId(), fkey.getOId()))) {
            skipped++;
            return res;
        }

        Attribute fAttr = PersistentFacade.getInstance().get(Attribute.class, fkey.getAttrId());
        if (fAttr != null) {
            //-- конвертируем значение источника в соответствии с типом атрибута
            switch (fAttr.getType()) {
                // Type 1: the source text must equal the text of one of the attribute's values,
                // and that value object is used instead; no match gives null and the write is
                // skipped.
                case 1:
                    AttributeValue found = null;
                    for (AttributeValue fVal : fAttr.values()) {
                        if (fVal.getText().equals(val.getText())) {
                            found = fVal;
                            break;
                        }
                    }
                    val = found;
                    break;
                case 2:
                    // Type 2 truncates toward zero, so "3.7" becomes 3 and "-2.9" becomes -2; text
                    // that is not a number throws NumberFormatException out of this call.
                    val = new AttributeValue((int) Double.parseDouble(val.getText()));
                    break;
                case 3:
                    // Type 3 is false only when the truncated number is 0, so "0.4" gives false
                    // and "2" gives true.
                    boolean b = !"0".equals(String.valueOf((int) Double.parseDouble(val.getText())));
                    val = new AttributeValue(b);
                    break;
                // Any other type keeps the source value as it is.
                default:
                    break;
            }
        } else {
            // An unknown target attribute leaves val null, which ends as skipped.
            val = null;
        }

        if (val != null) {
            //-- 2: всегда; 1: только если поле отсутствует или помечено как автоизменяемое
            switch (updateMode) {
                case 2:
                    assing = true;
                    break;
                case 1:
                    // Mode 1 scans the follower's items for the same object and attribute; if
                    // there is no such entry the write is allowed, and an existing one allows it
                    // only when its key reports isAutoChange.
                    Iterator<IAttributesCollection.Item<ObjAttributeKey>> it = followerItems.entries();
                    boolean res1 = true;
                    while (it.hasNext()) {
                        IAttributesCollection.Item<ObjAttributeKey> fi = it.next();
                        ObjAttributeKey ftmpKey = fi.key();
                        if (ftmpKey.getObjId().equals(fkey.getObjId()) &&
                                ftmpKey.getAttrId() == fkey.getAttrId()) {
                            res1 = ftmpKey.isAutoChange();
                            break;
                        }
                    }

                    assing = res1;
                    break;
            }
        }

        if (assing) {
            changed++;
            followerItems.setValue(fkey, val);
            res = true;
        } else {
            skipped++;
        }

        return res;
    }

    /**
     * Logs the counters gathered since the latest setFollower; it needs a follower, since it reads
     * that document's id.
     */
    public void logResults() {
        Logger.debug(TAG, "Merged %d values to follower doc (%s). " +
                "Not in product list: %d, not editable: %d, skipped: %d. Aggregated: %d",
                changed,
                follower.getId(),
                notInList, notEditable, skipped, aggregated);
    }

    /**
     * Вернет истину, если в последующий документ были перенесены данные из предыдущего с
     * помощью метода {@link RecognitionDocsMerger#merge(Merchandising)}.
     * После этого последующий документ следует сохранить.
     */
    public boolean hasResults() {
        // Counts writes from merge, from its aggregation and from the dependent-value pass in
        // setFollower alike.
        return changed > 0;
    }

    private void processAggregation(Merchandising source) {
        if (aggregationAttrs == null || aggregationAttrs.size() == 0)
            return;

        aggregated = 0;

        // With autoSave, the source rows are read from the temp_-prefixed table instead of
        // ds_orders_objects_attributes.
        String isAutoSavePrefix = "";
        if (autoSave) {
            isAutoSavePrefix = "temp_";
        }

        final String tableName = isAutoSavePrefix + "ds_orders_objects_attributes";
        StringBuilder joinSb = new StringBuilder();
        // Each aggregation attribute id becomes an alias A<id>, joined on the row's dictionary id
        // and id; the same join text serves both the outer DS_MerObjects rows and the inner source
        // rows, and parsed integer ids give aliases such as A7.
        for (String aggrAttr : aggregationAttrs) {
            joinSb.append(String.format("inner join ds_objectsattributes as A%s on A%s.Attrid = %s and A%s.ID = Doc.ID and A%s.dictid = Doc.dictid ",
                    aggrAttr, aggrAttr, aggrAttr, aggrAttr, aggrAttr));
        }

        StringBuilder sb = new StringBuilder();

        // With ids 7 and 9, the inner query groups the source document's rows by their A7 and A9
        // value ids and target field, and the outer query returns every follower-type object whose
        // A7 and A9 values equal a group's, together with that group's result.
        sb.append("select doc.dictid, doc.id, res.UserDocField, res.sumres from DS_MerObjects doc ");
        sb.append(joinSb.toString());
        sb.append("join ( select ");
        for (String aggrAttr : aggregationAttrs) {
            sb.append(String.format("A%s.attrvalueid as A%svalueid, ", aggrAttr, aggrAttr));
        }

        sb.append("map.UserDocField, ");

        StringBuilder caseSb = new StringBuilder();

        // Values of attribute 16000060 supply aggregation function names through their ExID; each
        // name shaped like an SQL identifier becomes a WHEN branch, so ExID avg yields WHEN 'avg'
        // THEN avg(cast(Doc.attrtext as FLOAT)), and unmatched fields fall back to sum.
        Attribute aggrTypes = PersistentFacade.getInstance().get(Attribute.class, 16000060);
        if (aggrTypes != null) {
            List<AttributeValue> aggrTypesList = aggrTypes.values();
            if (aggrTypesList.size() > 0) {
                StringBuilder whenSb = new StringBuilder();
                for (AttributeValue aggrType : aggrTypesList) {
                    String func = String.valueOf(aggrType.exId());
                    if (!isSqlIdentifier(func)) {
                        continue;
                    }
                    whenSb.append(String.format("WHEN '%s' THEN %s(cast(Doc.attrtext as FLOAT)) ", func, func));
                }
                // If no name passes the check, the CASE is left out and plain sum is used.
                if (whenSb.length() > 0) {
                    caseSb.append("CASE aggrTypeExid.ExID ");
                    caseSb.append(whenSb.toString());
                    caseSb.append("ELSE ");
                }
            }
        }


        sb.append(caseSb.toString());
        sb.append("sum(cast(Doc.attrtext as FLOAT)) ");
        // END is appended only when a CASE was opened, which keeps the expression balanced.
        if (caseSb.length() > 0) {
            sb.append("END ");
        }
        sb.append("AS sumres ");

        sb.append("from " + tableName + " doc ");
        // The mapping join limits source rows to fields mapped from the source type to the
        // follower type, and map.UserDocField becomes the target attribute id.
        sb.append(String.format(" INNER JOIN DS_UserDocsMapping map ON map.UserDocTypeID = %d AND map.SystemDocTypeID = %d AND map.SystemDocField = doc.attrId ",
                follower.getType(), source.getType()));

        // These left joins fetch the aggregation type set for each target field; a field without
        // one gets a null ExID and takes the ELSE sum branch.
        sb.append(String.format("left join DS_ObjectsAttributes aggrType ON aggrType.AttrID = %d AND aggrType.DictID = %d AND aggrType.ID = map.UserDocField ", 16000060, 10));
        sb.append(" LEFT JOIN DS_AttributesValues aggrTypeExid ON aggrTypeExid.AttrId = aggrType.AttrId AND aggrTypeExid.AttrValueId = aggrType.AttrValueId ");
        sb.append(joinSb.toString());
        // Source rows are limited to the source document by its id and its agent id.
        sb.append(String.format("where doc.orid = %d and doc.masterfid = %d group by ",
                source.getId().id(), source.getId().agentId()));

        for (int i = 0; i < aggregationAttrs.size(); i++) {
            sb.append(String.format("A%s.attrvalueid, ", aggregationAttrs.get(i)));
        }

        sb.append("map.UserDocField ");


        sb.append(") as res on ");
        // The grouped result is joined back on every aggregation value id, with "and" between the
        // conditions.
        for (int i = 0; i < aggregationAttrs.size(); i++) {
            sb.append(String.format("res.A%svalueid = A%s.attrvalueid ", aggregationAttrs.get(i), aggregationAttrs.get(i)));
            if (i < aggregationAttrs.size() - 1) {
                sb.append("and ");
            }
        }
        // Only objects of the follower's document type receive results.
        sb.append(String.format("where doc.mertypeid = %d ", follower.getType()));

        Logger.debug(TAG, "Aggregation: " + sb.toString());

        // Each result row holds dictionary id, object id, target attribute id and the aggregated
        // value, in that column order.
        final MerchendisingItemsCollection items = follower.getItems();
        PersistentFacade.getInstance().execQuery(new QueryMapper() {
            @Override
            protected DbOperation getQuery() {
                return new DbOperation(sb.toString());
            }

            @Override
            protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
                final int attrId = cursor.getInt(2);
                final ObjId objId = new ObjId(cursor.getInt(0), cursor.getInt(1));
                final ObjAttributeKey key = new ObjAttributeKey(attrId, objId, true);
                final double value = cursor.getDouble(3);
                final AttributeValue aValue = new AttributeValue(value);
                // aggregated counts only the rows that assignValue actually wrote, while
                // assignValue also updates changed or skipped itself.
                if (assignValue(items, key, aValue)) {
                    aggregated++;
                }

                return true;
            }
        });
    }

    /**
     * Reads pairs of dictionary id and object id for products ignored for the document type, and
     * packs each pair into a long.
     */
    private class IgnoreProductsMapper extends QueryMapper {
        private HashSet<Long> _ignoreProducts = new HashSet<Long>();
        private DbOperation _dbo;

        public IgnoreProductsMapper(Document document) {
            _dbo = RecognitionDbOperations.getIgnoredProducts(document.getType());
        }

        @Override
        protected DbOperation getQuery() {
            return _dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
            long id = makeLongFromObjID(cursor.getInt(0), cursor.getInt(1));
            _ignoreProducts.add(id);

            return false;
        }

        public HashSet<Long> getIgnoreProductsSet() {
            return _ignoreProducts;
        }
    }

    /**
     * Builds a map from each source attribute id to all follower attribute ids mapped to it; a
     * repeated row adds the same id twice.
     */
    private class MappingsMapper extends QueryMapper {
        private DbOperation _dbo;
        private SparseArray<ArrayList<Integer>> _fieldsMapping = new SparseArray<ArrayList<Integer>>();

        public MappingsMapper(int fromDocType, int toDocType) {
            _dbo = RecognitionDbOperations.getUserMappings(fromDocType, toDocType);
        }

        @Override
        protected DbOperation getQuery() {
            return _dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
            int src = cursor.getInt(0);
            // Here follower is a local target attribute id that shadows the outer document field.
            int follower = cursor.getInt(1);

            ArrayList<Integer> attrs = _fieldsMapping.get(src);
            if (attrs == null) {
                attrs = new ArrayList<Integer>();
                _fieldsMapping.put(src, attrs);
            }

            attrs.add(follower);

            return true;
        }

        /**
         * Returns null when the source attribute has no mapping.
         */
        public ArrayList<Integer> getUserFieldAttrIds(int sourceAttrId) {
            return _fieldsMapping.get(sourceAttrId);
        }
    }

    /**
     * Collects attribute values of the document's dependent children, keyed by object and
     * attribute, using the agent owner id from Persons; when a key repeats, the last row wins.
     */
    private class DependentChildsMapper extends QueryMapper {
        private DbOperation _dbo;
        private HashMap<ObjAttributeKey, AttributeValue> map = new HashMap<ObjAttributeKey, AttributeValue>();

        public DependentChildsMapper(Document doc) {
            int ownerId = Persons.getAgentOwnerDistId();
            _dbo = RecognitionDbOperations.getDependentChilds(autoSave, ownerId, doc.getId());
        }

        @Override
        protected DbOperation getQuery() {
            return _dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
            int attrId = cursor.getInt(2);
            ObjId objectId = new ObjId(cursor.getInt(0), cursor.getInt(1));
            ObjAttributeKey key = new ObjAttributeKey(attrId, objectId, true);
            AttributeValue v = new AttributeValue(cursor.getInt(3), cursor.getString(4));
            map.put(key, v);

            return true;
        }

        public Iterator<ObjAttributeKey> iterator() {
            return map.keySet().iterator();
        }

        public AttributeValue getValue(ObjAttributeKey key) {
            return map.get(key);
        }

    }

    /**
     * Only names matching [A-Za-z_][A-Za-z0-9_]* may be spliced into the SQL as function names, so
     * "avg" passes while "sum(x)" or "1x" is rejected.
     */
    private static boolean isSqlIdentifier(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    /**
     * Packs the dictionary id into the high 32 bits and the object id into the low bits; for
     * example, dictId 3 and oId 5 give 12884901893.
     */
    private static final long makeLongFromObjID(long dictId, long oId) {
        return dictId << 32 | oId;
    }
}
