package com.syrodex.optimum.skynet.retail.model.out;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;
import com.syrodex.optimum.skynet.retail.internal.buffer.BufferLists;
import com.syrodex.optimum.skynet.retail.model.base.OSESimpleExIDObject;
import com.syrodex.optimum.skynet.retail.model.in.OSEGroup;
import com.syrodex.optimum.skynet.retail.model.in.OSEPlanogram;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.syrodex.optimum.skynet.retail.model.out.OSEReport.ShelfShareRelationship.Competitor;
import static com.syrodex.optimum.skynet.retail.model.out.OSEReport.ShelfShareRelationship.Other;
import static com.syrodex.optimum.skynet.retail.model.out.OSEReport.ShelfShareRelationship.Own;

/**
 * The report made for realogram(s) and/or panorama(s).
 * The report contains planogram reports and sku reports.
 */
public final class OSEReport {

    /**
     * The mode in which shelf share should be calculated.
     */
    public enum ShelfShareMode {
        Count,
        Width,  //currently not supported
        Area    //currently not supported
    }

    /**
     * The relationship on which calculation of the shelf share should be based on.
     * Parameter used in methods <code>getShelfShare()</code> of {@link OSEReport}.
     */
    public enum ShelfShareRelationship {
        Own,
        Competitor,
        Other
    }

    private List<OSERealogramReport> realogramReports;
    private List<OSEPlanogramReport> planogramReports;
    private List<OSESKUReport> skuReports;
    private List<OSEPanorama> panoramas;

    private final String guid;

    private OSEReport() {
        this.guid = UUID.randomUUID().toString();
    }

    /**
     * The buffer is read strictly in sequence: realogram reports, then panoramas, then planogram
     * reports. Realogram reports come first because the panorama and planogram readers take
     * report.realogramReports, so reordering these calls would hand them null.
     */
    private static OSEReport create(ByteBuffer byteBuffer, List<OSEPlanogram> planograms,
                                    Map<Integer, OSESKU> skusMap, List<OSERealogram> realograms) {
        OSEReport report = new OSEReport();
        report.realogramReports = OSERealogramReport.readReports(byteBuffer, skusMap, realograms);
        report.panoramas = BufferLists.readList(byteBuffer, (buffer, idx) -> createPanorama(report, buffer, idx));
        report.planogramReports = BufferLists.readList(byteBuffer, (buffer, idx) -> createPlanogramReport(planograms, report, skusMap, buffer, idx));

        Map<OSESKU, List<OSEFaceReport>> skuToFacesMap = new HashMap<>();
        Map<OSESKU, OSEPriceTag> priceTagMap = new HashMap<>();
        for (OSERealogramReport realogramReport : report.realogramReports) {
            for (OSEFaceReport faceReport : realogramReport.getFaces()) {
                // Faces marked as duplicates are left out of the per-SKU aggregation, so each SKU
                // report counts only the faces that were not flagged as duplicates.
                if (faceReport.isDuplicate()) continue;
                OSESKU sku = faceReport.getSKU();
                List<OSEFaceReport> faceReports = skuToFacesMap.get(sku);
                if (faceReports == null) {
                    faceReports = new ArrayList<>(1);
                    faceReports.add(faceReport);
                    skuToFacesMap.put(sku, faceReports);
                } else {
                    faceReports.add(faceReport);
                }
                OSEPriceTag priceTag = faceReport.getPriceTag();
                if (priceTag != null) {
                    OSEPriceTag currentPriceTag = priceTagMap.get(sku);
                    if (currentPriceTag == null) {
                        priceTagMap.put(sku, priceTag);
                    } else {
                        // Keeps the tag with the strictly highest face confidence seen for the
                        // SKU; on a tie the tag met first stays.
                        if (priceTag.getFaceConfidence() > currentPriceTag.getFaceConfidence()) {
                            priceTagMap.put(sku, priceTag);
                        }
                    }
                }
            }
        }
        // The order of SKU reports follows HashMap iteration and is unspecified. Only SKUs with at
        // least one non-duplicate face get a report, and the price tag may be null.
        report.skuReports = new ArrayList<>();
        for (OSESKU sku : skuToFacesMap.keySet()) {
            report.skuReports.add(new OSESKUReport(sku, skuToFacesMap.get(sku), priceTagMap.get(sku)));
        }
        return report;
    }

    private static OSEPanorama createPanorama(OSEReport report, ByteBuffer buffer, int index) throws Exception {
        return new OSEPanorama(buffer, report.realogramReports);
    }

    private static OSEPlanogramReport createPlanogramReport(List<OSEPlanogram> planograms, OSEReport report, Map<Integer, OSESKU> skuMap, ByteBuffer buffer, int index) throws Exception {
        // Planogram reports are matched to planograms by position, so the planogram list must be
        // in buffer order and at least as long as the stored list.
        return new OSEPlanogramReport(buffer, planograms.get(index), report.realogramReports, skuMap);
    }

    /**
     * Gets Global Unique ID (GUID) of the report.
     *
     * @return Global Unique ID.
     */
    public String getGUID() {
        return this.guid;
    }

    /**
     * Get list of panoramas.
     *
     * @return List of panoramas.
     */
    public List<OSEPanorama> getPanoramas() {
        return this.panoramas;
    }

    /**
     * Calculates the average compliance for all planograms.
     *
     * @return Planogram compliance average for all planograms.
     */
    public float getPlanogramComplianceAverage() {
        float sum = 0;
        for (OSEPlanogramReport planogramReport : getPlanogramReports()) {
            sum += planogramReport.getCompliance();
        }
        // An empty planogram list gives 0f / 0, which is NaN rather than an exception.
        return sum / getPlanogramReports().size();
    }

    /**
     * Gets all planogram reports for the particular report.
     *
     * @return List of planogram reports for the particular report.
     */
    public List<OSEPlanogramReport> getPlanogramReports() {
        return this.planogramReports;
    }

    /**
     * Gets all realogram reports for the particular report.
     *
     * @return List of realogram reports for the particular report.
     */
    public List<OSERealogramReport> getRealogramReports() {
        return this.realogramReports;
    }

    /**
     * Gets all aggregated reports by SKU for the particular report.
     *
     * @return List of SKU reports for the particular report.
     */
    public List<OSESKUReport> getSKUReports() {
        return this.skuReports;
    }

    /**
     * Gets shelf share value.
     * <p/>
     * Supports 3 scenarios to calculate shelf share (only Count mode is currently supported):
     * <ul>
     * <li>
     * Both <code>skuOrGroup</code> and <code>groupMode</code> are defined:<br>
     * Calculates shelf share value per sku or group in the specified report(s) based on the
     * following formula:<br>
     * + Count mode: specified <code>sku</code>/ALL SKUs in the <code>group</code> in report(s).)<br>
     * </li>
     * <li>
     * Only <code>skuOrGroup</code> is defined (One of:<br>
     * {code:OSESKU} with {@link OSESKU#isCompetitor() isCompetitor} <code>== true</code> or <br>
     * {code:OSESKU} with {@link OSESKU#isCompetitor() isCompetitor} <code>== false</code> or <br>
     * instance of {@link OSEGroup OSEGroup}):<br>
     * Calculates shelf share value for the specified sku or group in the specified
     * report(s) based on the following formula:<br>
     * + Count mode: (specified sku / ALL SKUs in report(s))<br>
     * </li>
     * <li>
     * Both <code>skuOrGroup</code> and <code>groupMode</code> are Not defined:<br>
     * Calculates relationship value for all SKUs in specified report(s) based on the following
     * formula:<br>
     * + Count mode: (sku relationship / ALL SKUs in report(s)).<br>
     * </li>
     * </ul>
     *
     * @param skuOrGroup    SKU(can't be {@link OSESKU#getSKUOther() SKU other}) or group value by which
     *                      shelf share should be calculated.
     * @param competitor    {@code true} to represent competitor relationship,<br>
     *                      {@code false} to represent our relationship<br>
     *                      This parameter defines the priority to compare SKUs by their competitiveness.
     *                      (Ignored when <code>skuOrGroup</code> is an instance of {@link OSESKU SKU})
     * @param groupMode     boolean value, if {@code true} - calculates share value by group
     *                      parameter, otherwise returns share value by sku
     * @param relationships set of relationships used for filtering, ShelfShare counts only SKUs,
     *                      that matches these relationships.
     *                      See {@link OSEReport.ShelfShareRelationship} for details<p/>
     *                      If null or empty param {@code relationships = (SKU.Own | SKU.Competitor | SKU.Other)}
     * @param mode          see {@link ShelfShareMode} description
     * @param realograms    the list of realograms, to which shelf share value should be calculated
     *                      <p/>If null  or empty then shelf share of ALL realograms in report are calculated.
     * @return shelf share value. If shelf share value cannot be calculated
     * returns 0
     */
    public float getShelfShare(
            OSESimpleExIDObject skuOrGroup,
            boolean competitor, boolean groupMode,
            EnumSet<OSEReport.ShelfShareRelationship> relationships,
            OSEReport.ShelfShareMode mode,
            List<OSERealogramReport> realograms) {

        boolean isSKU = skuOrGroup instanceof OSESKU;
        // Each Preconditions.check here fails when its condition holds, so the conditions describe
        // the rejected case.
        Preconditions.check(isSKU && skuOrGroup == OSESKU.getSKUOther(), IllegalArgumentException.class, "The specified SKU should be not SKU Other");
        Preconditions.check(mode == null, IllegalArgumentException.class, "Argument [mode] is null.");
        // Only Count mode gets past this point.
        Preconditions.check(mode.equals(ShelfShareMode.Width) || mode.equals(ShelfShareMode.Area), UnsupportedOperationException.class, "ShelfShareMode.Width and ShelfShareMode.Area currently not supported.");
        List<OSEGroup> groups = null;
        List<OSERealogramReport> reports;
        if (realograms == null) {
            reports = new ArrayList<>();
        } else {
            Preconditions.check(realograms.contains(null), IllegalArgumentException.class, "Argument [realograms] contains null element.");
            // Duplicates are removed through a HashSet, so the input order of realograms is not
            // kept.
            reports = new ArrayList<>(new HashSet<>(realograms));
        }
        // Null or empty means all three relationships, and the full set always passes the
        // combination check.
        if (relationships == null || relationships.isEmpty())
            relationships = EnumSet.allOf(ShelfShareRelationship.class);
        Preconditions.check(!isValidRelationshipCombination(skuOrGroup, competitor, groupMode, relationships), UnsupportedOperationException.class, "Unsupported combination of arguments. See documentation for this method for more detail.");


        Preconditions.check((skuOrGroup != null && !isSKU && !(skuOrGroup instanceof OSEGroup)), IllegalArgumentException.class, "Argument [skuOrGroup] should be null or instance of OSESKU or OSEGroup.");
        // This is reached for a null list and also for an empty one. The default scope is every
        // panorama plus each realogram report whose index no panorama covers, so an image inside a
        // panorama is counted once, through the panorama.
        if (reports.isEmpty()) {
            Set<Integer> unusedIndices = new HashSet<>();
            for (int i = 0; i < getRealogramReports().size(); i++) unusedIndices.add(i);
            for (OSEPanorama panorama : this.getPanoramas()) {
                unusedIndices.removeAll(panorama.getImageIndices());
                reports.add(panorama);
            }
            for (Integer idx : unusedIndices) reports.add(this.getRealogramReports().get(idx));
        }

        // This is set when a face of the requested competitor side belongs to no group. The total
        // filter then keeps ungrouped SKUs as well.
        boolean ungroupedSKUExist = false;
        if (groupMode) {
            if (skuOrGroup == null) {
                Set<OSEGroup> skuGroupsSet = new HashSet<>();
                for (OSERealogramReport report : reports) {
                    for (OSEFaceReport skuReport : report.getFaces()) {
                        if (skuReport.getSKU() == OSESKU.getSKUOther()) continue;
                        if (skuReport.getSKU().isCompetitor() == competitor) {
                            skuGroupsSet.addAll(skuReport.getSKU().getGroups());
                            if (skuReport.getSKU().getGroups().isEmpty()) ungroupedSKUExist = true;
                        }
                    }
                }
                groups = new ArrayList<>(skuGroupsSet);
            } else if (skuOrGroup instanceof OSEGroup) {
                Set<OSEGroup> skuGroupsSet = new HashSet<>();
                for (OSERealogramReport report : reports) {
                    for (OSEFaceReport skuReport : report.getFaces()) {
                        if (skuReport.getSKU() == OSESKU.getSKUOther()) continue;
                        if (skuReport.getSKU().isCompetitor() == competitor && skuReport.getSKU().getGroups().contains(skuOrGroup)) {
                            skuGroupsSet.addAll(skuReport.getSKU().getGroups());
                        }
                    }
                }
                groups = new ArrayList<>(skuGroupsSet);
            } else if (isSKU) {
                // For a single SKU, the groups are just that SKU's own groups.
                groups = ((OSESKU) skuOrGroup).getGroups();
            }
        }
        // skuItems is counted before the group and relationship filters, so the numerator is not
        // narrowed by them; only totalItems is.
        int totalItems = 0, skuItems = 0;
        for (OSERealogramReport planogramReport : reports) {
            for (OSEFaceReport skuReport : planogramReport.getFaces()) {
                OSESKU skuReportSKU = skuReport.getSKU();
                if (isSKU) {
                    // A SKU is matched by external ID, not by identity, so any SKU object with an
                    // equal ExID counts.
                    if (skuReportSKU.getExID().equals(skuOrGroup.getExID())) skuItems++;
                } else {
                    if (skuOrGroup instanceof OSEGroup) {
                        if (skuReportSKU != OSESKU.getSKUOther() && skuReportSKU.isCompetitor() == competitor && skuReportSKU.getGroups().contains(skuOrGroup))
                            skuItems++;
                    } else {
                        if (skuReportSKU != OSESKU.getSKUOther() && skuReportSKU.isCompetitor() == competitor) skuItems++;
                    }
                }
                // In group mode, SKUs outside the selected groups are not counted in the total
                if (groupMode && skuReportSKU != OSESKU.getSKUOther()
                        && (groups.isEmpty() ? !skuReportSKU.getGroups().isEmpty()
                        : !Preconditions.overlaps(skuReportSKU.getGroups(), groups) && (!ungroupedSKUExist || !skuReportSKU.getGroups().isEmpty()))) {
                    continue;
                }
                if ((relationships.contains(Own) && skuReportSKU != OSESKU.getSKUOther() && !skuReportSKU.isCompetitor())
                        || (relationships.contains(Competitor) && skuReportSKU != OSESKU.getSKUOther() && skuReportSKU.isCompetitor())
                        || (relationships.contains(Other) && skuReportSKU == OSESKU.getSKUOther())) {
                    totalItems++;
                }
            }
        }
        // Example: 3 matching faces out of 12 counted faces gives 0.25. Zero matches give 0.
        // Matches with no counted total give Infinity.
        return skuItems == 0 ? 0 : ((float) skuItems) / totalItems;
    }

    /**
     * Returns true for the relationship sets that are accepted for the given kind of skuOrGroup.
     * The full set is accepted in every case.
     */
    private boolean isValidRelationshipCombination(OSESimpleExIDObject skuOrGroup, boolean competitor, boolean groupMode, EnumSet<ShelfShareRelationship> relationships) {
        if (relationships.containsAll(EnumSet.of(Own, Competitor, Other))) return true;
        // With no SKU or group, the accepted sets are Own+Competitor, or the side chosen by
        // competitor plus Other.
        if (skuOrGroup == null) {
            if (!relationships.contains(Other) && relationships.containsAll(EnumSet.of(Own, Competitor)))
                return true;
            if (!competitor) {
                if (!relationships.contains(Competitor) && relationships.containsAll(EnumSet.of(Own, Other)))
                    return true;
            } else {
                if (!relationships.contains(Own) && relationships.containsAll(EnumSet.of(Competitor, Other)))
                    return true;
            }
        } else if (skuOrGroup instanceof OSESKU) {
            if (!relationships.contains(Other) && relationships.containsAll(EnumSet.of(Own, Competitor)))
                return true;
            if (!((OSESKU) skuOrGroup).isCompetitor()) {
                if (relationships.contains(Own) && !relationships.containsAll(EnumSet.of(Competitor, Other)))
                    return true;
                if (!relationships.contains(Competitor) && relationships.containsAll(EnumSet.of(Own, Other)))
                    return true;
            } else {
                if (relationships.contains(Competitor) && !relationships.containsAll(EnumSet.of(Own, Other)))
                    return true;
                if (!relationships.contains(Own) && relationships.containsAll(EnumSet.of(Competitor, Other)))
                    return true;
            }
        } else if (skuOrGroup instanceof OSEGroup) {
            if (groupMode) {
                if (!relationships.contains(Other) && relationships.containsAll(EnumSet.of(Own, Competitor)))
                    return true;
                if (!competitor) {
                    if (!relationships.contains(Competitor) && relationships.containsAll(EnumSet.of(Own, Other)))
                        return true;
                } else {
                    if (!relationships.contains(Own) && relationships.containsAll(EnumSet.of(Competitor, Other)))
                        return true;
                }
            } else {
                if (relationships.containsAll(EnumSet.of(Own, Competitor, Other))) return true;
                if (!relationships.contains(Other) && relationships.containsAll(EnumSet.of(Own, Competitor)))
                    return true;
                if (!competitor) {
                    if (relationships.contains(Own) && !relationships.containsAll(EnumSet.of(Competitor, Other)))
                        return true;
                    if (!relationships.contains(Competitor) && relationships.containsAll(EnumSet.of(Own, Other)))
                        return true;
                } else {
                    if (relationships.contains(Competitor) && !relationships.containsAll(EnumSet.of(Own, Other)))
                        return true;
                    if (!relationships.contains(Own) && relationships.containsAll(EnumSet.of(Competitor, Other)))
                        return true;
                }
            }
        }
        return false;
    }
}
