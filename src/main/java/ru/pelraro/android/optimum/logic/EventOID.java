package ru.pelraro.android.optimum.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes unique Event in document.  
 */
public class EventOID implements Parcelable
{
	/**
	 * Key under which an EventOID is put into a Bundle or Intent extras.
	 */
	public static final String KEY = "KEY_EVENTOID";
	
	private int _eventId;
	private int _authorId;
	
	public EventOID(int eventId, int authorId)
	{
		_eventId = eventId;
		_authorId = authorId;
	}
	
	/**
	 * @return unique id of the event author
	 */
	public final int getAuthorId()
	{
		return _authorId;
	}
	
	/**
	 * @return Event unique id numbered relative to the document scope.
	 */
	public final int getEventId()
	{
		return _eventId;
	}
	
	// Parcelable interface implementation
	public int describeContents() { return 0; }

	/**
	 * Writes event id then author id; readFromParcel must read them back in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(getEventId());
		dest.writeInt(getAuthorId());
	}
	
	public static final Parcelable.Creator<EventOID> CREATOR = new Parcelable.Creator<EventOID>()
    {
		@Override
        public EventOID createFromParcel(Parcel in)
		{
			return new EventOID(in);
        }

		@Override
        public EventOID[] newArray(int size)
		{
	        return new EventOID[size];
        }
    };

	private EventOID(Parcel in)
    {
		readFromParcel(in);
    }
	
	/**
	 * Field order must match writeToParcel, otherwise the two ids come back swapped.
	 */
	public void readFromParcel(Parcel in)
	{
		_eventId = in.readInt();
		_authorId = in.readInt();
	}
}
