/*
 * Receives person attribute rows into DS_FacesAttributes and, from schema version 177 on, follows
 * the receive with a local merge. The constructor's version decides two things: whether
 * DevDefaultValue in column 8 is registered, and whether noTransactionReceive calls merge after
 * the base receive. merge runs in its own transaction. It deletes rows whose DefaultValue equals
 * the DevDefaultValue of a row with the same fID and AttrID, then resets negative DevDefaultValue
 * to 0.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class FacesAttributesReceiver extends TableReceive {
    private static final String TAG = FacesAttributesReceiver.class.getSimpleName();
    /**
     * At version 177 or more, the extra column and the merge are both active. At 176, neither is.
     */
    private static final int DB_VERSION_X = 177;

    private int _version;

    public FacesAttributesReceiver(int version) {
        super("DS_FacesAttributes");

        _version = version;

        ToReceive(ColumnValueType.R_int, 0, "fID"); //Current MasterId
        ToReceive(ColumnValueType.R_int, 1, "AttrID"); //AttrId
        ToReceive(ColumnValueType.R_int, 2); //AttrValue
        ToReceive(ColumnValueType.R_string, 3); //DisplayValue
        ToReceive(ColumnValueType.R_int, 4, "DefaultValue"); //Server value
        ToReceiveActiveFlag(); //ActiveVersion
        ToWrite(5, Integer.valueOf(15)); //IDServ
        ToReceive(ColumnValueType.R_time, 6); //StartDate
        ToReceive(ColumnValueType.R_time, 7); //EndDate

        if (_version >= DB_VERSION_X) {
            ToReceive(ColumnValueType.R_int, 8); //DevDefaultValue
        }
    }

    @Override
    public boolean noTransactionReceive(DataInputStream in, SQLiteDatabase db, boolean apply) throws IOException {
        boolean success = super.noTransactionReceive(in, db, apply);// do update server data anyway

        // merge runs whatever flag the base receive returned and does not change the returned
        // flag. An exception thrown by it propagates to the caller instead.
        if (_version >= DB_VERSION_X)
            merge(db); // merge server and local data

        return success;
    }

    private void merge(SQLiteDatabase db) {
        try {
            Logger.info(TAG, "Start merging Server and Local person attributes...");

            db.beginTransaction();

            Logger.info(TAG, "Delete person attributes which have server alternatives");
            String query = "DELETE FROM DS_FacesAttributes " +
                    "WHERE EXISTS (" +
                    "SELECT * " +
                    "FROM DS_FacesAttributes AS Server " +
                    "WHERE DS_FacesAttributes.fID = Server.fID " +
                    "AND DS_FacesAttributes.AttrID = Server.AttrID " +
                    "AND DS_FacesAttributes.DefaultValue = Server.DevDefaultValue" +
                    ")";
            // The match compares each row with any row of the same table under the alias Server. A
            // row whose own DevDefaultValue equals its DefaultValue also qualifies.
            DbHelper.execSQL(db, query);

            Logger.info(TAG, "Forget DevDefaultValue for person attributes");
            query = "UPDATE DS_FacesAttributes " +
                    "SET DevDefaultValue = 0 " +
                    "WHERE DevDefaultValue < 0";
            DbHelper.execSQL(db, query);

            // Reached only when both statements run without throwing. Otherwise endTransaction in
            // finally rolls both back.
            db.setTransactionSuccessful();
            Logger.info(TAG, "Person attributes merged successfully");
        } finally {
            db.endTransaction();
        }

    }


}
