/*
 * Result of checking one planogram against a realogram report. It reads which report was compared,
 * the planogram's expected faces, the pairing of planned and detected faces, and a compliance
 * value. The expected faces are read first because each OSEPlanogramFace looks them up by index
 * together with the report's detected faces.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import com.syrodex.optimum.skynet.retail.internal.buffer.BufferLists;
import com.syrodex.optimum.skynet.retail.model.in.OSEPlanogram;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public final class OSEPlanogramReport
{
    OSEPlanogramReport(ByteBuffer bb, OSEPlanogram planogram, List<OSERealogramReport> realogramReports, Map<Integer,OSESKU> skusById)
    {
        this.planogram = planogram;

        int realogramReportIndex = bb.getInt();

        // -1 means no realogram report is linked.
        this.realogramReport = realogramReportIndex > -1 ? realogramReports.get(realogramReportIndex) : null;

        // Planogram faces take the report index as their image index and get no price-tag list.
        List<OSEFaceReport> planogramFaces = BufferLists.readList(bb, (bb1, i) -> createFace(realogramReportIndex, skusById, bb1, i));

        // Runs after realogramReport is set, since createPlanogramFace reads that report's faces.
        this.faces = BufferLists.readList(bb, (bb1, i) -> createPlanogramFace(planogramFaces, skusById, bb1, i));

        this.compliance = bb.getFloat();

        // Consumes one trailing byte without keeping it, so the buffer position ends after this
        // record.
        bb.get();
    }



    public float getCompliance()
    {
        return this.compliance;
    }

    public List<OSEPlanogramFace> getFaces()
    {
        return this.faces;
    }

    public OSEPlanogram getPlanogram()
    {
        return this.planogram;
    }

    public OSERealogramReport getRealogramReport()
    {
        return this.realogramReport;
    }


    private static OSEFaceReport createFace(int imageIndex, Map skusById, ByteBuffer bb1, int i) throws Exception
    {
        return new OSEFaceReport(bb1, imageIndex, null, skusById);
    }

    private OSEPlanogramFace createPlanogramFace(List planogramFaces, Map skusById, ByteBuffer bb1, int i) throws Exception
    {
        return new OSEPlanogramFace(bb1, this.realogramReport.getFaces(),planogramFaces,skusById);
    }






    private final List<OSEPlanogramFace> faces;

    private final OSEPlanogram planogram;

    private final OSERealogramReport realogramReport;

    private final float compliance;
}
