/*
 * Holds one sales target read from DS_Targets through the persistence annotations, identified by
 * target ID and detail object ID. Its objects, first saved result and bonus scale are each loaded
 * on first request through PersistentFacade and kept for the life of the instance. getResult adds
 * the value given to setAdditionalResult to the saved result, and getPercent and isAchieved derive
 * from that sum and the plan value. The flag bits, fatherID and detail fields classify the target.
 * A static set filled by setHidingOverflow caps the percent for chosen types.
 */
package ru.pelraro.android.optimum.logic.targets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

/**
 * Цель.
 *
 */
@PersistentObject(table = "DS_Targets")
public class Target implements IValue, Comparable<Target> {

    ///////////////////////////////////////////////////////////////////////////
    // Public constants
    ///////////////////////////////////////////////////////////////////////////


    public static final int MASK_TYPICAL = 0x20;
    /**
     * Bits of _flags read by the checkers below; a target with none of the three set is a standard
     * target.
     */
    public static final int MASK_PERIODICAL = 0x40;
    public static final int MASK_DAILY = 0x80;

    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////
    @DatabaseField(name = "TargetID")
    private int _targetID;
    @DatabaseField(name = "DateBegin")
    private Date _dateBegin;
    @DatabaseField(name = "DateEnd")
    private Date _dateEnd;
    @DatabaseField(name = "TypeID")
    private int _typeID;
    @DatabaseField(name = "TypeName")
    private String _typeName;
    @DatabaseField(name = "FatherID")
    private int _fatherID;
    @DatabaseField(name = "AssociateTargetID")
    private int _associateTargetID;

    /**
     * Receives the DictID column instead of storing it; the value only sets _detailObjTypeID.
     */
    @PersistentObjectMethod(column = "DictID", type = Integer.class)
    private void setId(int dictID) {
        _detailObjTypeID = getObjectTypefromDictID(dictID);
    }

    @DatabaseField(name = "DetailObjID")
    private int _detailObjID;

    /**
     * Not a column: derived from DictID by setId.
     */
    private int _detailObjTypeID;

    @DatabaseField(name = "DetailsCount")
    private int _detailsCount;

    @DatabaseField(name = "Value")
    private double _value;
    @DatabaseField(name = "BonusType")
    private int _bonusType;
    @DatabaseField(name = "Bonus")
    private double _bonus;
    @DatabaseField(name = "Shortfall")
    private double _shortfall;
    @DatabaseField(name = "Comment")
    private String _comment;
    @DatabaseField(name = "Flags")
    private int _flags;

    /**
     * Added on top of the saved result; kept at zero or above by setAdditionalResult.
     */
    private double _additionalResult;

    private String _templateName = null;
    private ArrayList<TargetObject> _objects;
    private ArrayList<TargetResult> _results;
    private TargetBonusScale _bonusScale;

    /**
     * Shared by all targets and null until setHidingOverflow runs; getPercent reads it, so that
     * call must come first.
     */
    private static HashSet<Integer> _hideOverflowIDSet;

    /**
     * Replaces the set with the integers in a comma list; tokens are trimmed and any that fail to
     * parse are skipped, e.g. "3, x,5" gives {3, 5}.
     */
    public static void setHidingOverflow(String types) {
        _hideOverflowIDSet = new HashSet<Integer>();
        StringTokenizer tokenizer = new StringTokenizer(types, ",", false);
        while (tokenizer.hasMoreTokens()) {
            String type = tokenizer.nextToken().trim();
            try {
                _hideOverflowIDSet.add(Integer.parseInt(type));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lookup key pairing a target ID with a detail object ID; getAssociatedParentTarget passes -1
     * as the detail.
     */
    public static class ID {
        public ID(int targetId, int detailId) {
            _targetId = targetId;
            _detailId = detailId;
        }

        public int getTargetId() {
            return _targetId;
        }

        public int getDetailId() {
            return _detailId;
        }

        private int _targetId;
        private int _detailId;
    }

    @Override
    public int id() {
        return _targetID;
    }

    public int getTypeID() {
        return _typeID;
    }

    public int getDetailTypeID() {
        return _detailObjTypeID;
    }

    public boolean isAchieved() {
        // Compares the ratio with 1. With a plan of 0, any positive result gives true (infinite
        // ratio) and a zero result gives false (NaN).
        return getResult() / _value >= 1;
    }

    /**
     * @return Плановое значение цели
     */
    public double getPlanValue() {
        return _value;
    }

    public double getResult() {
        // Example: saved result 40 plus additional 5 gives 45; with no saved row, the sum is just
        // the additional value.
        TargetResult targetResult = getSavedTargetResult();
        double result = (targetResult != null) ? targetResult.result() : 0.0;

        result += _additionalResult;

        return result;
    }

    public double getPercent() {
        // Example: result 45 against plan 30 gives 150, returned as 100 when the type is in the
        // hidden-overflow set.
        double percent = getResult() * 100 / _value;
        if (_hideOverflowIDSet.contains(getTypeID())) {
            return Math.min(100, percent);
        } else {
            return percent;
        }
    }

    public double getBonus() {
        return _bonus;
    }

    public double getShortfall() {
        return _shortfall;
    }

    public Date getBeginDate() {
        return _dateBegin;
    }

    public Date getEndDate() {
        return _dateEnd;
    }

    @Override
    public String name() {
        return _comment;
    }

    public int getFatherID() {
        return _fatherID;
    }

    public int getDetailObjID() {
        return _detailObjID;
    }

    public String getDetailName() {
        // Finds the object matching this target's detail type and ID; returns an empty string if
        // none matches.
        ArrayList<TargetObject> tos = targetObjects();
        for (TargetObject to : tos) {
            if (to.objectTypeID() == getDetailTypeID() && to.objectID() == getDetailObjID()) {
                return to.getObjectName();
            }
        }
        return "";
    }

    public String getTypeName() {
        return _typeName;
    }

    public boolean containsClient(int clientID) {
        ArrayList<TargetObject> targetObjects = this.targetObjects();
        // Matches a client object by its own ID, or any client object when the target's detail ID
        // equals clientID; without client objects the answer is false.
        for (TargetObject targetObject : targetObjects) {
            // 2830001 - объект цели "клиент"
            if ((targetObject.objectTypeID() == Attributes.Value.DISCOBJ_CLIENT)
                    && ((targetObject.objectID() == clientID) || getDetailObjID() == clientID)) {
                return true;
            }
        }
        return false;
    }


    public boolean containsAgent(int agentID) {
        ArrayList<TargetObject> targetObjects = this.targetObjects();
        // Same rule as containsClient, applied to agent objects.
        for (TargetObject targetObject : targetObjects) {
            // 2830003 - объект цели "агент"
            if ((targetObject.objectTypeID() == Attributes.Value.DISCOBJ_AGENT)
                    && ((targetObject.objectID() == agentID) || getDetailObjID() == agentID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Является ли цель привязанной к клиенту из точек маршрута
     */
    public boolean inRoute(Route route) {
        // A detail target is checked by its detail ID alone. Otherwise client objects are scanned
        // until the first object of another type, so client objects after it are never checked.
        if (this.getDetailObjID() != -1) {
            return route.getPoints().isExists(getDetailObjID());
        } else {
            ArrayList<TargetObject> targetObjects = this.targetObjects();
            for (TargetObject targetObject : targetObjects) {
                if (targetObject.objectTypeID() != Attributes.Value.DISCOBJ_CLIENT) {
                    break;
                } else if (targetObject.objectID() != -1) {
                    if (route.getPoints().isExists(targetObject.objectID())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getTemplateName() {
        // With no name held, the name is read by _fatherID on every call, since the result is not
        // stored.
        if (_templateName != null)
            return _templateName;

        return PersistentFacade.getInstance().get(String.class,
                DbOperations.getTemplateNameByID(_fatherID));
    }

    public ArrayList<TargetObject> targetObjects() {
        // Loaded once by target and detail ID, then reused; later database changes are not seen by
        // this instance.
        if (_objects == null) {
            _objects = PersistentFacade.getInstance().getCollection(
                    TargetObject.class,
                    DbOperations.getTargetObjectsByTargetID(_targetID, _detailObjID));
        }

        return _objects;
    }


    public TargetResult getSavedTargetResult() {
        // A null collection becomes an empty list so the query is not repeated; only the first row
        // is used.
        if (_results == null) {
            DbOperation dbSelect = DbOperations.getTargetResults(_targetID, _detailObjID);
            _results = PersistentFacade.getInstance().getCollection(
                    TargetResult.class, dbSelect);
            if (_results == null) {
                _results = new ArrayList<TargetResult>();
            }
        }

        return _results.size() == 0 ? null : _results.get(0);
    }

    /*checkers*/
    /**
     * Простая цель (обычная)
     */
    public boolean isStandardTarget() {
        // Example: flags 0 is standard; 0x80 alone is an associated day target.
        return ((_flags & MASK_TYPICAL) == 0) &&
                ((_flags & MASK_DAILY) == 0) &&
                ((_flags & MASK_PERIODICAL) == 0);
    }

    /**
     * Цель на день (есть ссылка на обычную цель)
     */
    public boolean isAssociatedDayTarget() {
        return ((_flags & MASK_TYPICAL) == 0) &&
                ((_flags & MASK_DAILY) != 0);
    }

    /**
     * Цель на период (есть ссылка на обычную цель)
     */
    public boolean isAssociatedPeriodTarget() {
        return ((_flags & MASK_TYPICAL) == 0) &&
                ((_flags & MASK_PERIODICAL) != 0);
    }

    /**
     * Любая цель (на день или на период), ссылающаяся на обычную цель
     */
    public boolean isAssociatedTarget() {
        return isAssociatedDayTarget() || isAssociatedPeriodTarget();
    }

    /**
     * Типовая цель (есть ссылка на шаблон)
     */
    public boolean isTypicalTarget() {
        // Independent of the daily and periodic bits. Flags 0x80 with a non-zero fatherID make
        // both an associated day target and a typical target, while 0x20 rules out both.
        return (((_flags & MASK_TYPICAL) == 0)
                && (_fatherID != 0));
    }

    /**
     * Детальная типовая цель (есть связь с одним субъектом цели)
     */
    public boolean isTypicalDetailTarget() {
        return (isTypicalTarget() && _detailObjID != -1);
    }

    /**
     * Мастер-цель (типовая цель, имеющая хотя бы одну детальную цель)
     */
    public boolean isTypicalMasterTarget() {
        // A typical target with no detail object (-1) and at least one detail row.
        return (isTypicalTarget() && _detailObjID == -1 && _detailsCount > 0);
    }

    public TargetBonusScale getBonusScale() {
        // Built on first call with the bonus type and bonus at that moment; the scale rows are
        // loaded then and kept.
        if (_bonusScale == null) {
            _bonusScale = new TargetBonusScale(_targetID, _bonusType, _bonus);
        }
        return _bonusScale;
    }

    public void setAdditionalResult(double addRes) {
        _additionalResult = (addRes > 0 ? addRes : 0);
    }

    @Override
    public int compareTo(Target another) {
        // Targets with details sort before those without, e.g. detail counts 3 and 0 give -1; two
        // of the same kind order by comment, ignoring case.
        if (_detailsCount > 0 && another._detailsCount == 0) {
            return -1;
        } else if (_detailsCount == 0 && another._detailsCount > 0) {
            return 1;
        } else {
            return _comment.compareToIgnoreCase(another._comment);
        }
    }

    public Target getAssociatedParentTarget() {
        // Loads the associated target with detail -1.
        return PersistentFacade.getInstance().get(Target.class,
                new ID(_associateTargetID, -1));
    }

    @Override
    public String toString() {
        // Example: target 12 with detail -1 gives "12:-1" followed directly by the detail name,
        // with no separator.
        String res = Integer.toString(_targetID) + ":" + Integer.toString(_detailObjID);
        res += getDetailName();
        return res;
    }

    public String formatValue(double value) {
        // Amount and sum types use shared formatters. Count types are cast to int, dropping the
        // fraction, so 3.9 shows as " 3". Other types get two decimals.
        switch (getTypeID()) {
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT2:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT3:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT:
                return ToString.amount(value);
            case Attributes.Value.TARGET_BY_PRODUCT_SUM:
                return RounderUtils.money(value);
            case Attributes.Value.TARGET_BY_DOCS_AMOUNT:
            case Attributes.Value.TARGET_BY_SUCCESSFUL_VISITS_AMOUNT:
            case Attributes.Value.TARGET_BY_MERCH_VISITS_AMOUNT:
            case Attributes.Value.TARGET_BY_POINTS_AMOUNT:
            case Attributes.Value.TARGET_BY_UNIQ_PRODUCTS_AMOUNT:
                return String.format("%2d", (int) value);
            default:
                return String.format("%.2f", value);
        }
    }

    //TODO: hard coded for now.
    private int getObjectTypefromDictID(int dictID) {
        // Only dictionary 1 maps to items; every other value, unknown ones included, maps to
        // clients.
        if (dictID == 1)
            return Attributes.Value.DISCOBJ_ITEM;
        else
            return Attributes.Value.DISCOBJ_CLIENT;

    }

}
