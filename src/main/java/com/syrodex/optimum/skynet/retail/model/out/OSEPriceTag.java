/*
 * A detected price tag: geometry from OSEItem plus a price and the confidence that it belongs to
 * its face. The tag and its face point at each other; setFace here and setPriceTag on OSEFace
 * update both ends and the face's priceTagIndex. Buffer and parcel use the same field order, and
 * the face link is part of neither.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;

import java.nio.ByteBuffer;

public class OSEPriceTag extends OSEItem {
    @OSEItem.ItemConstructor
    OSEPriceTag( ByteBuffer bb,
                 int imageIndex )
    {
        super(bb, imageIndex);

        // Read after the base fields: price, then face confidence.
        this.price = bb.getFloat();
        this.faceConfidence = bb.getFloat();
    }


    OSEPriceTag( float confidence,
                 float x,
                 float y,
                 float width,
                 float height,
                 int imageIndex,
                 float price,
                 float faceConfidence )
    {
        super(confidence, x, y, width, height, imageIndex);
        this.price = price;
        this.faceConfidence = faceConfidence;
    }


    public OSEPriceTag( float x,
                  float y,
                  float width,
                  float height,
                  int imageIndex,
                  OSEFace face,
                  float price )
    {
        super(1.0f, x, y, width, height, imageIndex);

        Preconditions.checkArgument(price < 0.0f, IllegalArgumentException.class, "Argument [price] is less than zero");

        this.face = face;
        this.price = price;
        // Only this tag's reference is set; unlike setFace, this leaves the face's priceTag as it
        // was. Confidence is 1.0 with a face and 0.0 without.
        this.faceConfidence = face != null ? 1.0f : 0.0f;
    }



    public OSEFace getFace()
    {
        return this.face;
    }

    public float getFaceConfidence()
    {
        return this.faceConfidence;
    }


    /**
     * Число знаков после запятой при выводе цены.
     */
    public enum Precision {
        TwoDecimalPlaces(2);

        private final int digits;

        Precision(int digits) {
            this.digits = digits;
        }
    }

    public String getPrice(Precision precision)
    {
        // Formats with Locale.US so the decimal separator is a point, e.g. price 3.5 with
        // TwoDecimalPlaces gives "3.50".
        return String.format(java.util.Locale.US, "%." + precision.digits + "f", this.price);
    }

    public float getPrice()
    {
        return this.price;
    }



    /**
     * Moves the link to value: the previous face loses its tag, and the new face points here with
     * priceTagIndex, which must be this tag's position in the realogram's price-tag list. Face
     * confidence becomes 1.0. Null removes the link and zeroes the confidence; with no face linked
     * it does nothing.
     */
    public void setFace(OSEFace value, int priceTagIndex)
    {
        if( value != null )
        {
            if ( this.face != null )
                this.face.priceTag = null;

            this.face = value;
            this.face.priceTag = this;
            this.face.priceTagIndex = priceTagIndex;
            this.faceConfidence = 1.0f;
        }
        else
        {
            if ( this.face != null )
            {
                this.face.priceTag = null;
                this.face = null;
                this.faceConfidence = 0.0f;
            }
        }

    }


    public void setPrice(float price)
    {
        Preconditions.checkArgument(price < 0.0f, IllegalArgumentException.class, "Argument [price] is less than zero");

        this.price = price;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeFloat(this.confidence);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeInt(this.imageIndex);
        dest.writeFloat(this.price);
        dest.writeFloat(this.faceConfidence);
    }


    protected float price;

    /**
     * 1.0 for links made by hand, 0.0 with no face.
     */
    protected float faceConfidence;

    protected OSEFace face;


    public static final Parcelable.Creator<OSEPriceTag> CREATOR = new OSEPriceTagCreator();

}
