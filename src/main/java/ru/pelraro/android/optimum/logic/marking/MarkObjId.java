/*
 * Mutable pair of a dictionary id and an item id, equal only when both values match. The
 * single-argument constructor uses dictionary id 1. The setters change the fields that equals and
 * hashCode read, so an instance changed while held in a hash set or used as a map key can no
 * longer be found there.
 */
package ru.pelraro.android.optimum.logic.marking;

import java.util.Arrays;

public class MarkObjId {
    public static final int MARK_DEFAULT_DICT_ID = 1;

    private int dictId;
    private int iId;

    public MarkObjId(int dictId, int iId) {
        this.dictId = dictId;
        this.iId = iId;
    }

    public MarkObjId(int iId) {
        this.dictId = MARK_DEFAULT_DICT_ID;
        this.iId = iId;
    }

    public void setDictId(int dictId) {
        this.dictId = dictId;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public int getDictId() {
        return dictId;
    }

    public int getiId() {
        return iId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MarkObjId markObjId = (MarkObjId) o;

        return dictId == markObjId.dictId && iId == markObjId.iId;
    }

    @Override
    public int hashCode() {
        // Both ints are boxed into a list, so equal pairs hash alike, consistent with equals.
        return Arrays.asList(dictId, iId).hashCode();
    }

    @Override
    public String toString() {
        return "MarkObjId{" +
                " dictId=" + dictId +
                ", iId=" + iId +
                "}";
    }
}
