/*
 * Turns one recognition engine report (OSEReport) into stored results for the session documents
 * held in a map keyed by report kind. processReportsResults is the entry point. For each of the
 * five keys present, it runs the matching parser in a fixed order: realogram, facing count, price
 * tags, shelf share, then planogram compliance. Each parser first marks its document's report
 * status READY, sets state 7 and saves it. It then either writes item rows in one persistence
 * transaction, or writes per-SKU attribute values into the document's item collection and saves
 * again. External SKU ids are turned into internal ids by getIIDBySkuId, with an optional fallback
 * to the agent's unknown-product id.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet;

import ru.pelraro.android.optimum.logic.recognition.DocumentSessionData;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.syrodex.optimum.skynet.retail.model.in.OSESKU;
import com.syrodex.optimum.skynet.retail.model.out.OSEFaceReport;
import com.syrodex.optimum.skynet.retail.model.out.OSEPlanogramFace;
import com.syrodex.optimum.skynet.retail.model.out.OSEPlanogramReport;
import com.syrodex.optimum.skynet.retail.model.out.OSEPriceTag;
import com.syrodex.optimum.skynet.retail.model.out.OSEPriceTagReport;
import com.syrodex.optimum.skynet.retail.model.out.OSERealogramReport;
import com.syrodex.optimum.skynet.retail.model.out.OSEReport;
import com.syrodex.optimum.skynet.retail.model.out.OSESKUReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.logic.recognition.Recognition;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionAbstractParser;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.recognition.PlanogramComplianceItem;
import ru.pelraro.android.optimum.logic.recognition.RealogramItem;
import ru.pelraro.android.optimum.logic.recognition.RealogramPriceTagItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Parser for Skynet Recognition provider
 */
public class RecognitionSkynetParser extends RecognitionAbstractParser {

    // region CONSTANTS
    private static final String TAG = "RecognitionSkynetParser";

    /**
     * Map keys that select which parser processReportsResults runs; an absent key skips that step.
     */
    private static final String REALOGRAM = "REALOGRAM";
    private static final String SHARE_OF_SPACE = "SHARE_OF_SPACE";
    private static final String PLANOGRAM_COMPLIANCE = "PLANOGRAM_COMPLIANCE";
    private static final String FACING_COUNT = "FACING_COUNT";
    private static final String PRICE_TAGS = "PRICE_TAGS";
    // endregion

    // function isPlanogramChecked returns boolean
    public static boolean isPlanogramChecked(HashMap<String, DocumentSessionData> map) {
        // True only when a PLANOGRAM_COMPLIANCE entry maps to a non-null value, since get returns
        // null both for a missing key and for a null value.
        DocumentSessionData planog_compliance = map.get(PLANOGRAM_COMPLIANCE);
        return (planog_compliance != null);
    }

    /**
     * Builds the key-to-document map from the children with toReportMap, then applies the map
     * check.
     */
    public static boolean isPlanogramChecked(List<RecognitionChild> childs) {
        return isPlanogramChecked(toReportMap(childs));
    }

    /**
     * Uses the owner dist id of the recognition's id as the session id and copies both lists into
     * ArrayLists. A null planogram list is passed on as null, but realogram_photos must not be
     * null, because the ArrayList copy constructor throws NullPointerException on null.
     */
    public static void processReportsResults(
            Recognition recognition,
            List<RecognitionChild> childs,
            List<Integer> planogram_ressies,
            List<String> realogram_photos,
            OSEReport result,
            boolean canUpdateComponent,
            boolean powerLogger) {
        processReportsResults(recognition.getId().ownerDistId(), toReportMap(childs),
                planogram_ressies == null ? null : new ArrayList<Integer>(planogram_ressies),
                new ArrayList<String>(realogram_photos), result, canUpdateComponent, powerLogger);
    }

    // function processReportsResults returns void
    public static void processReportsResults(
            int session_id,
            HashMap<String, DocumentSessionData> mapDocuments,
            ArrayList<Integer> planogram_ressies,
            ArrayList<String> realogram_photos,
            OSEReport result,
            boolean canUpdateComponent,
            boolean powerLogger) {

        // Realogram and planogram compliance accept any Document. The facing count, price tag and
        // shelf share steps run only when the document is a Merchandising; any other type is
        // skipped without logging beyond the debug line.
        DocumentSessionData realogram = mapDocuments.get(REALOGRAM);
        logDebug(powerLogger, REALOGRAM + ": " + realogram);
        if (realogram != null) {
            parseRealogram(session_id, realogram.getDocument(), realogram.getSessionId(), realogram_photos, result, canUpdateComponent, powerLogger);
        }

        DocumentSessionData facingCount = mapDocuments.get(FACING_COUNT);
        logDebug(powerLogger, FACING_COUNT + ": " + facingCount);
        if (facingCount != null && facingCount.getDocument() instanceof Merchandising) {
            parseFacingCount(session_id, (Merchandising) facingCount.getDocument(), facingCount.getSessionId(), result, canUpdateComponent, powerLogger);
        }

        DocumentSessionData priceTags = mapDocuments.get(PRICE_TAGS);
        logDebug(powerLogger, PRICE_TAGS + ": " + priceTags);
        if (priceTags != null && priceTags.getDocument() instanceof Merchandising) {
            parsePriceTags(session_id, (Merchandising) priceTags.getDocument(), priceTags.getSessionId(), result, canUpdateComponent, powerLogger);
        }

        DocumentSessionData shareOfShelf = mapDocuments.get(SHARE_OF_SPACE);
        logDebug(powerLogger, SHARE_OF_SPACE + ": " + shareOfShelf);
        if (shareOfShelf != null && shareOfShelf.getDocument() instanceof Merchandising) {
            parseShelfShare(session_id, (Merchandising) shareOfShelf.getDocument(), shareOfShelf.getSessionId(), result, canUpdateComponent, powerLogger);
        }

        // planogram_ressies is passed on as the id list indexed in step with the planogram
        // reports, so its order must match result.getPlanogramReports().
        DocumentSessionData planog_compliance = mapDocuments.get(PLANOGRAM_COMPLIANCE);
        logDebug(powerLogger, PLANOGRAM_COMPLIANCE + " : " + planog_compliance);
        if (planog_compliance != null) {
            parsePlanogramCompliance(session_id, planog_compliance.getDocument(), planog_compliance.getSessionId(), planogram_ressies, realogram_photos, result, canUpdateComponent, powerLogger);
        }
    }

    // function parseRealogram returns void
    private static void parseRealogram(int session_id,
                                       Document doc,
                                       DocumentSessionID docSession,
                                       ArrayList<String> realogram_photos,
                                       OSEReport result,
                                       boolean canUpdateComponent,
                                       boolean powerLogger) {
        // Report i is paired with realogram_photos.get(i), so the photo list must be at least as
        // long as the report list and in the same order, or get throws.
        logDebug(powerLogger, "parseRealogram: STARTED");

        ArrayList<RealogramItem> items = new ArrayList<>();
        ArrayList<RealogramPriceTagItem> price_tags = new ArrayList<>();

        // Status and state are saved before any face is read, so the document is marked ready even
        // when the report holds no faces.
        RecognitionSkynetParser.setDocAttributeValue(doc, Attributes.ID.ATTR_IC_REPORT_STATUS,
                new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_READY, "READY"));
        doc.setState(7);
        updateDoc(doc, docSession, canUpdateComponent);

        // Fallback id for faces whose SKU has no internal mapping; 0 when the agent attribute is
        // absent, which the skuId > 0 test below turns into -1.
        int agent_skuDef = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_UNKNOWN_PRODUCT, 0);

        List<OSERealogramReport> reports = result.getRealogramReports();
        for (int i = 0; i < reports.size(); i++) {
            OSERealogramReport report = reports.get(i);
            List<OSEFaceReport> fdfs = report.getFaces();
            List<OSEPriceTagReport> prts = report.getPriceTags();

            for (int j = 0; j < fdfs.size(); j++) {
                OSEFaceReport fd = fdfs.get(j);
                // Example: an unmapped SKU with agent default 57 is stored as 57; with default 0
                // it is stored as -1. A mapped id of 15 is kept as 15.
                Integer skuId = getIIDBySkuId(fd.getSKU().getExID());
                if (skuId == null) {
                    skuId = agent_skuDef;
                }
                // The float box values are truncated by the int casts, for example an x of 12.9
                // becomes 12.
                items.add(new RealogramItem(
                        session_id, doc.getId(), session_id,
                        realogram_photos.get(i),
                        (int) fd.getX(), (int) fd.getY(), (int) fd.getHeight(), (int) fd.getWidth(),
                        (skuId > 0 ? skuId : -1),
                        fd.isDuplicate(), 4, fd.getConfidence()));
            }

            for (int k = 0; k < prts.size(); k++) {
                OSEPriceTagReport prt = prts.get(k);
                // The linked face position is copied when the tag has a face, and is 0,0
                // otherwise.
                price_tags.add(new RealogramPriceTagItem(
                        session_id, doc.getId(), session_id,
                        realogram_photos.get(i),
                        (int) prt.getX(), (int) prt.getY(), (int) prt.getHeight(), (int) prt.getWidth(),
                        prt.getPrice(),
                        (prt.getFace() != null ? (int) prt.getFace().getX() : 0),
                        (prt.getFace() != null ? (int) prt.getFace().getY() : 0),
                        4, prt.getConfidence()));
            }
        }

        // The transaction is opened only when at least one face row exists, and price tag rows are
        // written only inside it. A report with price tags but no faces therefore writes nothing.
        if (items.size() > 0) {
            PersistentFacade.Transaction trn = PersistentFacade.getInstance().beginTransaction();
            for (RealogramItem fsItem : items) {
                trn.add(fsItem, doc.getId());
            }
            for (RealogramPriceTagItem fsItem : price_tags) {
                trn.add(fsItem, doc.getId());
            }
            trn.commit();
        }


        logDebug(powerLogger, "parseRealogram: ENDED. Count: " + items.size());
    }

    // function parsePlanogramCompliance returns void
    private static void parsePlanogramCompliance(int session_id,
                                                 Document doc,
                                                 DocumentSessionID docSession,
                                                 ArrayList<Integer> shelfs_id,
                                                 ArrayList<String> realogram_photos,
                                                 OSEReport result,
                                                 boolean canUpdateComponent,
                                                 boolean powerLogger) {
        // Picks the planogram report with the highest compliance and stores one row per planogram
        // face, classified as delete, add, replace or match.
        logDebug(powerLogger, "parsePlanogramCompliance: STARTED");
        ArrayList<PlanogramComplianceItem> items = new ArrayList<>();

        RecognitionSkynetParser.setDocAttributeValue(doc, Attributes.ID.ATTR_IC_REPORT_STATUS,
                new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_READY, "READY"));
        doc.setState(7);
        updateDoc(doc, docSession, canUpdateComponent);

        int agent_skuDef = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_UNKNOWN_PRODUCT, 0);

        // -1 means none chosen yet. The strict < keeps the earliest of equal scores: compliances
        // 0.6, 0.8, 0.8 select index 1.
        int maxIdx = -1;
        List<OSEPlanogramReport> reports = result.getPlanogramReports();
        // pick the planogram with the best compliance
        for (int i = 0; i < reports.size(); i++) {
            OSEPlanogramReport page = reports.get(i);

            if (maxIdx < 0 || reports.get(maxIdx).getCompliance() < page.getCompliance()) {
                maxIdx = i;
            }

        }
        // With no planogram reports, only the READY status and state are saved and no rows are
        // written.
        if (maxIdx >= 0) {
            OSEPlanogramReport page = reports.get(maxIdx);
            logDebug(powerLogger, "planograms.getPlanogramCompliance(): " + page.getCompliance());

            // The chosen report's index also selects the planogram id, so shelfs_id must hold an
            // entry at maxIdx.
            int id = shelfs_id.get(maxIdx);
            setDocAttributeValue(doc, Attributes.ID.ATTR_PLANOGRAM, new AttributeValue(id, ""));
            // Compliance is stored scaled by 100, so 0.85 becomes about 85.0.
            setDocAttributeValue(doc, Attributes.ID.ATTR_PLANOGRAM_COMPLIANCE, new AttributeValue(page.getCompliance() * 100.));
            // Second save of the document, now carrying the planogram id and the compliance value.
            updateDoc(doc, docSession, canUpdateComponent);

            List<OSEPlanogramFace> pfdfs = page.getFaces();
            logDebug(powerLogger, "Planogram faces: " + (pfdfs != null ? pfdfs.size() : "null"));
            // The order of the checks decides the action. No planned SKU means delete, a virtual
            // face means add, a planned SKU different from the detected one means replace, and
            // anything else is a match.
            if (pfdfs != null) for (int j = 0; j < pfdfs.size(); j++) {
                OSEPlanogramFace pfd = pfdfs.get(j);
                // Remove product
                if (pfd.getSKU() == null) {
                    // For a delete, the id comes from the detected face's SKU, because there is no
                    // planned SKU.
                    OSEFaceReport fd = pfd.getFace();
                    int skuId = getProductId(fd.getSKU().getExID(), agent_skuDef);

                    // getProductId returns either a positive id or -1, so this test only drops
                    // unresolved products.
                    if (skuId >= 0) {
                        items.add(new PlanogramComplianceItem(
                                session_id, doc.getId(), session_id, realogram_photos.get(fd.getImageIndex()),
                                0,
                                (int) fd.getX(), (int) fd.getY(), (int) fd.getHeight(), (int) fd.getWidth(),
                                fd.getShelfXIndex(), fd.getShelfYIndex(), fd.getShelfIndex(),
                                skuId, -1, Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_DELETE, ""));
                    }
                    logDebug(powerLogger, "Action - remove " + skuId);
                }
                // Add product
                else if (pfd.isVirtual()) {
                    // An added product takes its id from the planned SKU but its position and
                    // photo from the face object, so a virtual planogram face must still carry a
                    // face.
                    OSEFaceReport fd = pfd.getFace();
                    int skuId = getProductId(pfd.getSKU().getExID(), agent_skuDef);

                    if (skuId >= 0) {
                        items.add(new PlanogramComplianceItem(
                                session_id, doc.getId(), session_id, realogram_photos.get(fd.getImageIndex()),
                                0,
                                (int) fd.getX(), (int) fd.getY(), (int) fd.getHeight(), (int) fd.getWidth(),
                                fd.getShelfXIndex(), fd.getShelfYIndex(), fd.getShelfIndex(),
                                skuId, -1, Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_ADD, ""));
                    }
                    logDebug(powerLogger, "Action - add " + skuId);
                }
                // Replace product
                else if (pfd.getSKU() != pfd.getFace().getSKU()) {
                    // The row keeps both the detected id and the planned id. It is written
                    // whenever the planned id resolves, even if the detected id is -1.
                    OSEFaceReport fd = pfd.getFace();
                    int skuId = getProductId(fd.getSKU().getExID(), agent_skuDef);
                    int skuPlan = getProductId(pfd.getSKU().getExID(), agent_skuDef);

                    if (skuPlan >= 0) {
                        items.add(new PlanogramComplianceItem(
                                session_id, doc.getId(), session_id, realogram_photos.get(fd.getImageIndex()),
                                0,
                                (int) fd.getX(), (int) fd.getY(), (int) fd.getHeight(), (int) fd.getWidth(),
                                fd.getShelfXIndex(), fd.getShelfYIndex(), fd.getShelfIndex(),
                                skuId, skuPlan, Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_REPLACE, ""));
                    }
                    // %s prints the SKU object itself, not its resolved id.
                    logDebug(powerLogger, String.format("Action - replace %s with %d", fd.getSKU(), skuPlan));
                }
                // Product is on right position
                else {
                    OSEFaceReport fd = pfd.getFace();
                    // For a match, the detected and planned SKUs are the same, so the detected
                    // face's SKU gives the id.
                    int skuId = getProductId(fd.getSKU().getExID(), agent_skuDef);

                    if (skuId >= 0) {
                        items.add(new PlanogramComplianceItem(
                                session_id, doc.getId(), session_id, realogram_photos.get(fd.getImageIndex()),
                                0,
                                (int) fd.getX(), (int) fd.getY(), (int) fd.getHeight(), (int) fd.getWidth(),
                                fd.getShelfXIndex(), fd.getShelfYIndex(), fd.getShelfIndex(),
                                skuId, -1, Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_MATCH, ""));
                    }

                    logDebug(powerLogger, String.format("Action - match: %d is on the right place", skuId));
                }
            }
        }

        // All compliance rows are written in one transaction, and only when there is at least one.
        if (items.size() > 0) {
            PersistentFacade.Transaction trn = PersistentFacade.getInstance().beginTransaction();
            for (PlanogramComplianceItem fsItem : items) {
                trn.add(fsItem, doc.getId());
            }
            trn.commit();
        }

        logDebug(powerLogger, "parsePlanogramCompliance: ENDED. Count: " + items.size());
    }

    // function getProductId returns int
    private static int getProductId(String exId, Integer skuDef) {
        // Resolves an external SKU id to an internal one, falling back to skuDef when there is no
        // mapping. Any result that is not positive becomes -1. Examples: unmapped with skuDef 0
        // gives -1; mapped to 15 gives 15; mapped to 0 gives -1.
        Integer skuId = getIIDBySkuId(exId);
        if (skuId == null) {
            skuId = skuDef;
        }
        return (skuId > 0 ? skuId : -1);
    }

    // function parseFacingCount returns void
    private static void parseFacingCount(int session_id,
                                         Merchandising merchandising,
                                         DocumentSessionID docSession,
                                         OSEReport result,
                                         boolean canUpdateComponent,
                                         boolean powerLogger) {

        logDebug(powerLogger, "parseFacingCount: STARTED");
        // Counts faces per internal SKU id; SparseIntArray keeps its keys sorted in ascending
        // order.
        SparseIntArray facingsPerSKU = new SparseIntArray();

        RecognitionSkynetParser.setDocAttributeValue(merchandising, Attributes.ID.ATTR_IC_REPORT_STATUS,
                new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_READY, "READY"));
        merchandising.setState(7);
        updateDoc(merchandising, docSession, canUpdateComponent);

        // Unmapped SKUs fall back to this id, so their faces are counted together under it.
        int agent_skuDef = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_UNKNOWN_PRODUCT, 0);

        List<OSESKUReport> reports = result.getSKUReports();
        for (OSESKUReport page : reports) {
            int skuId = getProductId(page.getSKU().getExID(), agent_skuDef);
            // -1 means the SKU has no mapping and the agent default does not resolve either.
            if (skuId == -1) {
                continue;
            }

            int newFacesCount;
            // Faces are summed only for the default id. For any other id, a later report for the
            // same id overwrites the earlier count. Example: two unmapped reports with 3 and 2
            // faces and default 57 give 57→5. A mapped SKU whose id equals the default is summed
            // too.
            if (skuId == agent_skuDef) { // sum faces of the default SKU
                newFacesCount = (facingsPerSKU.get(skuId, 0) + page.getFaces().size());
            } else {
                newFacesCount = page.getFaces().size();
            }
            facingsPerSKU.put(skuId, newFacesCount);
        }

        MerchendisingItemsCollection items = merchandising.getItems();
        // get on the key just read always finds it, so facingsCount is the stored count.
        for (int i = 0; i < facingsPerSKU.size(); i++) {
            int skuId = facingsPerSKU.keyAt(i);
            int facingsCount = facingsPerSKU.get(skuId);

            ObjId id = new ObjId(1, skuId);
            // The value is written on the item for this SKU under the face count attribute; the
            // same key is used for every SKU.
            ObjAttributeKey key = new ObjAttributeKey(Attributes.ID.ATTR_RECOGNITION_FACE_COUNT, id, true);
            items.setValue(key, new AttributeValue(facingsCount));
        }

        // Second save, carrying the face counts.
        updateDoc(merchandising, docSession, canUpdateComponent);

        logDebug(powerLogger, "parseFacingCount: ENDED. Count: " + facingsPerSKU.size());
    }

    // function parsePriceTags returns void
    private static void parsePriceTags(int session_id,
                                       Merchandising merchandising,
                                       DocumentSessionID docSession,
                                       OSEReport result,
                                       boolean canUpdateComponent,
                                       boolean powerLogger) {
        logDebug(powerLogger, "parsePriceTags: STARTED");
        // Last reported price per internal SKU id.
        SparseArray<Float> priceTags = new SparseArray<Float>();

        RecognitionSkynetParser.setDocAttributeValue(merchandising, Attributes.ID.ATTR_IC_REPORT_STATUS,
                new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_READY, "READY"));
        merchandising.setState(7);
        updateDoc(merchandising, docSession, canUpdateComponent);

        List<OSESKUReport> reports = result.getSKUReports();
        for (OSESKUReport page : reports) {
            // Passing -1 as the fallback means unmapped SKUs are skipped here, unlike in the
            // facing count step.
            int skuId = getProductId(page.getSKU().getExID(), -1);
            if (skuId == -1) {
                continue;
            }

            // A SKU report without a price tag leaves no price for that SKU.
            OSEPriceTag prt = page.getPriceTag();
            if (prt == null) {
                continue;
            }

            // When two reports resolve to the same id, the later price overwrites the earlier one.
            priceTags.put(skuId, prt.getPrice());
        }

        MerchendisingItemsCollection items = merchandising.getItems();
        for (int i = 0; i < priceTags.size(); i++) {
            int skuId = priceTags.keyAt(i);
            // The 0f default is unreachable, since the key comes from keyAt.
            float price = priceTags.get(skuId, 0f);

            ObjId id = new ObjId(1, skuId);
            ObjAttributeKey key = new ObjAttributeKey(Attributes.ID.ATTR_RECOGNITION_PRICE, id, true);

            items.setValue(key, new AttributeValue(price));
        }

        // Saved even when no price was found, after the first save above.
        updateDoc(merchandising, docSession, canUpdateComponent);

        logDebug(powerLogger, "parsePriceTags: ENDED. Count: " + priceTags.size());
    }

    // function parseShelfShare returns void
    private static void parseShelfShare(int session_id,
                                        Merchandising merchandising,
                                        DocumentSessionID docSession,
                                        OSEReport result,
                                        boolean canUpdateComponent,
                                        boolean powerLogger) {
        // Stores the count-based shelf share of each mapped SKU on its item.
        logDebug(powerLogger, "parseShelfShare: STARTED");

        RecognitionSkynetParser.setDocAttributeValue(merchandising, Attributes.ID.ATTR_IC_REPORT_STATUS,
                new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_READY, "READY"));
        merchandising.setState(7);
        updateDoc(merchandising, docSession, canUpdateComponent);

        MerchendisingItemsCollection items = merchandising.getItems();
        int count = 0;

        List<OSESKUReport> reports = result.getSKUReports();
        for (int i = 0; i < reports.size(); i++) {
            OSESKU page = reports.get(i).getSKU();
            Integer skuId;
            // An external id of "0" is treated as no SKU. Unmapped ids also give null, and this
            // step has no fallback to the agent default.
            if ("0".equals(page.getExID())) {
                skuId = null;
            }
            else {
                skuId = getIIDBySkuId(page.getExID());
            }

            if (skuId != null) {
                // The share is computed by the engine report for this SKU in Count mode; the flags
                // and nulls are passed to the library as they stand.
                double share = result.getShelfShare(page, true, false, null, OSEReport.ShelfShareMode.Count, null);

                ObjId id = new ObjId(1, skuId);
                ObjAttributeKey key = new ObjAttributeKey(Attributes.ID.ATTR_RECOGNITION_SHELFSHARE_COUNT, id, true);

                items.setValue(key, new AttributeValue(share));
                count++;
            }
        }
        // The second save happens only when at least one share value was written.
        if (count > 0) {
            updateDoc(merchandising, docSession, canUpdateComponent);
        }
        logDebug(powerLogger, "parseShelfShare: ENDED. Count: " + count);
    }

    /**
     * The message string is still built by every caller; only the Logger call depends on the flag.
     */
    private static void logDebug(boolean powerLogger, String message) {
        if (powerLogger)
            Logger.debug(TAG, message);
    }
}
