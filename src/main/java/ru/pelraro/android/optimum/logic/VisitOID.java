/*
 * VisitOID identifies a visit by client and date, with agent id and row id, mapped to columns of
 * the DS_merPointsVisits table through field annotations. It also implements Parcelable, but a
 * parcel carries only the date as milliseconds followed by the client id. The agent id and row id
 * are not written, so an unparceled VisitOID has both at 0, and readFromParcel must read in the
 * same order writeToParcel wrote.
 */
package ru.pelraro.android.optimum.logic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

/**
 * Идентификатор визита: клиент и дата визита.
 * 
 */
@PersistentObject(table = "DS_merPointsVisits")
public final class VisitOID implements Parcelable{

    @DatabaseField(name = "rowID")
    private int  _databaseRowID;
    @DatabaseField(name = "MasterFID")
    private int  _agentId;
    @DatabaseField(name = "fID")
    private int  _clientId;
    @DatabaseField(name = "vDate")
    private Date _date;

    /**
     * Конструктор.
     * 
     * @param clientID
     *            код клиента.
     * @param date
     *            дата визита.
     */
    public VisitOID(int clientID, Date date) {
        // The agent id and row id stay 0 with this constructor.
        _clientId = clientID;
        _date = date;
    }

    /**
     * Конструктор.
     * 
     * @param agentId
     *            код агента
     * @param clientID
     *            код клиента.
     * @param date
     *            дата визита.
     */
    public VisitOID(int agentId, int clientID, Date date) {
        _agentId = agentId;
        _clientId = clientID;
        _date = date;
    }

    public VisitOID() {
        
    }
    
    /**
     * @return код клиета.
     */
    public final int getClientId() {
        return _clientId;
    }

    /**
     * @return дата визита.
     */
    public final Date getDate() {
        return _date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The date must be non-null, since getTime is called on it directly.
        dest.writeLong(getDate().getTime());
        dest.writeInt(getClientId());
    }
    
    private VisitOID(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        // Reads the date first and then the client id, matching writeToParcel's order.
        _date = new Date(source.readLong());
        _clientId = source.readInt();
    }
    
    /**
     * Builds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<VisitOID> CREATOR = new Creator<VisitOID>() {
        
        @Override
        public VisitOID[] newArray(int size) {
            return new VisitOID[size];
        }
        
        @Override
        public VisitOID createFromParcel(Parcel source) {
            return new VisitOID(source);
        }
    };

    public int getDatabaseRowID() {
        return _databaseRowID;
    }

    public int getAgentId() {
        return _agentId;
    }
}
