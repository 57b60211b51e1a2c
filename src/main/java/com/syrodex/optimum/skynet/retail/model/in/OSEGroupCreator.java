/*
 * Restores a parcelled group by reading the single ID that OSEGroup.writeToParcel wrote and
 * returning the matching group from OSEGroup.getAll. Unparcelling therefore yields an object from
 * the loaded list rather than a fresh copy, and may run the full group query if nothing is cached
 * yet.
 */
package com.syrodex.optimum.skynet.retail.model.in;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;

/**
 * @see Parcelable.Creator
 */
final class OSEGroupCreator implements Parcelable.Creator<OSEGroup> {

    private static boolean matchesParcelId(int id, OSEGroup OSEGroup) {
        return OSEGroup.getID() == id;
    }

    @Override
    public OSEGroup createFromParcel(final Parcel source) {
        final int id = source.readInt();

        return Preconditions.findFirst(
                OSEGroup.getAll(),
                group -> matchesParcelId(id, group)
        );
    }

    @Override
    public OSEGroup[] newArray(final int size) {
        return new OSEGroup[size];
    }
}
