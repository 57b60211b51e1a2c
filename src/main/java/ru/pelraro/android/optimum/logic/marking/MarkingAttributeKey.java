/*
 * Marking attribute key that adds a unit item id, a rate and a MarkObjId to the inherited
 * attribute id and record id. The persistence annotations tie the unititemid and rate columns to
 * fields. They route the DictID and iid columns through methods that read and write the wrapped
 * MarkObjId, so a loaded row changes that shared object. Equality and hashing cover the inherited
 * key, the unit item id and the MarkObjId, but not the rate.
 */
package ru.pelraro.android.optimum.logic.marking;

import java.util.Arrays;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.AttributeKey;

public class MarkingAttributeKey extends AttributeKey {

    @DatabaseField(name = "unititemid")
    private int unitItemId;

    @DatabaseField(name = "rate")
    private int rate;

    private MarkObjId markObjId;

    public MarkingAttributeKey(int attrId, int id, MarkObjId markObjId, int unitItemId, int rate) {
        super(attrId, id);
        this.markObjId = markObjId;
        this.unitItemId = unitItemId;
        this.rate = rate;
    }

    /**
     * Unit item id and rate stay 0 here; MarkingCollection.addValue fills them afterwards through
     * setUnitItemId.
     */
    public MarkingAttributeKey(int attrId, int id, MarkObjId markObjId) {
        super(attrId, id);
        this.markObjId = markObjId;
    }

    /**
     * Defaults are attribute id -1, record id 0 and a fresh MarkObjId with item id -1 and
     * dictionary id 1, so the DictID and iid setters have an object to write into.
     */
    public MarkingAttributeKey() {
        this(-1, 0, new MarkObjId(-1));
    }

    @PersistentObjectMethod(column = "DictID", type = Integer.class)
    public final void setDictId(int dictId) {
        markObjId.setDictId(dictId);
    }

    @PersistentObjectMethod(column = "DictID", type = Integer.class)
    public final int getDictId() {
        return markObjId.getDictId();
    }

    @PersistentObjectMethod(column = "iid", type = Integer.class)
    public void setiId(int iId) {
        markObjId.setiId(iId);
    }

    @PersistentObjectMethod(column = "iid", type = Integer.class)
    public int getiId() {
        return markObjId.getiId();
    }

    public int getUnitItemId() {
        return unitItemId;
    }

    public int getRate() {
        return rate;
    }

    public void setUnitItemId(int unitItemId, int rate) {
        this.unitItemId = unitItemId;
        this.rate = rate;
    }

    public MarkObjId getMarkObjId() {
        return markObjId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MarkingAttributeKey that = (MarkingAttributeKey) o;

        return unitItemId == that.unitItemId && markObjId.equals(that.markObjId);
    }

    @Override
    public int hashCode() {
        return Arrays.asList(super.hashCode(), markObjId, unitItemId).hashCode();
    }
}
