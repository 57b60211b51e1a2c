/*
 * Detected faces and price tags for one image, plus a status of the detection. From a buffer, a
 * list of realograms is read in which each entry's position becomes its image index and each
 * realogram gets a random GUID. Items are built through the annotated OSEFace and OSEPriceTag
 * constructors, and the status code follows them. The parcel form holds the GUID, price tags,
 * faces and the status ordinal.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrodex.optimum.skynet.retail.internal.buffer.BufferLists;
import com.syrodex.optimum.skynet.retail.model.in.OSEDefinedAreaSKU;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OSERealogram extends OSERealogramBase<OSEFace,OSEPriceTag> implements Parcelable
{

    public enum Status {
        Success(0), Incorrect(1);

        Status(int i) {
            this.code = i;
        }

        /**
         * Linear search over the constants; a code with no match gives null.
         */
        static Status fromCode(int i) {
            for (Status status : values()) {
                if (status.code == i) {
                    return status;
                }
            }

            return null;
        }

        private int code;
    }


    private static List<OSERealogram> create(ByteBuffer bb, Map<Integer,OSESKU> sKUsByIndex)
    {
        // The list position i is passed on as the image index of each realogram.
        return BufferLists.readList(bb, (bb1, i) -> createRealogram(sKUsByIndex, bb1, i));
    }



    private static OSERealogram createRealogram(Map sKUsByIndex, ByteBuffer bb1, int i) throws Exception
    {
        return new OSERealogram(bb1, i, sKUsByIndex);
    }

    private OSERealogram(ByteBuffer bb, int imageIndex, Map<Integer,OSESKU> sKUsById)
    {
        super(UUID.randomUUID().toString(), OSEItem.findAnnotatedConstructor(OSEFace.class), OSEItem.findAnnotatedConstructor(OSEPriceTag.class), bb, imageIndex, sKUsById);

        // Read only after the base constructor has consumed the price tags and faces.
        this.status = OSERealogram.Status.fromCode(bb.getInt());
    }


    OSERealogram(String guid,
                 List<OSEFace> faces,
                 List<OSEPriceTag> priceTags,
                 Status status)
    {
        super(guid);

        this.faces = faces;
        this.priceTags = priceTags;
        this.status = status;
    }




    /**
     * An area of the image given to a SKU (category); a report adds a face of that SKU there. Not
     * written to the parcel.
     */
    public void addDefinedAreaSKU(OSEDefinedAreaSKU area)
    {
        this.definedAreaSKUs.add(area);
    }


    /**
     * Returns the live list, so areas added through addDefinedAreaSKU show through it.
     */
    public List<OSEDefinedAreaSKU> getDefinedAreaSKUs()
    {
        return this.definedAreaSKUs;
    }


    public OSERealogram.Status getStatus()
    {
        return this.status;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.guid);
        dest.writeTypedList(this.priceTags);
        dest.writeTypedList(this.faces);
        // The ordinal equals the code for both constants, so Success writes 0 and Incorrect writes
        // 1.
        dest.writeInt(this.status.ordinal());
    }



    private OSERealogram.Status status;

    private final List<OSEDefinedAreaSKU> definedAreaSKUs = new ArrayList<>();


    public static final Parcelable.Creator<OSERealogram> CREATOR = new RealogramCreator();

}
