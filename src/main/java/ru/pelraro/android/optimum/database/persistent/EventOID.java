/*
 * Identifies an event by an event id and an author id so it can be written to and rebuilt from an
 * Android Parcel. writeToParcel writes the two ints in a fixed order and readFromParcel reads them
 * back in that same order, so the two methods must change together. CREATOR rebuilds instances
 * through the private parcel constructor.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.os.Parcel;
import android.os.Parcelable;

public class EventOID implements Parcelable
{
    public EventOID(int eventId, int authorId)
    {
        _eventId = eventId;
        _authorId = authorId;
    }
    
    public final int getAuthorId()
    {
        return _authorId;
    }
    
    public final int getEventId()
    {
        return _eventId;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Event id first, author id second; any new field must be appended in the same position on
        // both sides.
        dest.writeInt(getEventId());
        dest.writeInt(getAuthorId());
    }
    
    private EventOID(Parcel parcel)
    {
        readFromParcel(parcel);
    }
    
    /**
     * Public, so an existing instance can be refilled in place from a parcel.
     */
    public void readFromParcel(Parcel parcel)
    {
        _eventId = parcel.readInt();
        _authorId = parcel.readInt();
    }

    public static final Parcelable.Creator<EventOID> CREATOR
            = new Parcelable.Creator<EventOID>()
    {
        @Override
        public EventOID createFromParcel(Parcel parcel)
        {
            return new EventOID(parcel);
        }

        @Override
        public EventOID[] newArray(int size)
        {
            return new EventOID[size];
        }
    };

    private int _eventId;
    private int _authorId;
    
    public static final String KEY = "KEY_EVENTOID";
}
