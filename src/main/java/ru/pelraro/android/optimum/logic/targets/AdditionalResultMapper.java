/*
 * Totals a target's progress in documents newer than its saved calculation, so the result can be
 * added to the stored figure. getQuery builds one SQL statement from the target's objects. The
 * statement joins orders, document types and order items. For a document-count target with a
 * merchandising object, it adds a UNION over order object attributes. handleRecord takes one
 * result row at a time and adds into _result, or into the set of document IDs, depending on the
 * target type. The instance keeps running totals, so it serves one pass over one target, and
 * getAdditionalResult is read after the rows are handled.
 */
package ru.pelraro.android.optimum.logic.targets;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Дополнительно рассчитываемые результаты выполнения целей
 * (по закрытым документам, созданным после времени сохранённого расчёта).
 *
 */
public class AdditionalResultMapper extends QueryMapper {
    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////
    private double _result = 0.0;
    /**
     * ID of the document whose rows are being handled; starting at -1 makes the first row count as
     * a new document unless its ID is -1.
     */
    private int _docID = -1;
    /**
     * Cleared at every new document; while it is true, further rows of the same document return at
     * once.
     */
    private boolean _skipDocument = false;
    /**
     * Unit level for amount targets, set once by the constructor from the target type.
     */
    private int _level = 1;
    /**
     * When true, the result is the number of distinct documents rather than _result, and getQuery
     * may add the merchandising UNION.
     */
    private boolean _isDocAmountType;

    private Target _target = null;
    /**
     * Distinct document IDs for document-count targets; being a set, a document with five item
     * rows counts once.
     */
    private TreeSet<Integer> _docIds;


    ///////////////////////////////////////////////////////////////////////////
    // Constructor methods
    ///////////////////////////////////////////////////////////////////////////
    public AdditionalResultMapper(Target target) {
        _target = target;
        _result = 0.0;
        _docIds = new TreeSet<Integer>();
        // 9510001 - цель по количеству документов
        _isDocAmountType = target.getTypeID() == Attributes.Value.TARGET_BY_DOCS_AMOUNT;

        // уровень единицы измерения, в которую пересчитывается количество
        switch (target.getTypeID()) {
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT2:
                _level = 2;
                break;
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT:
                _level = 1;
                break;
            // Every other type lands here, TARGET_BY_PRODUCT_AMOUNT3 included; only the four
            // amount types ever read _level.
            default:
                _level = 3;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected DbOperation getQuery() {
        // Rebuilt on each call from the target's current objects and saved result.
        return getAdditionalTargetResults(_target);
    }

    public double getAdditionalResult() {
        // Both values are zero until a row has been handled.
        return (_isDocAmountType ? _docIds.size() : _result);
    }

    @Override
    protected boolean handleRecord(Cursor cursor,
                                   SQLiteDatabase database) {

        // A change in column 0 (DocID) starts a new document and clears the skip flag; a row with
        // the same ID as the one before returns early while the flag is set.
        if (_docID != cursor.getInt(0)) {
            _docID = cursor.getInt(0);
            _skipDocument = false;
        } else {
            if (_skipDocument)
                return true;
        }

        // Columns follow the SELECT order: DocID, DocTypeID, ItemDictID, ItemID, ItemAmount,
        // ItemSumm, DocTypeFlag, DocClient, then weight; columns 6 and 7 serve only the joins.
        int docTypeId = cursor.getInt(1);
        int itemDictId = cursor.getInt(2);
        int itemId = cursor.getInt(3);
        double itemAmount = cursor.getDouble(4);
        double itemSumm = cursor.getDouble(5);

        // Column 8 is DS_Items.Weight; the merchandising UNION part selects 0 in its place.
        double itemWeight = cursor.getDouble(8);

        // Types not listed here add nothing, so the additional result stays 0 for them.
        switch (_target.getTypeID()) {
            // количество в единицах измерения уровня _level
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT2:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT3:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT:
                // Units are looked up per row by item ID. Example: 24 pieces with a level rate of
                // 12 add 2 to the result.
                ProductUnits itemUnits =
                        PersistentFacade.getInstance().get(
                                ProductUnits.class, itemId);

                // With no stored units, no unit at this level, or a rate of zero or less, the row
                // adds nothing, which also avoids dividing by zero.
                Unit unit = (itemUnits == null) ? null : itemUnits.getSafeUnitByLevel(_level);
                if (unit != null) {
                    double unitRate = unit.rate();

                    if (unitRate > 0.0) {
                        _result += (itemAmount / unitRate);
                    }
                }
                break;
            // количество документов
            case Attributes.Value.TARGET_BY_DOCS_AMOUNT:
                // Uses _docID set above; further rows of the same document leave the set
                // unchanged.
                _docIds.add(_docID);
                break;
            // сумма
            case Attributes.Value.TARGET_BY_PRODUCT_SUM:
                // Adds the order-item sum exactly as stored.
                _result += itemSumm;
                break;
            // вес
            case Attributes.Value.TARGET_BY_PRODUCT_WEIGHT:
                // Amount times unit weight, e.g. 3 items of weight 0.5 add 1.5.
                _result += itemAmount * itemWeight;
                break;
        }

        // Returns true for every row, including skipped ones.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE methods
    ///////////////////////////////////////////////////////////////////////////

    private boolean isAnyMerchUseInObjects(Target target) {
        // True as soon as one object is a merchandising object; an empty object list gives false.
        ArrayList<TargetObject> targetObjects = target.targetObjects();

        for (TargetObject targetObject : targetObjects) {
            if (isMerchObject(targetObject)) {
                return true;
            }
        }

        return false;
    }

    private boolean isMerchObject(TargetObject targetObject) {
        // Only the exact value 1 counts; other flag values, even with that bit set, do not.
        return targetObject.flags() == 1;
    }

    private DbOperation getAdditionalTargetResults(Target target) {
        // The saved calculation time is the lower bound for document dates; with no saved result,
        // new Date(0) admits every document dated after the epoch.
        TargetResult targetResult = target.getSavedTargetResult();

        Date date = new Date(0);
        if (targetResult != null) {
            date = targetResult.calcTime();
        }

        // The document conditions added next follow the fState placeholder, so they become part of
        // the order-items join condition. DS_Items.Weight resolves only once addMiscConditions
        // appends its DS_Items join.
        String query = "SELECT DS_Orders.orID AS DocID, " +
                "DS_Orders.OrdType AS DocTypeID, " +
                "1 AS ItemDictID, " +
                "DS_Orders_Items.iID AS ItemID, " +
                "DS_Orders_Items.Amount AS ItemAmount, " +
                "DS_Orders_Items.SumRoubles AS ItemSumm, " +
                "  DocTypes.DocAttrFlag AS DocTypeFlag, " +
                "  DS_Orders.fID2 AS DocClient, " +
                "  DS_Items.Weight " +
                "  FROM DS_Orders " +
                "  INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType" +
                "  INNER JOIN DS_Orders_Items ON DS_Orders.MasterFID = DS_Orders_Items.MasterFID" +
                " AND DS_Orders.orID = DS_Orders_Items.orID " +
                "AND DS_Orders.orDate > ? AND DS_Orders.fState = ? ";

        // The date and 7 fill the orDate and fState placeholders in that order.
        DbOperation dbOperation = new DbOperation(query, date, 7);


        addDocumentConditions(dbOperation, target);

        boolean hasMerchObject = isAnyMerchUseInObjects(target);

        // The UNION is built only for document-count targets; for other types, merchandising
        // objects add no rows.
        if (_isDocAmountType && hasMerchObject) {
            // Gives the first SELECT the DS_Items join its Weight column refers to, before the
            // UNION text begins.
            addMiscConditions(dbOperation, target.targetObjects());
//	     ***MERCH***
            query = " UNION " +
                    "SELECT " +
                    " DS_Orders.orID AS DocID, " +
                    " DS_Orders.OrdType AS DocTypeID, " +
                    " DS_Orders_Objects_Attributes.dictID AS ItemDictID, " +
                    " DS_Orders_Objects_Attributes.id AS ItemID, " +
                    " 0 AS ItemAmount, " +
                    " 0 AS ItemSumm, " +
                    " DocTypes.DocAttrFlag AS DocTypeFlag, " +
                    " DS_Orders.fID2 AS DocClient, " +
                    " 0 AS Weight " +
                    " FROM DS_Orders " +
                    " INNER JOIN DS_Orders_Objects_Attributes ON DS_Orders.orID = DS_Orders_Objects_Attributes.orID " +
                    " INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType " +
                    " AND DS_Orders.orDate > ? AND DS_Orders.fState = ? ";

            // Binds the same date and state as the first SELECT, so both halves cover the same
            // documents.
            dbOperation.addText(query, date, 7);

            // Repeats the agent, client and document-type filters for the second SELECT, attached
            // to its DocTypes join.
            addDocumentConditions(dbOperation, target);

//	     ***MERCH END***
        }

        // These joins are appended after everything else, so they apply to the last SELECT; with
        // the UNION present the first SELECT gets its own above.
        addMiscConditions(dbOperation, target.targetObjects());

        return dbOperation;
    }

    private void addMiscConditions(DbOperation dbOperation,
                                   List<TargetObject> targetObjects) {

        // Each target object's ID is sorted into a list by object type; objects of other types are
        // ignored here.
        ArrayList<Integer> itemGroups = new ArrayList<Integer>();
        ArrayList<Integer> itemTypes = new ArrayList<Integer>();
        ArrayList<Integer> items = new ArrayList<Integer>();
        ArrayList<Integer> itemAttributeValues = new ArrayList<Integer>();
        ArrayList<Integer> clientAttributeValues = new ArrayList<Integer>();

        ArrayList<Integer> merToApply = new ArrayList<Integer>();
        for (TargetObject targetObject : targetObjects) {
            int objectTypeId = targetObject.objectTypeID();

            switch (objectTypeId) {
                case Attributes.Value.DISCOBJ_TYPE:
                    itemTypes.add(targetObject.objectID());
                    break;
                case Attributes.Value.DISCOBJ_GROUP:
                    itemGroups.add(targetObject.objectID());
                    break;
                case Attributes.Value.DISCOBJ_ITEM:
                    items.add(targetObject.objectID());
                    break;
                case Attributes.Value.DISCOBJ_ITEMATTR:
                    itemAttributeValues.add(targetObject.objectID());
                    break;
                case Attributes.Value.DISCOBJ_ACTIONTYPE:
                    // With no break, an action-type ID also reaches clientAttributeValues. It both
                    // drives the DS_MerObjects join and becomes one of the values the client
                    // attribute join accepts.
                    merToApply.add(targetObject.objectID());
                    // далее добавляется и к значениям атрибутов клиента
                case Attributes.Value.DISCOBJ_CLIENTATTR:
                    clientAttributeValues.add(targetObject.objectID());
                    break;
            }
        }

        // This join is added even with no item filters, so rows whose ItemID has no DS_Items row
        // drop out.
        dbOperation.addText(" INNER JOIN DS_Items ON DS_Items.iID = ItemID ");
        if (!itemGroups.isEmpty() || !itemTypes.isEmpty()
                || !items.isEmpty()) {
            // The item filters are ORed inside one parenthesised group on the join condition. The
            // OR placement puts exactly one OR between each pair of non-empty lists; e.g. groups
            // and items without types give group filter OR item filter.
            dbOperation.addText(" AND (");

            if (!itemGroups.isEmpty())
                dbOperation.addIn(" DS_Items.it2ID ", itemGroups);
            if (!itemGroups.isEmpty() && !itemTypes.isEmpty()) {
                dbOperation.addText(" OR ");
            }
            if (!itemTypes.isEmpty())
                dbOperation.addIn(" DS_Items.itID ", itemTypes);
            if ((!itemGroups.isEmpty() || !itemTypes.isEmpty()) && !items.isEmpty()) {
                dbOperation.addText(" OR ");
            }
            if (!items.isEmpty())
                dbOperation.addIn(" DS_Items.iID ", items);

            dbOperation.addText(" ) ");
        }

        if (!itemAttributeValues.isEmpty()) {
            // The value table is limited to the listed IDs and then matched against the item's own
            // attribute values in the items dictionary, so the item must carry one of them.
            dbOperation.addIn(" INNER JOIN DS_AttributesValues ON DS_AttributesValues.AttrValueID ", itemAttributeValues);

            // 1 - справочник товаров
            dbOperation.addText(" INNER JOIN DS_ObjectsAttributes " +
                    " ON DS_ObjectsAttributes.AttrId = DS_AttributesValues.AttrId " +
                    " AND DS_ObjectsAttributes.DictID = ? " +
                    " AND DS_ObjectsAttributes.ID = ItemID " +
                    " AND DS_ObjectsAttributes.AttrValueId = DS_AttributesValues.AttrValueId ", 1);
        }
     /*merchandising conditions*/
        if (!merToApply.isEmpty()) {
            // Keeps rows whose ItemID and ItemDictID are registered as merchandising objects of
            // one of the listed types.
            dbOperation.addIn(" INNER JOIN DS_MerObjects ON DS_MerObjects.MerTypeID ", merToApply);
            dbOperation.addText(" AND DS_MerObjects.ID = ItemID " +
                    " AND DS_MerObjects.DictID = ItemDictID ");
        }

        if (!clientAttributeValues.isEmpty()) {
            // This second DS_AttributesValues join uses its own alias, so it can coexist with the
            // item attribute join.
            dbOperation.addIn(" INNER JOIN DS_AttributesValues AS ClientAttrValues ON ClientAttrValues.AttrValueID ", clientAttributeValues);

            // Matches the document's client (DocClient) against the listed client attribute
            // values.
            dbOperation.addText(" INNER JOIN DS_FacesAttributes " +
                    " ON DS_FacesAttributes.AttrId = ClientAttrValues.AttrId " +
                    " AND DS_FacesAttributes.FID = DocClient " +
                    " AND DS_FacesAttributes.AttrValueId = ClientAttrValues.AttrValueId ");
        }
    }

    private void addDocumentConditions(DbOperation dbOperation, Target target) {
        List<TargetObject> targetObjects = target.targetObjects();

        // Only agent, client, document-type and excluded-document-type objects matter here;
        // item-level objects are handled in addMiscConditions.
        ArrayList<Integer> clients = new ArrayList<Integer>();
        ArrayList<Integer> agents = new ArrayList<Integer>();
        ArrayList<Integer> docTypes = new ArrayList<Integer>();
        int weightTargetDetailType = -1;

        for (TargetObject targetObject : targetObjects) {
            int objectTypeId = targetObject.objectTypeID();

            switch (objectTypeId) {
                case Attributes.Value.DISCOBJ_AGENT:
                    agents.add(targetObject.objectID());
                    break;
                case Attributes.Value.DISCOBJ_CLIENT:
                    clients.add(targetObject.objectID());
                    break;
                case Attributes.Value.DISCOBJ_DOCTYPE:
                    docTypes.add(targetObject.objectID());
                    break;

                case Attributes.Value.DISCOBJ_DOCTYPE_EXCLUDE:
                    // If several such objects exist, the last one in the list wins.
                    weightTargetDetailType = targetObject.objectID();
                    break;
            }
        }

        // Each filter is a plain AND, so it extends whatever join condition comes before it in the
        // statement.
        if (!agents.isEmpty())
            dbOperation.addIn(" AND DS_Orders.MasterFID ", agents);
        if (!clients.isEmpty())
            dbOperation.addIn(" AND DS_Orders.fID2 ", clients);

        if (!docTypes.isEmpty())
            dbOperation.addIn(" AND DS_Orders.OrdType ", docTypes);

        // For TARGET_BY_PRODUCT_AMOUNT_IN_TT with clients and this document type, only orders
        // before the latest such document count. The subquery takes the latest date of that type
        // strictly inside the target period. The join then keeps orders on an earlier calendar
        // day; e.g. if the latest is on the 15th, orders on the 14th count and those on the 15th
        // do not. With no such document, Last is NULL and no order passes.
        if (target.getTypeID() == Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT
                && !clients.isEmpty() && weightTargetDetailType != -1) {
            dbOperation
                    .addText(" INNER JOIN("
                            + "  SELECT MAX(orDate) AS Last "
                            + "FROM DS_Orders "
                            + "WHERE OrdType = ? AND orDate > ? AND orDate < ? ",
                            weightTargetDetailType,
                            target.getBeginDate(),
                            target.getEndDate()
                    );

            // The subquery is limited to the same clients as the outer filter.
            dbOperation.addIn(" AND DS_Orders.fID2", clients);

            dbOperation.addText(") "
                    + "ON date(DS_Orders.orDate) < date(Last)");
        }
    }
}
