/*
 * A price tag read for a report, with one extra byte after the price-tag fields that flags it as a
 * duplicate when it equals 1.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import java.nio.ByteBuffer;

public final class OSEPriceTagReport extends OSEPriceTag
{
    @OSEItem.ItemConstructor
    OSEPriceTagReport(ByteBuffer bb,
                      int imageIndex)
    {
        super(bb, imageIndex);

        this.duplicate = bb.get() == 1;
    }




    public boolean isDuplicate()
    {
        return this.duplicate;
    }




    private final boolean duplicate;
}
