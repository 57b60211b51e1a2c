/*
 * Describes a rectangle on an image, given by its corners and tied to an SKU and a realogram
 * index, and turns it into an OSEFace. Both constructors store the centre and size rather than the
 * corners. One takes the SKU directly and the other looks it up by external ID, and GenerateFace
 * yields null whenever no SKU ended up attached.
 */
package com.syrodex.optimum.skynet.retail.model.in;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;

import com.syrodex.optimum.skynet.retail.internal.model.AppLog;
import com.syrodex.optimum.skynet.retail.model.out.OSEFace;

public final class OSEDefinedAreaSKU {
    private final float centerX;
    private final float centerY;
    private final float width;
    private final float height;
    private final int indexRealogram;
    private OSESKU sku;

    public OSEDefinedAreaSKU(OSESKU sku, float xStart, float yStart, float xEnd, float yEnd, int indexRealogram) {
        float width = xEnd - xStart;
        // Zero-width or reversed x corners are the condition handed to Preconditions.check along
        // with IllegalArgumentException, before any field is set.
        Preconditions.check(width <= 0.0F, IllegalArgumentException.class, "Argument [left] or [right] contains illegal value");
        Preconditions.check(yEnd - yStart <= 0.0F, IllegalArgumentException.class, "Argument [top] or [left] contains illegal value");
        // The centre is the start plus half the size: xStart 10 and xEnd 30 give width 20 and
        // centerX 20.
        this.centerX = xStart + width / 2.0F;
        float height = yEnd - yStart;
        this.centerY = yStart + height / 2.0F;
        this.width = width;
        this.height = height;
        this.indexRealogram = indexRealogram;
        this.sku = sku;
    }

    public OSEDefinedAreaSKU(String externalId, float xStart, float yStart, float xEnd, float yEnd, int indexRealogram) {
        float width = xEnd - xStart;
        Preconditions.check(width <= 0.0F, IllegalArgumentException.class, "Argument [left] or [right] contains illegal value");
        float height = yEnd - yStart;
        Preconditions.check(height <= 0.0F, IllegalArgumentException.class, "Argument [top] or [left] contains illegal value");
        this.centerX = xStart + width / 2.0F;
        this.centerY = yStart + height / 2.0F;
        this.width = width;
        this.height = height;
        this.indexRealogram = indexRealogram;

        // Linear scan over all SKUs; the first matching external ID wins, and with no match sku
        // stays null.
        for (OSESKU sku : OSESKU.getAll()) {
            if (sku.getExID().equals(externalId)) {
                this.sku = sku;
                break;
            }
        }

    }

    public OSEFace GenerateFace() {
        if (sku != null) {
            return new OSEFace(centerX, centerY, width, height, indexRealogram, sku);
        } else {
            AppLog.info("Invalid SKU. Don't Create face");
            return null;
        }
    }


    public int getIndexRealogram() {
        return this.indexRealogram;
    }

    public OSESKU getSku() {
        return this.sku;
    }

    /**
     * Prints the centre and size, not the corners passed to the constructor.
     */
    public String toString() {
        return "[" + this.centerX + "," + this.centerY + "," + this.width + "," + this.height + "]";
    }
}
