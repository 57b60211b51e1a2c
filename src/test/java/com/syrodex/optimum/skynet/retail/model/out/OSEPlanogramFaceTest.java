package com.syrodex.optimum.skynet.retail.model.out;

import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A pair of a planogram report, read from the engine's buffer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OSEPlanogramFaceTest {
    /** Detected face 0 holds SKU 1 where the plan's face 0 wants SKU 2: the pair takes the planned SKU. */
    @Test
    public void equalIndicesInTheTwoListsStillTakeThePlannedSku() throws Exception {
        Map<Integer, OSESKU> skus = new HashMap<>();
        Constructor<OSESKU> sku = OSESKU.class.getDeclaredConstructor(Cursor.class);
        sku.setAccessible(true);
        for (int id = 1; id <= 2; id++) {
            MatrixCursor row = new MatrixCursor(new String[] {"SKUID", "SKUExID", "SKUName", "ClassID",
                    "SKUIsCompetitor", "SKUWidth", "SKUHeight", "SKUDepth", "ParentSKUID"});
            row.addRow(new Object[] {id, "ex" + id, "sku" + id, null, 0, null, null, null, null});
            row.moveToFirst();
            skus.put(id, sku.newInstance(row));
        }

        OSEPlanogramFace pair = new OSEPlanogramFace(ByteBuffer.allocate(8).putInt(0).putInt(0).flip(),
                Collections.singletonList(face(1, skus)), Collections.singletonList(face(2, skus)), skus);

        assertSame(skus.get(2), pair.getSKU());
    }

    private static OSEFaceReport face(int skuId, Map<Integer, OSESKU> skus) {
        // confidence, x, y, width, height; SKU id, no price tag; shelf, shelf X, shelf Y; not a duplicate
        ByteBuffer bb = ByteBuffer.allocate(41).putFloat(1).putFloat(0).putFloat(0).putFloat(10).putFloat(10)
                .putInt(skuId).putInt(-1).putInt(0).putInt(0).putInt(0).put((byte) 0).flip();
        return new OSEFaceReport(bb, 0, null, skus);
    }
}
