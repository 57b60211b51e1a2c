/*
 * Holds the SKU placements of one planogram as a read-only list.
 */
package com.syrodex.optimum.skynet.retail.model.in;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;

import java.util.Collections;
import java.util.List;

/**
 * Planogram structure equivalence.
 */
public final class OSEPlanogram {

    private List<OSEPlanogramSKU> skus;

    /**
     * @param skus SKUs in the planogram
     */
    public OSEPlanogram(final List<OSEPlanogramSKU> skus) {
        // Rejects a null or empty list and any null element, so getSKUs never yields nulls.
        Preconditions.throwIf(skus == null || skus.isEmpty() || skus.contains(null), IllegalArgumentException.class, "Argument [skus] should be not null or empty or contain null element");

        // The wrapper is a read-only view: writes through getSKUs throw, but later changes the
        // caller makes to the original list still show through.
        this.skus = Collections.unmodifiableList(skus);
    }

    public List<OSEPlanogramSKU> getSKUs() {
        return skus;
    }
}
