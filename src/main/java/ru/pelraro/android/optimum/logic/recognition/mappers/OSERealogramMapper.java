/*
 * Stores one OSERealogram per photo as a Parcel-marshalled blob in DS_OSE_Realogram, keyed by the
 * photo owner id and photo GUID from a RealogramItem.ID. put marshals the object to bytes and
 * replaces the row; fetchObject reads the blob back and rebuilds the object through
 * OSERealogram.CREATOR. The two unmarshall overloads split the work into restoring a Parcel and
 * then building the object from it.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import com.syrodex.optimum.skynet.retail.model.out.OSERealogram;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.recognition.RealogramItem;

public class OSERealogramMapper extends DbMapper<OSERealogram>{

	@Override
	public OSERealogram fetchObject(Cursor cursor, SQLiteDatabase database) {
		// Column 0 is the Bytes column, the only one getFetchQuery selects.
		byte[] bytes = cursor.getBlob(0);
		return unmarshall(bytes, OSERealogram.CREATOR);
	}

	@Override
	protected Object[] getParameters(Object id) {
		// Owner and GUID are returned in the order the two WHERE placeholders expect.
		RealogramItem.ID realogramId = (RealogramItem.ID) id;
		return new Object[] {
			realogramId.getPhotoOwnerDistId(),
			realogramId.getPhotoGuid()
		};
	}

	@Override
	public void put(SQLiteDatabase database, OSERealogram object, Object id) throws SQLiteException, IOException {
		RealogramItem.ID realogramId = (RealogramItem.ID) id;
		final String query = "REPLACE INTO DS_OSE_Realogram "+
								      " (OwnerDistId, GUID, Bytes) VALUES " +
								      " (?, ?, ?)";
		SQLiteStatement statement = database.compileStatement(query);
		statement.bindLong(1, realogramId.getPhotoOwnerDistId());
		statement.bindString(2, realogramId.getPhotoGuid());
		
		statement.bindBlob(3, marshall(object));
		
		statement.execute();
		statement.close();

	}
	
	/**
	 * The parcel is recycled after its bytes are copied out, so the returned array does not depend
	 * on it.
	 */
	public byte[] marshall(Parcelable parceable) {
	    Parcel parcel = Parcel.obtain();
	    parceable.writeToParcel(parcel, 0);
	    byte[] bytes = parcel.marshall();
	    parcel.recycle();
	    return bytes;
	}
	
	public Parcel unmarshall(byte[] bytes) {
	    Parcel parcel = Parcel.obtain();
	    parcel.unmarshall(bytes, 0, bytes.length);
	    // After unmarshall the read position is at the end of the data; resetting it to 0 lets
	    // createFromParcel read from the first field.
	    parcel.setDataPosition(0); // This is extremely important!
	    return parcel;
	}
	
	public <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
	    Parcel parcel = unmarshall(bytes);
	    // The parcel is recycled only after the creator has finished reading from it.
	    T result = creator.createFromParcel(parcel);
	    parcel.recycle();
	    return result;
	}

	@Override
	protected String getFetchQuery() {
		String query = "SELECT " +
							" Bytes " +
							"FROM DS_OSE_Realogram " +
							"WHERE OwnerDistID = ? " +
							"AND GUID = ? ";
		return query;
	}
}
