/*
 * Row of the DS_BALANCE_DOC table filled through the annotated setters, each naming its column and
 * Java type for the persistence layer. Getters return the stored values, and getObjId() combines
 * the DictId and Id columns into an ObjId.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

@PersistentObject(table = "DS_BALANCE_DOC")
public class BalanceDocument {
    /**
     * Both stay -1 until the DictId and Id columns are set, so getObjId() yields an ObjId of -1
     * and -1 for an object that was never loaded.
     */
    private int _dictId = -1;
    private int _id = -1;
    private int _docId;
    private Date _date;
    private String _shortNameTypeDoc;
    private String _numberDoc;
    private double _summDoc;
    private double _balanceDoc;

    @PersistentObjectMethod(column = "DocId", type = Integer.class)
    public void setDocId(int docId) {
        this._docId = docId;
    }

    /**
     * The same Date instance is kept and later returned by getDate(), not a copy.
     */
    @PersistentObjectMethod(column = "DocDate", type = Date.class)
    public void setDate(Date date) {
        this._date = date;
    }

    @PersistentObjectMethod(column = "DocType", type = String.class)
    public void setShortNameTypeDoc(String shortNameTypeDoc) {
        this._shortNameTypeDoc = shortNameTypeDoc;
    }

    @PersistentObjectMethod(column = "DocNumber", type = String.class)
    public void setNumberDoc(String numberDoc) {
        this._numberDoc = numberDoc;
    }

    @PersistentObjectMethod(column = "DocSumm", type = Double.class)
    public void setSummDoc(double summDoc) {
        this._summDoc = summDoc;
    }

    @PersistentObjectMethod(column = "DocBalance", type = Double.class)
    public void setBalanceDoc(double balanceDoc) {
        this._balanceDoc = balanceDoc;
    }

    public int getDocId() {
        return this._docId;
    }

    public Date getDate() {
        return _date;
    }

    public String getShortNameTypeDoc() {
        return _shortNameTypeDoc;
    }

    public String getNumberDoc() {
        return _numberDoc;
    }

    public double getSummDoc() {
        return _summDoc;
    }

    public double getBalanceDoc() {
        return _balanceDoc;
    }

    /**
     * A new ObjId is built on each call from the current ids.
     */
    public ObjId getObjId() {
        return new ObjId(_dictId, _id);
    }

    @PersistentObjectMethod(column = "DictId", type = Integer.class)
    public void setDictId(int id) { this._dictId = id; }
    
    @PersistentObjectMethod(column = "Id", type = Integer.class)
    public void setId(int id) { this._id = id; }
}
