/*
 * Pairs one planned position of a planogram with what was detected there: the detected face (or
 * the planogram's own face when nothing was detected) and the SKU the position should hold. Two
 * indices read from the buffer pick the faces, with -1 meaning absent.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public final class OSEPlanogramFace
{
    OSEPlanogramFace(ByteBuffer bb,
                     List<OSEFaceReport> faces,
                     List<OSEFaceReport> planogramFaces,
                     Map<Integer,OSESKU> skusById)
    {
        int faceIndex = bb.getInt();
        int planogramFaceIndex = bb.getInt();

        // A detected face with the planned SKU matches the plan, so its own SKU is used.
        if ( faceIndex > -1 && planogramFaceIndex > -1
                && faces.get(faceIndex).getSKU() == planogramFaces.get(planogramFaceIndex).getSKU() )
        {
            this.face = faces.get(faceIndex);
            this.virtual = false;
            this.sku = this.face.getSKU();
        }
        else if ( faceIndex == -1 )
        {
            // No detected face: the expected planogram face is used instead
            this.face = planogramFaces.get(planogramFaceIndex);
            this.virtual = true;
            this.sku = this.face.getSKU();
        }
        else if ( planogramFaceIndex == -1 )
        {
            // Detected but not in the plan: the face is kept and the SKU is null.
            this.face = faces.get(faceIndex);
            this.virtual = false;
            this.sku = null;
        }
        else
        {
            // Detected with another SKU than planned, compared by reference. For example, if face
            // 3 shows SKU A where plan face 5 expects B, the face is 3, virtual is false and the
            // SKU is B.
            this.face = faces.get(faceIndex);
            this.virtual = false;
            this.sku = planogramFaces.get(planogramFaceIndex).getSKU();
        }
    }




    public OSEFaceReport getFace()
    {
        return this.face;
    }

    public OSESKU getSKU()
    {
        return this.sku;
    }

    public boolean isVirtual()
    {
        return this.virtual;
    }




    private final OSEFaceReport face;

    /**
     * True only when the face comes from the planogram rather than from detection.
     */
    private final boolean virtual;

    private final OSESKU sku;
}
