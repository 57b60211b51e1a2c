package com.syrodex.optimum.skynet.retail.model.out;

import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.util.List;

/**
 * Represents the aggregated information for a SKU.
 */
public final class OSESKUReport {

    private final OSESKU sku;
    private final List<OSEFaceReport> faces;
    private final OSEPriceTag priceTag;

    /**
     * The faces list is stored as given, not copied. The price tag may be null when no face of the
     * SKU had one.
     */
    OSESKUReport(OSESKU sku, List<OSEFaceReport> faces, OSEPriceTag priceTag) {
        this.sku = sku;
        this.faces = faces;
        this.priceTag = priceTag;
    }

    /**
     * Gets the list of faces for the SKU across all realograms of the report.
     *
     * @return List of faces for the SKU across all realograms of the report.
     */
    public List<OSEFaceReport> getFaces() {
        return this.faces;
    }

    /**
     * Gets price tag for the SKU.
     *
     * @return Price tag object with the highest {@link OSEPriceTag#getFaceConfidence() face
     * confidence}.
     */
    public OSEPriceTag getPriceTag() {
        return this.priceTag;
    }

    /**
     * Gets the SKU object for the SKU report( read only).
     *
     * @return The SKU object for the SKU report.
     */
    public OSESKU getSKU() {
        return this.sku;
    }
}
