/*
 * Identifies a visit by a client id and a date, optionally with an agent id, and maps it onto a
 * database table through annotations naming each field's column. The class is also Parcelable, but
 * the parcel carries only two values: the date, as epoch milliseconds, and the client id. They are
 * written and read in that order.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_merPointsVisits")
public final class VisitOID implements Parcelable
{
    /**
     * Leaves the agent id at zero.
     */
    public VisitOID(int clientId, Date date)
    {
        _clientId = clientId;
        _date = date;
    }

    public VisitOID(int agentId, int clientId, Date date)
    {
        _agentId = agentId;
        _clientId = clientId;
        _date = date;
    }

    /**
     * Leaves every field at its default, with the date null.
     */
    public VisitOID() {
    }

    public final int getClientId()
    {
        return _clientId;
    }
    
    public final Date getDate()
    {
        return _date;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The date must be non-null here. It travels as a long, and readFromParcel rebuilds a new
        // Date from it.
        dest.writeLong(getDate().getTime());
        dest.writeInt(getClientId());
    }
    
    private VisitOID(Parcel parcel)
    {
        readFromParcel(parcel);
    }
    
    public void readFromParcel(Parcel parcel)
    {
        _date = new Date(parcel.readLong());
        _clientId = parcel.readInt();
    }

    public static final Parcelable.Creator<VisitOID> CREATOR
            = new Parcelable.Creator<VisitOID>()
    {
        @Override
        public VisitOID createFromParcel(Parcel parcel)
        {
            return new VisitOID(parcel);
        }

        @Override
        public VisitOID[] newArray(int size)
        {
            return new VisitOID[size];
        }
    };


    /**
     * No constructor here sets the row id; the field stays zero unless it is written through its
     * column mapping.
     */
    @DatabaseField(name = "rowID")
    private int _databaseRowID;

    @DatabaseField(name = "MasterFID")
    private int _agentId;

    @DatabaseField(name = "fID")
    private int _clientId;
    
    @DatabaseField(name = "vDate")
    private Date _date;


    public int getDatabaseRowID() {
        return _databaseRowID;
    }

    public int getAgentId() {
        return _agentId;
    }
}
