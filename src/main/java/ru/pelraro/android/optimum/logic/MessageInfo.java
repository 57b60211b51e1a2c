/*
 * Holds one message row from the DS_Messages table, with each DatabaseField-tagged field naming
 * its column and a full constructor that fills those same fields. Begin and end dates come in only
 * through the two PersistentObjectMethod setters, which turn missing or invalid dates into null.
 * Type and status icons are looked up once, on first use, through initHeavyFields and then kept.
 * The ISearchable methods expose id, text and client name, and getSearchData joins client name and
 * text in lower case for matching.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

@PersistentObject(table = "DS_Messages")
public class MessageInfo implements ISearchable{

    /**
     * Neither date is a DatabaseField; each is set only by its setter and is null when the
     * incoming date is absent or not after Invalid.AttributeTime.
     */
    private Date _dateBegin;
    private Date _dateEnd;
    /**
     * Both icons stay null until initHeavyFields has run.
     */
    private ObjectImage statusIcon;
    private ObjectImage typeIcon;
    /**
     * Guard flag so the two image lookups run at most once for each instance.
     */
    private boolean isHeavyFieldsInitialized = false;

    @DatabaseField (name = "MasterFID")
    private int _masterFid;
    @DatabaseField (name = "ID")
    private int _id;
    @DatabaseField (name = "Date")
    private Date _dateTime;
    @DatabaseField (name = "Message")
    private String _text;
    @DatabaseField (name = "ClientID")
    private int _clientId; 
    @DatabaseField (name = "ClientName")
    private String _clientName;
    @DatabaseField (name = "Status")
    private int _status; 
    @DatabaseField (name = "StatusName")
    private String _statusName;
    @DatabaseField (name = "Type")
    private int _type;
    @DatabaseField (name = "TypeName")
    private String _typeName;
    @DatabaseField (name = "State")
    private int _state;
    
    /**
     * Leaves every field at its default: ints 0, references null, flag false.
     */
    public MessageInfo(){}
    
    public MessageInfo(int masterFid, int id, Date dateTime, String text,
            int clientId, String clientName, int status, String statusName,
            int type, String typeName, int state) {
        
        this._masterFid = masterFid;
        this._id = id;
        this._dateTime = dateTime;
        this._text = text;
        this._clientId = clientId;
        this._clientName = clientName;
        this._status = status;
        this._statusName = statusName;
        this._type = type;
        this._typeName = typeName;
        this._state = state;
    }


    /*
     * Type and status icons are loaded lazily on first access.
     */

    public ObjectImage getTypeIcon() {
        initHeavyFields();
        return typeIcon;
    }

    public ObjectImage getStatusIcon() {
        initHeavyFields();
        return statusIcon;
    }

    /**
     * Both lookups use the same one-element dimension array and keep the first image of each
     * returned collection. The keys are built from _type and _status as they are at the first
     * call, and later calls return the cached icons without looking again.
     */
    public void initHeavyFields() {
        if (isHeavyFieldsInitialized)
            return;
        int[] imagesDimension = { 822 };
        this.typeIcon =
                ObjectsImages.getObjectImagesCollection(new ObjId(5, _type),
                        imagesDimension).getFirst();
        this.statusIcon =
                ObjectsImages.getObjectImagesCollection(
                        new ObjId(5, _status), imagesDimension).getFirst();
        // Set only after both lookups have returned, so if either lookup throws, the flag stays
        // false and the next getter call tries again.
        isHeavyFieldsInitialized = true;
    }
    
    /**
     * A date equal to or earlier than Invalid.AttributeTime fails after() and is stored as null,
     * the same as a null argument. So callers see null rather than a placeholder time.
     */
    @PersistentObjectMethod(column="MessageDateBegin", type=Date.class)
    public void setDateBegin(Date d) {
        if(d != null && d.after(Invalid.AttributeTime)) {
            _dateBegin = d;
        } else {
            _dateBegin = null;
        }
    }
    
    /**
     * Follows the same rule as setDateBegin: only dates strictly after Invalid.AttributeTime are
     * kept.
     */
    @PersistentObjectMethod(column="MessageDateEnd", type=Date.class)
    public void setDateEnd(Date d) {
        if(d != null && d.after(Invalid.AttributeTime)) {
            _dateEnd = d;
        } else {
            _dateEnd = null;
        }
    }

    @Override
    public int searchId() {
        return getId();
    }

    @Override
    public String searchName() {
        return getText();
    }

    /**
     * Never returns null: a missing client name becomes the empty string.
     */
    @Override
    public String searchComment() {
        return (getClientName() != null) ? getClientName() : "";
    }

    /**
     * For example, client "Shop A" and text "Call Back" give "shop a call back", and no client
     * name gives " call back". _text must be non-null, because only the client name is replaced
     * when missing.
     */
    @Override
    public String getSearchData() {
        return searchComment().toLowerCase() + " " + searchName().toLowerCase();
    }

    public int getMasterFid() {
        return _masterFid;
    }

    public int getId() {
        return _id;
    }

    public String getText() {
        return _text;
    }

    public int getClientId() {
        return _clientId;
    }

    public String getClientName() {
        return _clientName;
    }

    public int getStatus() {
        return _status;
    }

    public String getStatusName() {
        return _statusName;
    }

    public int getType() {
        return _type;
    }

    public String getTypeName() {
        return _typeName;
    }

    public Date getDateTime() {
        return _dateTime;
    }
    
    public Date getDateBegin() {
        return _dateBegin;
    }

    public Date getDateEnd() {
        return _dateEnd;
    }

    public int getState() {
        return _state;
    }
}
