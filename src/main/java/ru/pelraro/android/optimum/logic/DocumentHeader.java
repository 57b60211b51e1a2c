/*
 * Read-only view of a DS_Orders row whose header fields are filled by column name; getId combines
 * the order id, master and owner distributor into a Document.ID.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.docs.Document;

@PersistentObject(table = "DS_Orders")
public class DocumentHeader {
    @DatabaseField(name = "orID")
    private int _id;
    @DatabaseField(name = "MasterFID")
    private int _masterFid;
    @DatabaseField(name = "OwnerDistId")
    private int _ownerDistId;
    /**
     * Not mapped to a column; getId builds it from the three id fields on its first call and
     * caches it, so every later call returns the same instance.
     */
    private Document.ID _docId;
    @DatabaseField(name = "orDate")
    private Date date;
    @DatabaseField(name = "orNumber")
    private String numberDoc;
    @DatabaseField(name = "fState")
    private int statusDoc;
    @DatabaseField(name = "OrdType")
    private int docTypeId;
    @DatabaseField(name = "masterOrNumber")
    private String masterDocNumber;

    public Document.ID getId()
    {
        if (_docId == null)
        {
            _docId = new Document.ID(_id, _masterFid, _ownerDistId);
        }
        return _docId;
    }

    public String getOrNumber() {
        return numberDoc;
    }

    public Date getDate() {
        return date;
    }

    public int getStatus() {
        return statusDoc;
    }

    public int getDocTypeId() {
        return docTypeId;
    }

    public String getMasterDocNumber() {
        return masterDocNumber;
    }
}
