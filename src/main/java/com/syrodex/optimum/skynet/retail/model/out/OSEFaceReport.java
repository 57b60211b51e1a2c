package com.syrodex.optimum.skynet.retail.model.out;

import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.nio.ByteBuffer;
import java.util.EnumMap;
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


    /**
     * The face next to this one on the given side in the same realogram report, or null.
     */
    public OSEFaceReport getNeighbor(Neighbor side)
    {
        return this.neighbors.get(side);
    }


    void setNeighbor(Neighbor side, OSEFaceReport face)
    {
        this.neighbors.put(side, face);
    }


    /**
     * Sides by shelf position: Left and Right are the faces before and after this one on the same
     * shelf (shelf X index - 1 and + 1), Top and Bottom the faces stacked on and under it (shelf Y
     * index + 1 and - 1).
     */
    public enum Neighbor
    {
        Left, Right, Top, Bottom
    }


    private final int shelfIndex;
    private final int shelfXIndex;
    private final int shelfYIndex;
    private final Map<Neighbor,OSEFaceReport> neighbors = new EnumMap<>(Neighbor.class);
}
