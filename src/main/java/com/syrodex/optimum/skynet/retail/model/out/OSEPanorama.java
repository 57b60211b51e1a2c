/*
 * A realogram report built from several image reports. It reads the list of image indices from the
 * buffer and gathers the faces and price tags of those reports, leaving out items flagged as
 * duplicates.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;
import com.syrodex.optimum.skynet.retail.internal.buffer.BufferLists;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class OSEPanorama extends OSERealogramReport
{
    OSEPanorama(ByteBuffer bb, List<OSERealogramReport> realogramReports)
    {
        // With a null buffer, the base reads no items and skips neighbor linking, so the lists are
        // filled below; the GUID is random.
        super(null, 0, null, UUID.randomUUID().toString());

        this.realogramReports = realogramReports;

        this.imageIndices = BufferLists.readInts(bb);

        this.faces = new ArrayList<>();
        this.priceTags = new ArrayList<>();

        // Collect the non-duplicate items of every report that makes up the panorama
        Preconditions.forEachIndexed(this.imageIndices, (imageIndex, i) ->
        {
            // Each image index is used as a position in realogramReports.
            Preconditions.forEachIndexed(realogramReports.get(imageIndex).getFaces(), (face, k) ->
            {
                this.addFace(face, k);
            });

            Preconditions.forEachIndexed(realogramReports.get(imageIndex).getPriceTags(), (priceTag, k ) ->
            {
                this.addPriceTag(priceTag, k);
            });
        });
    }






    public List<Integer> getImageIndices()
    {
        return this.imageIndices;
    }




    private void addFace(OSEFaceReport face, int index)
    {
        if (!face.isDuplicate())
            this.faces.add(face);
    }

    private void addPriceTag(OSEPriceTagReport priceTag, int index)
    {
        if (!priceTag.isDuplicate())
            this.priceTags.add(priceTag);
    }




    /**
     * Read from the buffer as a list of ints; their order sets the order in which faces and tags
     * are added.
     */
    private final List<Integer> imageIndices;

    private final List<OSERealogramReport> realogramReports;
}
