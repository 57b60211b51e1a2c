/*
 * Rebuilds OSEPriceTag objects from a Parcel: five floats for confidence and box, the int image
 * index, then the price and the face confidence.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a price tag in the order OSEPriceTag.writeToParcel writes it; its face is linked by the
 * realogram.
 */
final class OSEPriceTagCreator implements Parcelable.Creator<OSEPriceTag> {
    @Override
    public OSEPriceTag createFromParcel(Parcel parcel) {
        float confidence = parcel.readFloat();
        float x = parcel.readFloat();
        float y = parcel.readFloat();
        float width = parcel.readFloat();
        float height = parcel.readFloat();
        int imageIndex = parcel.readInt();
        // The price comes after the int image index; reading the values in any other order would
        // shift every value that follows.
        float price = parcel.readFloat();
        float faceConfidence = parcel.readFloat();
        return new OSEPriceTag(confidence, x, y, width, height, imageIndex, price, faceConfidence);
    }

    @Override
    public OSEPriceTag[] newArray(int size) {
        return new OSEPriceTag[size];
    }
}
