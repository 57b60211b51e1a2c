/*
 * Rebuilds OSEFace objects from a Parcel by reading the fields in a fixed order: five floats for
 * confidence and box, the image index, the SKU and the price-tag index. Changing this order
 * without changing OSEFace.writeToParcel to match shifts every later value.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

/**
 * Reads a face in the order OSEFace.writeToParcel writes it; the price tag itself is linked by
 * the realogram that holds both lists.
 */
final class OSEFaceCreator implements Parcelable.Creator<OSEFace> {
    @Override
    public OSEFace createFromParcel(Parcel parcel) {
        float confidence = parcel.readFloat();
        float x = parcel.readFloat();
        float y = parcel.readFloat();
        float width = parcel.readFloat();
        float height = parcel.readFloat();
        int imageIndex = parcel.readInt();
        // The SKU is read as a nested parcelable with OSESKU's class loader, so that its class can
        // be found while unparcelling.
        OSESKU sku = parcel.readParcelable(OSESKU.class.getClassLoader());
        int priceTagIndex = parcel.readInt();
        return new OSEFace(confidence, x, y, width, height, imageIndex, sku, priceTagIndex);
    }

    @Override
    public OSEFace[] newArray(int size) {
        return new OSEFace[size];
    }
}
