/*
 * Computes progress figures, bonuses and display text for sales targets, and recalculates target
 * results from order documents held in SQLite. reset(true) loads the working-day schedule, state
 * labels, hidden-overflow type ids, the target type attribute, templates and a name cache through
 * PersistentFacade. The public methods read those fields, so they expect that load to have run.
 * Pace and bonus values come from counting working days between a target's dates and the current
 * day. recalc runs an AdditionalResultMapper, whose SQL is assembled step by step from the
 * target's objects, and stores the summed rows on the target.
 */
package ru.pelraro.android.optimum.logic.targets;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.ScheduleItem;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TargetHelper {
    private Attribute _targetTypeAttr;
    /**
     * Schedule entries counted by counWorkingDays. After init this is never null, because a failed
     * load becomes an empty list.
     */
    private ArrayList<ScheduleItem> _workingDays;
    /**
     * Target type ids parsed from the agent's comma-separated hide-overflow attribute.
     * hideOverflow looks type ids up here.
     */
    private HashSet<Integer> _hideOverflowIDSet;
    private String _achived;
    private String _unachived;
    /**
     * Display names of target objects. Each key packs an (objectTypeID, objectID) pair, so equal
     * ids of different object types get separate entries.
     */
    private TreeMap<Long, String> _objNames;
    private ArrayList<Target> _templates;

    public TargetHelper() {
        clear();
    }

    /**
     * With databaseIsValid false, every cached field stays null, and only the getters with null
     * fallbacks can still answer.
     */
    public void reset(boolean databaseIsValid) {
        clear();
        if (databaseIsValid)
            init();
    }

    /**
     * Sets every cache back to null so that a later init starts from nothing.
     */
    private final void clear() {
            _targetTypeAttr = null;
            _workingDays = null;
            _hideOverflowIDSet = null;
            _achived = null;
            _unachived = null;
            _objNames = null;
            _templates = null;
    }

    /**
     * Loads each cache in turn. The steps are independent, apart from _objNames, which must exist
     * before the NameMapper array is built around it.
     */
    private final void init() {
        DbOperation dboWorkingDays = DbOperations.workingDays();
        _workingDays = PersistentFacade.getInstance().getCollection(ScheduleItem.class, dboWorkingDays);
        if (_workingDays == null) {
            _workingDays = new ArrayList<ScheduleItem>();
        }

        // Reads attribute 256. If it is missing, both state labels stay null and getStateString
        // returns null.
        Attribute targetStateAttr = PersistentFacade.getInstance().get(Attribute.class, 256);
        if (targetStateAttr != null) {
            AttributeValue achived = targetStateAttr.value(Attributes.Value.TARGETSTATE_ACHIEVED);
            AttributeValue unachived = targetStateAttr.value(Attributes.Value.TARGETSTATE_UNACHIEVED);

            // Uses the attribute value's text when present and a fixed English label otherwise.
            _achived = (achived == null) ? "TARGET ACHIEVED" : achived.getText();
            _unachived = (unachived == null) ? "TARGET NOT ACHIEVED" : unachived.getText();
        }


        // An empty attribute yields no tokens and leaves the set empty.
        String attrHideOverflow = Persons.getAgentAttributeString(Attributes.ID.ATTR_HIDE_TARGET_OVERFLOW, "");
        _hideOverflowIDSet = new HashSet<Integer>();

        StringTokenizer st = new StringTokenizer(attrHideOverflow, ",", false);
        // The try wraps the whole loop, so one bad token stops parsing and keeps only the ids
        // before it. For example, "3,x,5" leaves just {3}.
        try {
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                _hideOverflowIDSet.add(Integer.parseInt(s));
            }
        } catch (Exception e) {
            Logger.error("Target", "Error parsing ATTR_HIDE_TARGET_OVERFLOW = 755", e);
        }

        // Attribute 951 supplies target type names for getTargetTypeName and
        // getAllTargetTypeNames.
        _targetTypeAttr = PersistentFacade.getInstance().get(Attribute.class, 951);

        _templates = PersistentFacade.getInstance().getCollection(Target.class, DbOperations
                .getTemplates());

        _objNames = new TreeMap<Long, String>();

        // All mappers write into the shared _objNames map. Tables reused for several object types,
        // such as DS_Faces for agents and clients, still produce distinct keys, because each
        // mapper packs its own objectTypeID into the key.
        NameMapper maps[] = new NameMapper[] {
                new NameMapper(_objNames, "DS_Faces",            "DS_Faces.fid",            "DS_Faces.fShortName",               Attributes.Value.DISCOBJ_AGENT),
                new NameMapper(_objNames, "DS_Faces",            "DS_Faces.fid",            "DS_Faces.fShortName",               Attributes.Value.DISCOBJ_CLIENT),
                new NameMapper(_objNames, "DS_Items",            "DS_Items.iid",            "DS_Items.iShortName",               Attributes.Value.DISCOBJ_ITEM),
                new NameMapper(_objNames, "DS_AttributesValues", "DS_AttributesValues.AttrValueId", "DS_AttributesValues.AttrValueName", Attributes.Value.DISCOBJ_ITEMATTR),
                new NameMapper(_objNames, "DS_AttributesValues", "DS_AttributesValues.AttrValueId", "DS_AttributesValues.AttrValueName", Attributes.Value.DISCOBJ_CLIENTATTR),
                new NameMapper(_objNames, "DS_AttributesValues", "DS_AttributesValues.AttrValueId", "DS_AttributesValues.AttrValueName", Attributes.Value.DISCOBJ_TARGETDOC),
                new NameMapper(_objNames, "DocTypes",            "DocTypes.DocTypeID",      "DocTypes.DocTypeName",              Attributes.Value.DISCOBJ_DOCTYPE),
                new NameMapper(_objNames, "DocTypes",            "DocTypes.DocTypeID",      "DocTypes.DocTypeName",              Attributes.Value.DISCOBJ_ACTIONTYPE),
                new NameMapper(_objNames, "DS_ITypes",           "DS_ITypes.itID",          "DS_ITypes.itName",                  Attributes.Value.DISCOBJ_TYPE),
                new NameMapper(_objNames, "DS_IGroups",          "DS_IGroups.igID",         "DS_IGroups.igName",                 Attributes.Value.DISCOBJ_GROUP),
                new NameMapper(_objNames, "DocTypes", "DocTypes.DocTypeID", "DocTypes.DocTypeName", Attributes.Value.DISCOBJ_DOCTYPE_EXCLUDE),
                new NameMapper(_objNames, "DS_AttributesValues", "DS_AttributesValues.AttrValueId", "DS_AttributesValues.AttrValueName", Attributes.Value.DISCOBJ_MERCH_ATTR_EXCLUDE)
        };

        // The time measured covers only running the mapper queries, and it is logged at debug
        // level.
        long t = System.currentTimeMillis();
        for (QueryMapper m : maps)
            PersistentFacade.getInstance().execQuery(m);

        t = System.currentTimeMillis() - t;
        Logger.debug("TARGETS", "TargetHelper() time of name-cache-loading = %d ms", t);
    }


    /**
     * Scores a period target by passing the target's plan value and its projected completion
     * percentage (getTemp) to the target's bonus scale, then rounding to a whole number. A day
     * target is scored through its parent. Targets that are neither associated-period nor standard
     * score 0.
     */
    public double getBonusForPeriod(Target target) {
        double d = 0.0;

        if (target.isAssociatedDayTarget()) {
            target = getAssociatedParentTarget(target);

            if (target == null)
                return d;
        }
        if (target.isAssociatedPeriodTarget() || target.isStandardTarget()) {
            TargetBonusScale scale = target.getBonusScale();

            Double temp = getTemp(target);
            double planValue = target.getPlanValue();

            // getTemp returns null when no working day has passed yet, and that case is scored as
            // 0 percent.
            d = (temp != null) ? temp.doubleValue() : 0.0;

            d = (double) Math.round(scale.calculateBonus(planValue, d));
        }

        return d;
    }

    /**
     * Spreads the rounded period bonus evenly over the working days of the period. For example, a
     * bonus of 1000 over 20 working days gives 50. A period with no working days gives 0 rather
     * than dividing by zero.
     */
    public double getDayBonus(Target target) {
        double d = 0.0;

        if (target.isAssociatedDayTarget()) {
            target = getAssociatedParentTarget(target);

            if (target == null)
                return d;
        }

        Date start_date = DateUtils.dateOnly(target.getBeginDate());
        Date end_date = DateUtils.dateOnly(target.getEndDate());

        int allDays = counWorkingDays(start_date, end_date);

        // The target has already been replaced by its parent here, so getBonusForPeriod receives a
        // non-day target.
        double periodBonus = getBonusForPeriod(target);

        if (allDays != 0) {
            d = (double) Math.round(periodBonus / allDays);
        }

        return d;
    }

    /**
     * Shows the bonus the scale would pay at exactly 100 percent completion of the plan, using the
     * same target kinds and parent substitution as getBonusForPeriod.
     */
    public double getBonusFor100Percents(Target target) {
        double d = 0.0;

        if (target.isAssociatedDayTarget()) {
            target = getAssociatedParentTarget(target);

            if (target == null)
                return d;

        }

        if (target.isAssociatedPeriodTarget() || target.isStandardTarget()) {
            TargetBonusScale scale = target.getBonusScale();
            d = (double) Math.round(scale.calculateBonus(target.getPlanValue(), 100.0));
        }

        return d;
    }

    public Target getAssociatedParentTarget(Target childTarget) {

        return childTarget.getAssociatedParentTarget();
    }

    /**
     * Builds the key the same way NameMapper.handleRecord does, so lookups match cached rows.
     * Unknown pairs return "-".
     */
    public String getObjectName(int objectTypeID, int objectID) {
        long key = Convert.packIntPairToLong(objectTypeID, objectID);

        String name = _objNames.get(key);
        if (name == null)
            name = "-";

        return name;
    }

    /**
     * Reads attribute 283 on every call instead of caching it. A missing attribute or value gives
     * an empty string.
     */
    public String getObjectTypeName(int objectTypeID) {
        String s;
        Attribute a = PersistentFacade.getInstance().get(Attribute.class, 283);
        if (a == null)
            s = "";
        else {
            AttributeValue v = a.value(objectTypeID);
            s = (v == null) ? "" : v.getText();
        }
        return s;
    }

    public String getTargetTypeName(Target target) {
        String s;
        if (_targetTypeAttr == null)
            s = "";
        else {
            AttributeValue v = _targetTypeAttr.value(target.getTypeID());
            s = (v == null) ? "" : v.getText();
        }
        return s;
    }

    /**
     * A missing attribute gives a new empty list, so callers can iterate without a null check.
     */
    public List<? extends IValue> getAllTargetTypeNames() {
            return (_targetTypeAttr == null) ? new ArrayList() : _targetTypeAttr.values();
    }

    public ArrayList<Target> getTemplates() {
            return (_templates == null) ? new ArrayList() : _templates;
    }


    public String getStateString(Target target) {
        return target.isAchieved() ? _achived : _unachived;
    }

    /**
     * Looks the target's type id up in the set parsed during init.
     */
    public boolean hideOverflow(Target target) {
        return _hideOverflowIDSet.contains(target.getTypeID());
    }

    /**
     * Projects the result to the whole period at the current pace: result × allDays / elapsed
     * working days. For example, result 30 after 10 of 20 working days gives 60. It returns null
     * when no working day has elapsed.
     */
    public Double getTracking(Target target) {
        Date start_date = DateUtils.dateOnly(target.getBeginDate());
        Date end_date = DateUtils.dateOnly(target.getEndDate());
        Date curDay = DateUtils.now();

        // Clamping keeps curDay inside the target's period. Before the start, only the start day
        // can count. After the end, the full period counts and the projection equals the result.
        if (curDay.before(start_date))
            curDay = start_date;
        if (curDay.after(end_date))
            curDay = end_date;

        int curDays = counWorkingDays(start_date, curDay);
        int allDays = counWorkingDays(start_date, end_date);

        return (curDays != 0) ? Double.valueOf(target.getResult() * allDays / curDays) : null;
    }

    /**
     * Returns the projected completion percentage: 100 × result / plan × allDays / curDays. For
     * example, result 30 and plan 100 after 10 of 20 working days gives 100 × 0.3 × 2 = 60.0.
     */
    public Double getTemp(Target target) {
        Date start_date = DateUtils.dateOnly(target.getBeginDate());
        Date end_date = DateUtils.dateOnly(target.getEndDate());
        Date curDay = DateUtils.now();

        if (curDay.before(start_date))
            curDay = start_date;
        if (curDay.after(end_date))
            curDay = end_date;

        int curDays = counWorkingDays(start_date, curDay);
        int allDays = counWorkingDays(start_date, end_date);

        // The cast keeps the day ratio from being truncated by integer division. For example, 20/3
        // stays 6.67 rather than 6.
        return (curDays != 0) ? Double.valueOf(100.0D * (target.getResult() / target.getPlanValue()) * ((double) allDays / curDays)) : null;
    }


    /**
     * Counts schedule entries whose date falls in the inclusive range from start to end. Entries
     * outside the range are skipped, so end before start gives 0.
     */
    private int counWorkingDays(Date start, Date end) {
        int days = 0;

        Date startDate = DateUtils.dateOnly(start);
        Date endDate = DateUtils.dateOnly(end);


        for (ScheduleItem wd : _workingDays) {
            Date date = wd.scheduleDate();
            // Strict before/after comparisons make both boundary days count.
            if ((date.before(startDate)) || (date.after(endDate)))
                continue;
            days++;
        }

        return days;
    }

    /**
     * Loads display names for one object type into the shared map. Only ids that some target
     * actually references are read, so the cache stays limited to objects in use.
     */
    private class NameMapper extends QueryMapper {
        private Map<Long, String> _names;
        private int _objectTypeID;
        private DbOperation _dbo;

        public NameMapper(Map<Long, String> names, String table, String idField, String nameField, int objectTypeID) {
            StringBuilder sb = new StringBuilder();

            sb.append(" SELECT ");
            sb.append(idField);
            sb.append(", ");
            sb.append(nameField);

            sb.append(" FROM ");
            sb.append(table);

            sb.append(" WHERE ");
            sb.append(idField);
            // For clients and items, a target object with ObjectID -1 stands in for the ids listed
            // in DS_TargetsDetails for that target. The CASE takes those detail ids in that case,
            // and the object's own id otherwise.
            if ((objectTypeID == Attributes.Value.DISCOBJ_CLIENT) || (objectTypeID == Attributes.Value.DISCOBJ_ITEM)) {
                sb.append(" IN (SELECT DISTINCT CASE WHEN DS_TargetsObjects.ObjectID = -1 THEN DS_TargetsDetails.ObjectID ELSE DS_TargetsObjects.ObjectID END ");
                sb.append(" FROM DS_TargetsObjects ");
                sb.append(" LEFT JOIN DS_TargetsDetails ");
                sb.append(" ON DS_TargetsObjects.TargetID = DS_TargetsDetails.TargetID ");
                sb.append(" WHERE ObjectTypeID = ?)");
            } else {
                sb.append(" IN (SELECT DISTINCT ObjectID FROM DS_TargetsObjects WHERE ObjectTypeID = ?)");
            }
            _names = names;
            _objectTypeID = objectTypeID;

            // The single ? of the subquery is bound to objectTypeID.
            _dbo = new DbOperation(sb.toString(), Integer.valueOf(objectTypeID));
        }

        protected DbOperation getQuery() {
            return _dbo;
        }

        /**
         * Column 0 is the id and column 1 is the name, in the order the constructor's SELECT lists
         * them.
         */
        protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
            int id = c.getInt(0);
            String name = c.getString(1);

            long key = Convert.packIntPairToLong(_objectTypeID, id);
            // A repeated key overwrites the earlier name.
            _names.put(Long.valueOf(key), name);

            return true;
        }
    }




    /**
     * Accumulates a target's additional result from order rows, where each row is one item of one
     * document. The columns follow the SELECT in getAdditionalTargetResults: 0 DocID, 3 ItemID, 4
     * ItemAmount, 5 ItemSumm, 7 DocClient, 8 Weight.
     */
    private class AdditionalResultMapper extends QueryMapper {
        private double _result = 0.0;
        /**
         * The id of the document whose rows are being read. It starts at -1 so that the first row
         * counts as a new document.
         */
        private int _docID = -1;
        private boolean _skipDocument = false;
        private int _level = 1;
        /**
         * Distinct document ids seen. A document-amount target counts these instead of summing
         * _result.
         */
        private TreeSet<Integer> _docIds;
        private boolean _isDocAmountType;
        private Target _target;

        public AdditionalResultMapper(Target target) {
            _target = target;
            _result = 0.0;
            _docIds = new TreeSet();

            _isDocAmountType = target.getTypeID() == Attributes.Value.TARGET_BY_DOCS_AMOUNT;

            // unit level used to convert product amounts
            switch (target.getTypeID()) {
                case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT:
                case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT:
                    _level = 1;
                    break;
                case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT2:
                    _level = 2;
                    break;
                default:
                    _level = 3;
                    break;
            }
        }

        protected DbOperation getQuery() {
            return getAdditionalTargetResults(_target);
        }

        /**
         * For a document-amount target, this is the number of distinct documents. For every other
         * type, it is the running sum.
         */
        public double getAdditionalResult() {
            return _isDocAmountType ? _docIds.size() : _result;
        }

        protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
            // A change of document id resets the skip flag. Further rows of the same document are
            // skipped only while that flag is set.
            if (_docID != c.getInt(0)) {
                _docID = c.getInt(0);
                _skipDocument = false;
            } else if (_skipDocument) {
                return true;
            }

            int productID = c.getInt(3);
            double productAmount = c.getDouble(4);
            double productSumm = c.getDouble(5);


            double productWeight = c.getDouble(8);

            switch (_target.getTypeID()) {
                case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT:
                case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT2:
                case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT3:
                case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT:
                    // Converts the item amount into the unit at _level. For example, 24 pieces
                    // with a unit rate of 12 add 2. An item without units, without a unit at that
                    // level, or with a non-positive rate adds nothing.
                    ProductUnits units = PersistentFacade.getInstance().get(ProductUnits.class, productID);
                    Unit unit = (units == null) ? null : units.getSafeUnitByLevel(_level);
                    if (unit != null) {
                        double rate = unit.rate();
                        if (rate > 0.0) {
                            _result += productAmount / rate;
                        }
                    }

                    break;
                case Attributes.Value.TARGET_BY_PRODUCT_SUM:
                    _result += productSumm;
                    break;

                case Attributes.Value.TARGET_BY_PRODUCT_WEIGHT:
                    _result += productAmount * productWeight;
                    break;
                case Attributes.Value.TARGET_BY_DOCS_AMOUNT:
                    // A TreeSet counts a document once, however many item rows it has.
                    _docIds.add(_docID);
            }


            return true;
        }

        private boolean isAnyMerchUseInObjects(Target target) {
            ArrayList<TargetObject> objects = target.targetObjects();
            for (TargetObject obj : objects) {
                if (isMerchObject(obj))
                    return true;
            }
            return false;
        }

        private boolean isMerchObject(TargetObject obj) {
            // An object counts as merchandising when its flags equal 1.
            return obj.flags() == 1;
        }

        /**
         * Builds the query in order, and each append goes to the end of the SQL text. The document
         * conditions therefore extend the ON clause of the order-items join, which ends in the
         * date and state filters. The misc conditions then add DS_Items and the attribute joins.
         */
        private DbOperation getAdditionalTargetResults(Target target) {
            DbOperation dbo;
            TargetResult res = target.getSavedTargetResult();
            Date date;
            // Only documents dated after the saved result's calculation time are read, so the sum
            // covers what came in since then. Without a saved result, the epoch is used and all
            // documents are read.
            if (res != null) {
                date = res.calcTime();
            } else
                date = new Date(0L);

            dbo = new DbOperation("SELECT DS_Orders.orID AS DocID, DS_Orders.OrdType AS DocTypeID, 1 AS ItemDictID, DS_Orders_Items.iID AS ItemID, DS_Orders_Items.Amount AS ItemAmount, DS_Orders_Items.SumRoubles AS ItemSumm,   DocTypes.DocAttrFlag AS DocTypeFlag,   DS_Orders.fID2 AS DocClient,   DS_Items.Weight   FROM DS_Orders   INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType  INNER JOIN DS_Orders_Items ON DS_Orders.MasterFID = DS_Orders_Items.MasterFID AND DS_Orders.orID = DS_Orders_Items.orID AND DS_Orders.orDate > ? AND DS_Orders.fState = ? ", date, 7);


            boolean isMerchUsed = isAnyMerchUseInObjects(target);

            addDocumentConditions(dbo, target);

            // Here the misc conditions are appended before the UNION, so they close the first
            // select. The call at the end then applies them to the merch select.
            if ((_isDocAmountType) && (isMerchUsed)) {
                // The merch branch adds a UNION so documents holding only merchandising objects
                // still count toward a document-amount target. Its select pads the weight column
                // with 0, and amount and sum are 0 there, so only the document id matters.
                addMiscConditions(dbo, target.targetObjects());
                dbo.addText(" UNION SELECT  DS_Orders.orID AS DocID,  DS_Orders.OrdType AS DocTypeID,  DS_Orders_Objects_Attributes.dictID AS ItemDictID,  DS_Orders_Objects_Attributes.id AS ItemID,  0 AS ItemAmount,  0 AS ItemSumm,  DocTypes.DocAttrFlag AS DocTypeFlag,  DS_Orders.fID2 AS DocClient,  0 AS Weight  FROM DS_Orders  INNER JOIN DS_Orders_Objects_Attributes ON DS_Orders.orID = DS_Orders_Objects_Attributes.orID  INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType  AND DS_Orders.orDate > ? AND DS_Orders.fState = ? ", date, 7);


                addDocumentConditions(dbo, target);
            }

            // Without the UNION, this call completes the only select. With it, the call completes
            // the second select.
            addMiscConditions(dbo, target.targetObjects());

            return dbo;
        }

        /**
         * Sorts the target objects by type into id lists and appends the joins that restrict rows
         * to matching items, merch objects and client attributes. Object types not listed here add
         * nothing.
         */
        private void addMiscConditions(DbOperation dbo, List<TargetObject> objects) {
            ArrayList<Integer> groups = new ArrayList();
            ArrayList<Integer> types = new ArrayList();
            ArrayList<Integer> items = new ArrayList();
            ArrayList<Integer> itemAttrValues = new ArrayList();
            ArrayList<Integer> clientAttrValues = new ArrayList();
            ArrayList<Integer> actionTypes = new ArrayList();
            for (TargetObject obj : objects) {
                switch (obj.objectTypeID()) {
                    case Attributes.Value.DISCOBJ_TYPE:
                        types.add(Integer.valueOf(obj.objectID()));
                        break;
                    case Attributes.Value.DISCOBJ_GROUP:
                        groups.add(Integer.valueOf(obj.objectID()));
                        break;
                    case Attributes.Value.DISCOBJ_ITEM:
                        items.add(Integer.valueOf(obj.objectID()));
                        break;
                    case Attributes.Value.DISCOBJ_ACTIONTYPE:
                        actionTypes.add(Integer.valueOf(obj.objectID()));
                        // falls through: action types are added to client attribute values too
                    case Attributes.Value.DISCOBJ_CLIENTATTR:
                        clientAttrValues.add(Integer.valueOf(obj.objectID()));
                        break;
                    case Attributes.Value.DISCOBJ_ITEMATTR:
                        itemAttrValues.add(Integer.valueOf(obj.objectID()));
                        break;
                    default:
                        break;
                }

            }
            // Joining DS_Items by ItemID supplies the weight column and the group, type and item
            // filters that follow.
            dbo.addText(" INNER JOIN DS_Items ON DS_Items.iID = ItemID ");

            // The group, type and item lists extend this join's ON clause as one bracketed OR. For
            // example, groups [5] and items [9] give the group test OR the item test. A row passes
            // if it matches any list.
            if ((!groups.isEmpty()) || (!types.isEmpty()) || (!items.isEmpty())) {
                dbo.addText(" AND (");
                if (!groups.isEmpty())
                    dbo.addIn(" DS_Items.it2ID ", groups);

                // OR is inserted before each non-empty list that follows another non-empty list.
                if ((!groups.isEmpty()) && (!types.isEmpty()))
                    dbo.addText(" OR ");
                if (!types.isEmpty())
                    dbo.addIn(" DS_Items.itID ", types);

                if (((!groups.isEmpty()) || (!types.isEmpty())) && (!items.isEmpty()))
                    dbo.addText(" OR ");
                if (!items.isEmpty())
                    dbo.addIn(" DS_Items.iID ", items);
                dbo.addText(" ) ");
            }

            if (!itemAttrValues.isEmpty()) {
                // The client attribute join below uses an alias for DS_AttributesValues, so item
                // and client attribute values in the same target can join that table twice.
                dbo.addIn(" INNER JOIN DS_AttributesValues ON DS_AttributesValues.AttrValueID ", itemAttrValues);

                // DictID is bound to 1, the same value the main select gives ItemDictID, so only
                // item attributes match.
                dbo.addText(" INNER JOIN DS_ObjectsAttributes  ON DS_ObjectsAttributes.AttrId = DS_AttributesValues.AttrId  AND DS_ObjectsAttributes.DictID = ?  AND DS_ObjectsAttributes.ID = ItemID  AND DS_ObjectsAttributes.AttrValueId = DS_AttributesValues.AttrValueId ", Integer.valueOf(1));
            }

            if (!actionTypes.isEmpty()) {
                dbo.addIn(" INNER JOIN DS_MerObjects ON DS_MerObjects.MerTypeID ", actionTypes);
                // Matching on ItemDictID as well lets these rows come from either select: the main
                // select, where it is 1, or the merch select, where it is the object's dictID.
                dbo.addText(" AND DS_MerObjects.ID = ItemID  AND DS_MerObjects.DictID = ItemDictID ");

            }

            if (!clientAttrValues.isEmpty()) {
                dbo.addIn(" INNER JOIN DS_AttributesValues AS ClientAttrValues ON ClientAttrValues.AttrValueID ", clientAttrValues);
                dbo.addText(" INNER JOIN DS_FacesAttributes  ON DS_FacesAttributes.AttrId = ClientAttrValues.AttrId  AND DS_FacesAttributes.FID = DocClient  AND DS_FacesAttributes.AttrValueId = ClientAttrValues.AttrValueId ");
            }
        }

        /**
         * Appends document-level filters for agents, clients and included document types. An empty
         * list adds nothing. If several exclude-doctype objects are present, only the last one is
         * kept.
         */
        private void addDocumentConditions(DbOperation dbo, Target target) {
            List<TargetObject> objects = target.targetObjects();
            ArrayList<Integer> clients = new ArrayList();
            ArrayList<Integer> agents = new ArrayList();
            ArrayList<Integer> types = new ArrayList();
            int docTypeId = -1;

            for (TargetObject obj : objects) {
                switch (obj.objectTypeID()) {
                    case Attributes.Value.DISCOBJ_CLIENT:
                        clients.add(Integer.valueOf(obj.objectID()));
                        break;
                    default:
                        break;
                    case Attributes.Value.DISCOBJ_AGENT:
                        agents.add(Integer.valueOf(obj.objectID()));
                        break;
                    case Attributes.Value.DISCOBJ_DOCTYPE:
                        types.add(Integer.valueOf(obj.objectID()));
                        break;
                    case Attributes.Value.DISCOBJ_DOCTYPE_EXCLUDE:
                        docTypeId = obj.objectID();
                }
            }

            if (!agents.isEmpty()) {
                dbo.addIn(" AND DS_Orders.MasterFID ", agents);

            }

            if (!clients.isEmpty()) {
                dbo.addIn(" AND DS_Orders.fID2 ", clients);
            }

            if (!types.isEmpty()) {
                dbo.addIn(" AND DS_Orders.OrdType ", types);
            }

            // For the in-TT product type with clients and an exclude doctype, joins the latest
            // date of that document type within the target period for those clients. Orders are
            // then kept only if dated on an earlier day.
            if ((target.getTypeID() == Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT) && (!clients.isEmpty()) && (docTypeId != -1)) {
                dbo.addText(" INNER JOIN(  SELECT MAX(orDate) AS Last FROM DS_Orders WHERE OrdType = ? AND orDate > ? AND orDate < ? ", Integer.valueOf(docTypeId), target.getBeginDate(), target.getEndDate());


                dbo.addIn(" AND DS_Orders.fID2", clients);
                dbo.addText(") ON date(DS_Orders.orDate) < date(Last)");
            }
        }
    }

    /**
     * Gathers clients and the last item-attribute value, exclude doctype and merch-attribute
     * object of the target, then reads one summed value through DbOperations. A null result
     * becomes 0.
     */
    private double getProductRemainsForTarget(Target target) {
        Date dateFrom = target.getBeginDate();
        Date dateTo = target.getEndDate();

        int docTypeId = -1;
        int attrId = -1;
        int attrValueId = -1;

        ArrayList<Integer> clients = new ArrayList();

        for (TargetObject obj : target.targetObjects()) {
            switch (obj.objectTypeID()) {
                case Attributes.Value.DISCOBJ_CLIENT:
                    clients.add(Integer.valueOf(obj.objectID()));
                    break;
                case Attributes.Value.DISCOBJ_ITEMATTR:
                    attrValueId = obj.objectID();
                    break;
                case Attributes.Value.DISCOBJ_DOCTYPE_EXCLUDE:
                    docTypeId = obj.objectID();
                    break;
                case Attributes.Value.DISCOBJ_MERCH_ATTR_EXCLUDE:
                    attrId = obj.objectID();

            }

        }

        DbOperation dbo = DbOperations.getProductRemainsForTarget(clients, docTypeId, dateFrom, dateTo, attrId, attrValueId);

        Double remainsInTT = PersistentFacade.getInstance().get(Double.class, dbo);

        return (remainsInTT == null) ? 0.0D : remainsInTT.doubleValue();
    }

    /**
     * For types with SQL-based results, sums the matching document rows and stores that sum as the
     * target's additional result. In-TT product targets also add the product remains. Other target
     * types are left unchanged.
     */
    public void recalc(Target target) {
        switch (target.getTypeID()) {
            case Attributes.Value.TARGET_BY_DOCS_AMOUNT:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT2:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT3:
            case Attributes.Value.TARGET_BY_PRODUCT_SUM:
            case Attributes.Value.TARGET_BY_PRODUCT_WEIGHT:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT:
                AdditionalResultMapper mapper = new AdditionalResultMapper(target);
                PersistentFacade.getInstance().execQuery(mapper);

                double additionalResult = mapper.getAdditionalResult();


                if (target.getTypeID() == Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT) {
                    additionalResult += getProductRemainsForTarget(target);
                }
                target.setAdditionalResult(additionalResult);
                break;
            default:
                break;
        }
    }


    /**
     * Count-like types print as integers of width 2 after truncation, so 3.9 becomes " 3". Product
     * amounts and sums use the shared amount and money formatters. Weight and every other type
     * print with two decimals.
     */
    public static String formatValue(int targetType, double value) {
        String s;
        switch (targetType) {
            case Attributes.Value.TARGET_BY_DOCS_AMOUNT:
            case Attributes.Value.TARGET_BY_SUCCESSFUL_VISITS_AMOUNT:
            case Attributes.Value.TARGET_BY_MERCH_VISITS_AMOUNT:
            case Attributes.Value.TARGET_BY_POINTS_AMOUNT:
            case Attributes.Value.TARGET_BY_UNIQ_PRODUCTS_AMOUNT:
                s = String.format("%2d", new Object[]{Integer.valueOf((int) value)});
                break;
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT2:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT3:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT:
                s = ToString.amount(value);
                break;
            case Attributes.Value.TARGET_BY_PRODUCT_SUM:
                s = ToString.money(value);
                break;
            case Attributes.Value.TARGET_BY_PRODUCT_WEIGHT:
            case Attributes.Value.TARGET_BY_AVG_DOCS_AMOUNT_PER_VISIT:
            default:
                s = String.format("%.2f", new Object[]{Double.valueOf(value)});
        }

        return s;
    }
}
