package com.syrodex.optimum.skynet.retail.model.out;

import com.syrodex.optimum.skynet.retail.internal.buffer.BufferLists;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * A realogram report whose items carry shelf positions and duplicate flags.
 */
public class OSERealogramReport extends OSERealogramBase<OSEFaceReport,OSEPriceTagReport>
{
    OSERealogramReport(ByteBuffer bb,
                       int imageIndex,
                       Map<Integer,OSESKU> sKUsById,
                       String guid)
    {
        super(guid, OSEItem.findAnnotatedConstructor(OSEFaceReport.class), OSEItem.findAnnotatedConstructor(OSEPriceTagReport.class), bb, imageIndex, sKUsById);
    }



    /**
     * Report i takes its GUID from realogram i, so the realogram list must hold at least as many
     * entries as there are reports.
     */
    static List<OSERealogramReport> readReports(ByteBuffer bb,
                                                Map<Integer,OSESKU> sKUsByIndex,
                                                List<OSERealogram> realograms )
    {
        return BufferLists.readList(bb, (bb1, i) -> readReport(sKUsByIndex, realograms, bb1, i));
    }

    private static OSERealogramReport readReport(Map sKUsByIndex, List realograms, ByteBuffer bb1, int i) throws Exception
    {
        return new OSERealogramReport(bb1, i, sKUsByIndex, ((OSERealogram)realograms.get(i)).getGUID());
    }

}
