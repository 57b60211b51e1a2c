/*
 * A detected product face on one image: its geometry and confidence from OSEItem, plus the SKU it
 * shows and an optional link to a price tag. When it is read from a buffer, the SKU id is resolved
 * through the given map, and the price tag index is resolved through the realogram's already-read
 * price tag list, with both ends of the face–tag link set. setPriceTag here and setFace on
 * OSEPriceTag keep priceTag and priceTag.face pointing at each other. The parcel form keeps the
 * tag only as its index.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class OSEFace extends OSEItem
{
    @OSEItem.ItemConstructor
    OSEFace(final ByteBuffer bb,
            final int imageIndex,
            final List<OSEPriceTag> priceTags,
            final Map<Integer,OSESKU> sKUsBySKUId)
    {
        super(bb, imageIndex);

        // Read order after the base fields is the SKU id, then the price tag index; subclasses
        // read their own fields after these.
        int sKUId = bb.getInt();

        // Unknown SKU ids fall back to the SKU stored under id 0
        if ( !sKUsBySKUId.containsKey(sKUId) )
            sKUId = 0;

        this.sku = sKUsBySKUId.get(sKUId);
        this.priceTagIndex = bb.getInt();

        // A non-negative index is a position in priceTags, e.g. 2 links the third tag read for
        // this image; -1 means no tag.
        if ( this.priceTagIndex > -1 )
        {
            this.priceTag = priceTags.get(this.priceTagIndex);
            this.priceTag.face = this;
        }
        else
        {
            this.priceTag = null;
        }
    }


    /**
     * Only the index is kept here; priceTag stays null.
     */
    OSEFace(float confidence,
            float x,
            float y,
            float width,
            float height,
            int imageIndex,
            OSESKU sku,
            int priceTagIndex )
    {
        super(confidence, x, y, width, height, imageIndex);
        this.sku = sku;
        this.priceTagIndex = priceTagIndex;
    }


    public OSEFace(float x,
         float y,
         float width,
         float height,
         int imageIndex,
         OSESKU sku)
    {
        // Hand-built faces get confidence 1.0 and start without a price tag, index -1.
        super(1.0f, x, y, width, height, imageIndex);

        Preconditions.checkArgument(sku == null, IllegalArgumentException.class, "Argument [sku] is null");
        this.sku = sku;

        this.priceTagIndex = -1;
    }



    public OSEPriceTag getPriceTag()
    {
        return this.priceTag;
    }

    public OSESKU getSKU()
    {
        return this.sku;
    }


    /**
     * Replaces the link on both sides: the old tag loses its face, and the new tag points here
     * with face confidence 1.0. priceTagIndex must be the tag's position in the realogram's
     * price-tag list. Null unlinks the current tag and sets the index to -1; with no tag linked it
     * does nothing.
     */
    public void setPriceTag(OSEPriceTag priceTag, int priceTagIndex)
    {
        if ( priceTag != null )
        {
            if ( this.priceTag != null )
                this.priceTag.face = null;

            this.priceTag = priceTag;
            this.priceTag.face = this;
            this.priceTag.faceConfidence = 1.0f;
            this.priceTagIndex = priceTagIndex;
        }
        else
        {
            if ( this.priceTag != null )
            {
                this.priceTag.face = null;
                this.priceTag = null;
                this.priceTagIndex = -1;
            }
        }
    }


    public boolean isDuplicate()
    {
        return this.duplicate;
    }


    /**
     * Marks the face as a duplicate of a face on another image; a report leaves duplicates out of
     * its aggregates. Not written to the parcel.
     */
    public void setDuplicate(boolean value)
    {
        this.duplicate = value;
    }


    public void setSKU(OSESKU value)
    {
        Preconditions.checkArgument(value == null, IllegalArgumentException.class, "Argument [sku] is null.");
        this.sku = value;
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
        dest.writeParcelable(this.sku, flags);
        // Writes geometry, image index, SKU and price tag index in this order; the tag object
        // itself is not written, only its index.
        dest.writeInt(this.priceTagIndex);
    }


    /**
     * -1 when no tag is linked; otherwise the tag's position in the owning realogram's price-tag
     * list.
     */
    protected int priceTagIndex;

    protected OSESKU sku;

    protected OSEPriceTag priceTag;

    protected boolean duplicate;


    public static final Parcelable.Creator<OSEFace> CREATOR = new OSEFaceCreator();
}
