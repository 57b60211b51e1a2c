/*
 * Immutable placement of one SKU on a planogram, given by a shelf index, a rack index and
 * horizontal and vertical facing counts, all checked once in the constructor.
 */
package com.syrodex.optimum.skynet.retail.model.in;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;

/**
 * Planogram SKU structure equivalence.
 */
public final class OSEPlanogramSKU {

    /**
     * Stored as passed in, so it refers to the shared OSESKU instance rather than a copy.
     */
    private final OSESKU sku;
    private final int shelfIndex, rackIndex;
    private final int facingX, facingY;

    /**
     * @param sku        SKU
     * @param shelfIndex SKU shelf index
     * @param rackIndex  SKU rack index
     * @param facingX    SKU horizontal facing
     * @param facingY    SKU vertical facing
     */
    public OSEPlanogramSKU(final OSESKU sku, final int shelfIndex, final int rackIndex, final int facingX, final int facingY) {
        // The indexes accept 0 and up, while each facing needs 1 or more; e.g. (sku, 0, 2, 3, 1)
        // passes, but a facingX of 0 or a shelfIndex of -1 throws IllegalArgumentException.
        Preconditions.throwIf(sku == null, IllegalArgumentException.class, "Argument [sku] should not be null.");
        Preconditions.throwIf(shelfIndex < 0, IllegalArgumentException.class, "Argument [shelfIndex] should be greater or equal 0.");
        Preconditions.throwIf(rackIndex < 0, IllegalArgumentException.class, "Argument [rackID] should be greater or equal 0.");
        Preconditions.throwIf(facingX <= 0, IllegalArgumentException.class, "Argument [facingX] should be greater than 0.");
        Preconditions.throwIf(facingY <= 0, IllegalArgumentException.class, "Argument [facingY] should be greater than 0.");

        // Every field is final, so a placement never changes after these checks pass.
        this.sku = sku;
        this.shelfIndex = shelfIndex;
        this.rackIndex = rackIndex;
        this.facingX = facingX;
        this.facingY = facingY;
    }

    public int getFacingX() {
        return facingX;
    }

    public int getFacingY() {
        return facingY;
    }

    public int getRackIndex() {
        return rackIndex;
    }

    public OSESKU getSKU() {
        return sku;
    }

    public int getShelfIndex() {
        return shelfIndex;
    }
}
