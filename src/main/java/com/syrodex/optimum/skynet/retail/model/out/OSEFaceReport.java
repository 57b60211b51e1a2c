package com.syrodex.optimum.skynet.retail.model.out;

import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * A face read from a report, carrying its shelf position and a duplicate flag.
 */
public final class OSEFaceReport extends OSEFace
{
    /**
     * After the face fields the buffer holds shelf index, shelf X index and shelf Y index (ints),
     * then one duplicate byte.
     */
    @OSEItem.ItemConstructor
    OSEFaceReport(ByteBuffer bb,
                  int imageIndex,
                  List<OSEPriceTag> priceTags,
                  Map<Integer,OSESKU> sKUsBySKUId)
    {
        super(bb, imageIndex, priceTags, sKUsBySKUId);

        this.shelfIndex = bb.getInt();
        this.shelfXIndex = bb.getInt();
        this.shelfYIndex = bb.getInt();
        // Only the byte value 1 counts as duplicate; any other value reads as false.
        this.duplicate = bb.get() == 1;
    }



    public int getShelfIndex()
    {
        return this.shelfIndex;
    }


    public int getShelfXIndex()
    {
        return this.shelfXIndex;
    }

    public int getShelfYIndex()
    {
        return this.shelfYIndex;
    }


    public boolean isDuplicate()
    {
        return this.duplicate;
    }


    private final int shelfIndex;
    private final int shelfXIndex;
    private final int shelfYIndex;
    private final boolean duplicate;
}
