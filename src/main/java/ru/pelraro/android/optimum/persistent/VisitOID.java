package ru.pelraro.android.optimum.persistent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Класс, представляющий ключ визита, включающий в себя clientId и дату.
 */
public final class VisitOID implements android.os.Parcelable
{	/**
	 * Идентификатор клиента.
	 */
	private int _clientId;
	/**
	 * Дата визита.
	 */
	private Date _date;
	/**
	 * Конструктор 
	 * @param clientId идентификатор клиента.
	 * @param date дата визита.
	 */
	public VisitOID(int clientId, Date date)
	{
		_clientId = clientId;
		_date = date;
	}
	/**
	 * @return идентификатор клиента.
	 */
	public final int getClientId()
	{
		return _clientId;
	}
	/**
	 * @return дата визита.
	 */
	public final Date getDate()
	{
		return _date;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write and read order must match: date first, then client id.
		dest.writeLong(getDate().getTime());
		dest.writeInt(getClientId());
	}
	
	public static final Parcelable.Creator<VisitOID> CREATOR = new Parcelable.Creator<VisitOID>() {
        @Override
        public VisitOID createFromParcel(Parcel in) {
            return new VisitOID(in);
        }

        @Override
        public VisitOID[] newArray(int size) {
            return new VisitOID[size];
        }
    };
	
    private VisitOID(Parcel in) {
    	readFromParcel(in);
    }
    
	public void readFromParcel(Parcel in) {
		// The date always comes back non-null after unparceling.
		_date = new Date(in.readLong());
		_clientId = in.readInt();
	}
}
