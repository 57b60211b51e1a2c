/*
 * Report for one image whose faces carry shelf positions and duplicate flags. readReports reads a
 * list of reports in buffer order, giving report i image index i and the GUID of realogram i, so
 * realograms needs at least as many entries. After the items are read, each face is linked to the
 * faces around it on the same shelf.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import com.syrodex.optimum.skynet.retail.internal.buffer.BufferLists;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OSERealogramReport extends OSERealogramBase<OSEFaceReport,OSEPriceTagReport>
{
    OSERealogramReport(ByteBuffer bb,
                       int imageIndex,
                       Map<Integer,OSESKU> sKUsById,
                       String guid)
    {
        super(guid, OSEItem.findAnnotatedConstructor(OSEFaceReport.class), OSEItem.findAnnotatedConstructor(OSEPriceTagReport.class), bb, imageIndex, sKUsById);

        // Without a buffer, faces is null and no linking runs.
        if ( this.faces != null )
            this.linkNeighbors();
    }


    /**
     * Links each face with the faces beside it by their shelf, shelf X and shelf Y indices.
     */
    private void linkNeighbors()
    {
        // Arrays.asList keys compare by elements, so equal positions find each other; if two faces
        // share a position, the later one wins.
        Map<List<Integer>,OSEFaceReport> facesByPosition = new HashMap<>();
        for ( OSEFaceReport face : this.faces )
            facesByPosition.put(Arrays.asList(face.getShelfIndex(), face.getShelfXIndex(), face.getShelfYIndex()), face);

        for ( OSEFaceReport face : this.faces )
        {
            int shelf = face.getShelfIndex(), x = face.getShelfXIndex(), y = face.getShelfYIndex();
            // For example, a face at shelf 2, x 3, y 0 gets Left (2, 2, 0), Right (2, 4, 0), Top
            // (2, 3, 1) and Bottom (2, 3, -1); a position with no face stores null.
            face.setNeighbor(OSEFaceReport.Neighbor.Left, facesByPosition.get(Arrays.asList(shelf, x - 1, y)));
            face.setNeighbor(OSEFaceReport.Neighbor.Right, facesByPosition.get(Arrays.asList(shelf, x + 1, y)));
            face.setNeighbor(OSEFaceReport.Neighbor.Top, facesByPosition.get(Arrays.asList(shelf, x, y + 1)));
            face.setNeighbor(OSEFaceReport.Neighbor.Bottom, facesByPosition.get(Arrays.asList(shelf, x, y - 1)));
        }
    }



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
