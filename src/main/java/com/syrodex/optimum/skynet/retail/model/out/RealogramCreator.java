/*
 * Rebuilds a realogram from a parcel by reading its GUID, price tags, faces and status code in
 * that order, then linking each face to its price tag in both directions.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a realogram from a parcel.
 */
final class RealogramCreator implements Parcelable.Creator<OSERealogram> {
    @Override
    public OSERealogram createFromParcel(Parcel parcel) {
        // Parcel values are read back in the order they were written, so reordering these reads
        // would misread every later field.
        String guid = parcel.readString();
        List<OSEPriceTag> priceTags = new ArrayList<>();
        parcel.readTypedList(priceTags, OSEPriceTag.CREATOR);
        List<OSEFace> faces = new ArrayList<>();
        parcel.readTypedList(faces, OSEFace.CREATOR);

        // Link each face with its price tag (a negative index means no price tag)
        for (OSEFace face : faces) {
            if (face.priceTagIndex > -1) {
                face.priceTag = priceTags.get(face.priceTagIndex);
                // Sets the back-reference so the price tag can reach its face.
                face.priceTag.face = face;
            }
        }
        // The status code is read last, after both lists.
        return new OSERealogram(guid, faces, priceTags, OSERealogram.Status.fromCode(parcel.readInt()));
    }

    @Override
    public OSERealogram[] newArray(int i) {
        return new OSERealogram[i];
    }
}
