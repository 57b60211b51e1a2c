/*
 * Holds the GUID and the face and price-tag lists of a realogram or report, typed by the face and
 * tag classes. Given a buffer, it reads the price-tag list first and then the face list, building
 * each item through the constructor passed in. Faces receive the tag list so their index can be
 * resolved. Without a buffer the lists stay null and the subclass fills them.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import com.syrodex.optimum.skynet.retail.internal.buffer.BufferLists;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public abstract class OSERealogramBase<T extends OSEFace,E extends OSEPriceTag>
{
    OSERealogramBase( String guid )
    {
        this.guid = guid;
    }

    OSERealogramBase(final String guid,
                     final Constructor<T> faceConstructor,
                     final Constructor<E> priceTagConstructor,
                     final ByteBuffer bb,
                     final int imageIndex,
                     final Map<Integer, OSESKU> sKUsBySKUId)
    {
        this( guid );

        if ( bb != null )
            this.readItems(faceConstructor, priceTagConstructor, bb, imageIndex, sKUsBySKUId);
    }


    /**
     * Returns the live list, not a copy; the lock guards only the read of the field.
     */
    public synchronized List<T> getFaces()
    {
        return this.faces;
    }


    public String getGUID()
    {
        return this.guid;
    }


    public synchronized List<E> getPriceTags()
    {
        return this.priceTags;
    }



    private static OSEPriceTag readPriceTag(Constructor priceTagConstructor, int imageIndex, ByteBuffer bb1, int n) throws Exception
    {
        // Arguments must match the annotated constructor's parameters, (ByteBuffer, int) for tags,
        // or newInstance throws.
        return (OSEPriceTag) priceTagConstructor.newInstance(bb1, imageIndex);
    }

    // Price tags are read first so that faces can refer to them by index
    private void readItems(Constructor<T> faceConstructor, Constructor<E> priceTagConstructor, ByteBuffer bb, int imageIndex, Map<Integer, OSESKU> sKUsById)
    {
        // Assigned before the faces are read because readFace passes this.priceTags to each face.
        this.priceTags = BufferLists.readList(bb, (bb1, i) -> (E) readPriceTag(priceTagConstructor, imageIndex, bb1, i));

        this.faces = BufferLists.readList(bb, (bb1, i) -> (T) readFace(faceConstructor, imageIndex, sKUsById, bb1, i));
    }

    private OSEFace readFace(Constructor faceConstructor, int imageIndex, Map sKUsById, ByteBuffer bb1, int n) throws Exception
    {
        // Face constructors take (ByteBuffer, int, List, Map) in this order.
        OSEFace face = (OSEFace) faceConstructor.newInstance(bb1, imageIndex, this.priceTags, sKUsById);

        if ( face.priceTag != null)
            face.priceTag.face = face;

        return face;
    }




    protected List<T> faces;

    protected List<E> priceTags;

    protected final String guid;
}
