/*
 * Records one transaction of a given type as a new FCT_Transactions row, stamped with the current
 * time and the stored device's company and GUID.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

import android.content.ContentValues;

import com.syrodex.optimum.skynet.retail.internal.AppContext;
import com.syrodex.optimum.skynet.retail.internal.DateUtils;
import com.syrodex.optimum.skynet.retail.internal.model.base.UuidModel;

import java.util.Date;

import ru.pelraro.optimum.db.Julianday;

public class Transaction extends UuidModel {

    private final int transactionTypeId;

    public Transaction(String uuid, int transactionTypeId) {
        super(uuid);
        this.transactionTypeId = transactionTypeId;
    }

    /**
     * Needs a created or stored Device, because both lookups go through Device.getInstance. A
     * plain insert does not replace rows: SQLiteDatabase.insert signals a conflict by returning -1
     * rather than throwing.
     */
    public void save() {
        final ContentValues values = new ContentValues();

        values.put("TransactionGUID", uuid);
        values.put("CompanyID", Device.getCompanyId());
        values.put("DeviceGUID", Device.getGuid());
        values.put("TransactionTypeID", transactionTypeId);
        final Date currentTime = new Date();
        values.put("TransactionLocalDatetime", Julianday.toDouble(currentTime));
        values.put("TransactionUTCDatetime", Julianday.toDouble(DateUtils.toUtc(currentTime)));
        // No location is captured; both coordinates are always written as NULL.
        values.putNull("TransactionLat");
        values.putNull("TransactionLon");

        AppContext.getDatabase().insert("FCT_Transactions", null, values);
    }
}
