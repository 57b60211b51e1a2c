/*
 * Base for conditions that compare a measured quantity with the stored threshold _value. The
 * persistence layer fills the annotated columns: the TypeID setter builds an ItemPredicate, using
 * the attribute flag, and the ObjID setter then binds an object to that predicate. Subclasses
 * supply valueFor and getHistoryValue. howManyIn turns the value into a ratio against _value, and
 * check compares that ratio with 1; the inversion flag reverses the comparison.
 * getHistoryStartDate picks the start of the history period from _historyType, and EntityIterator
 * lists the entity or entities the predicate refers to.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.itempredicates.ItemPredicate;

public abstract class ValueCondition extends Condition {

    /**
     * Built from the TypeID column. calculate and match treat a null predicate as 0 and no match.
     */
    private ItemPredicate _predicate;
    /**
     * Null until a subclass first computes the history amount. After that it is reused for every
     * later document passed to the same instance.
     */
    protected Double _historyResult;

    @DatabaseField(name = "Value")
    protected double _value;

    @DatabaseField(name = "Flags")
    protected int _flags;

    @DatabaseField(name = "RuleStartDate")
    protected Date _ruleStartDate;

    @DatabaseField(name = "HistoryType")
    protected int _historyType;

    @DatabaseField(name = "HistoryValue")
    protected int _historyValue;

    protected int _typeId;

    protected int _objectId;

    /**
     * _flags must already be loaded, because isAttributeValue reads it here. This setter must also
     * run before setObject, which dereferences _predicate.
     */
    @PersistentObjectMethod(column = "TypeID", type = Integer.class, priority = 1)
    private void setPredicateByTypeId(int typeId) {
        _typeId = typeId;
        _predicate = ItemPredicate.create(typeId, isAttributeValue());
    }

    /**
     * The parameter carries the ObjID column value, not a type id. It is stored in _objectId and
     * handed to the predicate.
     */
    @PersistentObjectMethod(column = "ObjID", type = Integer.class)
    private void setObject(int typeId) {
        _objectId = typeId;
        _predicate.setObject(typeId);
    }

    /**
     * position selects which quantity the predicate sums: the subclasses pass 1 for first units
     * and 2 for second units.
     */
    protected final double calculate(Document doc, int position) {
        return _predicate == null ? 0 : _predicate.calculate(doc, position);
    }

    protected final boolean match(DocumentItem item) {
        return _predicate == null ? false : _predicate.match(item);
    }

    /**
     * Falls back to an empty string when the predicate has no object.
     */
    @Override
    public String toString() {
        IEntity entity = object();
        return (entity == null) ? "" : entity.name();
    }

    public IEntity object() {
        return _predicate.object();
    }

    /**
     * Yields the objects of the predicate's sub-predicates, or only its single object when it has
     * no sub-predicate iterator.
     */
    public Iterator<IEntity> iterator() {
        return new EntityIterator(_predicate);
    }

    @Override
    public final boolean isValueCondition() {
        return true;
    }

    public final double value() {
        return _value;
    }

    public final boolean isInverse() {
        return (_flags & Condition.kInversion) > 0;
    }

    public final boolean isZeroEnable() {
        return (_flags & Condition.kZeroEnable) > 0;
    }

    public final boolean isAttributeValue() {
        return (_flags & Condition.kAttribute) > 0;
    }

    /**
     * When inverted, the condition holds while the ratio is at most 1. With _value 10, a value of
     * 5 gives 0.5 and holds, while a value of 20 gives 2 and fails. A ratio of exactly 1 holds in
     * both modes.
     */
    @Override
    public boolean check(Document current, DocumentItem currentItem) {
        return isInverse() ? howManyIn(current, currentItem) <= 1 : super
                .check(current, currentItem);
    }

    /**
     * The ratio of the current value to the threshold. With the zero-enable flag set, a value of 0
     * counts as exactly 1. A threshold of 0 gives 0 for a zero value and Double.MAX_VALUE for any
     * other value. Otherwise it divides, for example 15 / 10 = 1.5.
     */
    @Override
    public double howManyIn(Document current, DocumentItem currentItem) {
        double value = valueFor(current);
        double space = 0;

        if (isZeroEnable() && value == 0) {
            space = 1;
        } else if (_value == 0) {
            space = (value == 0) ? 0 : Double.MAX_VALUE;
        } else {
            space = value / _value;
        }
        return space;
    }

    /**
     * возвращает единицу измерения
     */
    public abstract String unit();

    /**
     * возвращает знаечение на текущий момент
     */
    public abstract double valueFor(Document current);


    /**
     * Defaults to false; a subclass that measures money would override it.
     */
    public boolean isMoneyCondition() {
        return false;
    }

    public ItemPredicate getItemPredicate() {
        return _predicate;
    }

    public abstract double getHistoryValue(Document doc);

    /**
     * Returns null for a _historyType that matches no case. Every date that is found passes
     * through DateUtils.dateOnly before it is returned.
     */
    public Date getHistoryStartDate(Document doc)
    {
        Date result = null;
        switch (_historyType) {
            case Attributes.Value.HISTORY_LAST_DAYS: // number of days before today
                Calendar cal = Calendar.getInstance();
                // For example, a _historyValue of 7 moves the current moment back seven days.
                cal.add(Calendar.DAY_OF_YEAR, -1 * _historyValue);

                result = cal.getTime();
                break;
            case Attributes.Value.HISTORY_LAST_DOCS: // date of the last N documents of the client
                // The ids of the documents in the current session are passed to the query together
                // with the document type, the client id and the count N.
                List<Integer> sessionDocuments = getSessionDocumentIds(doc);

                PersistentFacade pf = PersistentFacade.getInstance();

                result = pf.get(Date.class, DbOperations.getDateOfLastDocuments(doc.getType(), doc.getClient().id(),
                                        sessionDocuments, _historyValue));

                break;
            case Attributes.Value.HISTORY_FROM_DATE: // fixed date as days since 1899-12-30
                Calendar cld = Calendar.getInstance();
                // Calendar months count from 0, so 11 is the twelfth month; the time of day still
                // comes from getInstance.
                cld.set(1899, 11, 30);
                cld.add(Calendar.DAY_OF_YEAR, _historyValue);

                result = cld.getTime();
                break;
            case Attributes.Value.HISTORY_FROM_START: // number of days before the rule start date
                Calendar cal2 = Calendar.getInstance();
                // _ruleStartDate must be set here, because Calendar.setTime throws
                // NullPointerException on null.
                cal2.setTime(_ruleStartDate);
                cal2.add(Calendar.DAY_OF_YEAR, -1 * _historyValue);

                result = cal2.getTime();
                break;
        }
        return result == null ? null : DateUtils.dateOnly(result);
    }

    /**
     * Collects the id of every document in the session, so an empty session gives an empty list.
     * When session() returns null, the list holds only the given document's own id.
     */
    protected List<Integer> getSessionDocumentIds(Document doc) {
        Iterable<Document> sessionDocs = doc.session();
        List<Integer> documentIds = new ArrayList<Integer>();

        if (sessionDocs != null) {
            for (Document d : sessionDocs) {
                documentIds.add(d.getId().id());
            }
        } else {
            documentIds.add(doc.getId().id());
            Logger.info("ValueCondition", "There is not session for the Document! " +
                    "It can be if document created by sample. Only Document's id will be counted.");
        }
        return documentIds;
    }

    /**
     * Works in two modes. It either walks the predicate's sub-predicates or yields the single
     * object stored in _next exactly once.
     */
    private static class EntityIterator implements Iterator<IEntity> {

        private final Iterator<ItemPredicate> _it;
        private IEntity _next;

        /**
         * When the predicate has no iterator, the single object is buffered. If that object is
         * null, hasNext is false from the start.
         */
        EntityIterator(ItemPredicate pred) {
            _it = pred.iterator();

            if (_it == null)
                _next = pred.object();
        }

        @Override
        public boolean hasNext() {
            return (_it != null) ? _it.hasNext() : _next != null;
        }

        @Override
        public IEntity next() {
            // Follows the Iterator contract: a call past the end throws instead of returning null.
            if (!hasNext())
                throw new NoSuchElementException();

            IEntity value = _it == null ? _next : _it.next().object();
            // Only the single-object form is buffered in _next; with sub-predicates each call
            // takes the object of the next sub-predicate directly.
            _next = null;

            return value;
        }

        /**
         * The listed entities come from the predicate and cannot be removed through this iterator.
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
