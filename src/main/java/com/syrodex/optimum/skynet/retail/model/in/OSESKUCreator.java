/*
 * Restores a parcelled SKU by reading the ID written by OSESKU.writeToParcel and returning the
 * matching SKU from the cached OSESKU.getAll list. Because the lookup goes through getAll,
 * unparcelling can trigger the full SKU query when the cache is empty.
 */
package com.syrodex.optimum.skynet.retail.model.in;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;

/**
 * @see Parcelable.Creator
 */
final class OSESKUCreator implements Parcelable.Creator<OSESKU> {

    private static boolean matchesId(int id, OSESKU osesku) {
        return osesku.getID() == id;
    }

    @Override
    public OSESKU createFromParcel(Parcel source) {
        final int id = source.readInt();

        return Preconditions.findFirst(
                OSESKU.getAll(),
                sku -> matchesId(id, sku)
        );
    }

    @Override
    public OSESKU[] newArray(int size) {
        return new OSESKU[size];
    }
}
