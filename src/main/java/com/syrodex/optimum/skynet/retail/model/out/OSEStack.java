/*
 * Reads a stack of face reports from the same binary buffer as its base class and resolves its
 * members by index into an already built pool of faces. The base class consumes its fields first
 * and this constructor reads its own after them, so these reads must follow the buffer's layout
 * exactly.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import parsing.ItemListReader;

import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class OSEStack extends OSEFaceReport {
    private List<OSEFaceReport> faces;
    private OSEFaceReport baseFace;

    OSEStack(ByteBuffer bytes, int shelfIndex, Map<Integer, OSESKU> skuPool, Constructor<OSEPriceTagReport> priceTagCtors, List<OSEShelf> shelves, List<OSEFaceReport> factorPool) throws Exception {
        super(bytes, shelfIndex, skuPool, priceTagCtors, shelves);

        int i;
        // Skips four shorts, 8 bytes in all, whose values are not kept.
        for(i = 0; i < 4; ++i) {
            bytes.getShort();
        }

        i = bytes.getInt();
        this.baseFace = (OSEFaceReport)factorPool.get(i);
        this.faces = ItemListReader.read(bytes, (innerBytes, position) -> {
            int index = innerBytes.getInt();
            OSEFaceReport innerFace = (OSEFaceReport)factorPool.get(index);
            // Every member other than the base face is marked as excluding width; the base face
            // keeps its own setting.
            if (innerFace != this.baseFace) {
                innerFace.setExcludingWidth(true);
            }

            return (OSEFaceReport)factorPool.get(index);
        });
    }

    public OSEFaceReport getBaseFace() {
        return this.baseFace;
    }

    public List<OSEFaceReport> getFaces() {
        return this.faces;
    }

    public boolean isDuplicate() {
        return this.baseFace.isDuplicate();
    }
}
