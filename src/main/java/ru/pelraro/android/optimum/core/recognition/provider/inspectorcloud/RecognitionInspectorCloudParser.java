/*
 * Turns JSON responses from a recognition service into local data: report statuses and attributes
 * on documents, product values on merchandising documents, and realogram and planogram-compliance
 * rows in the database. processJson goes through a list of report JSON strings and records each
 * report's status on the recognition document. When a report is READY, it passes the report to one
 * of three handlers, chosen by document type. The other public methods store ids assigned by the
 * service on photo attachments, visits and child documents. The realogram and compliance handlers
 * find an attachment by the photo code that processPhotoJson stored. All three handlers replace an
 * unknown SKU with the product from the agent attribute ATTR_RECOGNITION_UNKNOWN_PRODUCT when that
 * is positive, and skip it otherwise.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import ru.pelraro.android.optimum.logic.recognition.DocumentSessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionAbstractParser;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.MerchFieldsAccess;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.logic.recognition.AttachmentAttributeCollection;
import ru.pelraro.android.optimum.logic.recognition.PlanogramComplianceItem;
import ru.pelraro.android.optimum.logic.recognition.RealogramItem;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Holds only static methods and one nested mapper, so callers never need an instance; the base
 * class supplies updateDoc, setDocAttributeValue, getIIDBySkuId and toReportMap.
 */
public class RecognitionInspectorCloudParser extends RecognitionAbstractParser {

    /**
     * Log tag for this parser; processMerchDoc logs its summary with the same literal string.
     */
    private static final String TAG = "Recognize";


    /**
     * Key names read from the service's JSON; the names must match the response fields exactly,
     * because getInt/getString throw JSONException on a missing key.
     */
    private static final String IMAGE = "image";
    private static final String SKU_ID = "sku_id";
    private static final String IMAGES = "images";
    private static final String ACTIONS = "actions";
    private static final String PLANOGRAM_ID = "planogram_id";
    private static final String PLANOGRAM_SKU_ID = "planogram_sku_id";
    private static final String COMPLIANCE = "compliance";
    private static final String SHELF_INDEX = "shelf_index";
    private static final String RACK_INDEX = "rack_index";
    private static final String POSITION = "position";
    private static final String PRODUCT_INDEX = "product_index";
    private static final String ACTION_TYPE = "action_type";
    private static final String TEXT = "text";
    private static final String X = "x";
    private static final String Y = "y";
    private static final String H = "h";
    private static final String W = "w";
    private static final String ID = "id";
    private static final String IMAGE_ID = "image_id";
    private static final String DUPLICATE = "duplicate";
    private static final String ERROR = "error";

    private static final String JSON = "json";
    private static final String ANNOTATIONS = "annotations";
    private static final String DATAFILE = "datafile";


    private static final String REPORTS = "reports";
    private static final String REPORT_TYPE = "report_type";

    /**
     * Report status strings; only ERROR and READY change a document in processJson, and NOT_READY
     * is written by processReportIdJson.
     */
    private static final String STATUS = "status";
    private static final String STATUS_READY = "READY";
    private static final String STATUS_ERROR = "ERROR";
    private static final String STATUS_NOT_READY = "NOT_READY";


    /**
     * Joined with an action type, as in "PlanogrammCompliance." + action_type, to form the exid of
     * that action's attribute value.
     */
    private static final String PLANOGRAM_COMPLIANCE_PREFIX = "PlanogrammCompliance";

    /**
     * Returns the status of the last report in the list, or null when the list is empty. A status
     * other than ERROR or READY leaves the document untouched. Any JSONException stops the loop,
     * and reports already handled stay saved.
     */
    public static String processJson(int docId, Recognition doc, Document recDoc, DocumentSessionID session,
                                     String type, List<String> reportsJson, boolean sendSingleDoc) throws JSONException {

        String docStatus = null;

        for (String reportJson : reportsJson) {
            JSONObject report = new JSONObject(reportJson);

            // getString throws when "status" is missing, so every report must carry a status.
            docStatus = report.getString(STATUS);

            // The error text goes both into the document comment and, through the status
            // attribute, onto the document, and both are saved in one update.
            if (STATUS_ERROR.equals(docStatus)) {
                String error = report.getString(ERROR);

                Logger.debug(TAG, "Report error: " + error);
                recDoc.setComment(error);

                // Repeats for every ERROR report, so with several reports the document shows the
                // last error seen.
                setDocAttributeValue(recDoc, Attributes.ID.ATTR_IC_REPORT_STATUS,
                        new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_ERROR, docStatus));
                updateDoc(recDoc, session, sendSingleDoc);
            } else if (STATUS_READY.equals(docStatus)) {
                setDocAttributeValue(recDoc, Attributes.ID.ATTR_IC_REPORT_STATUS,
                        new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_READY, docStatus));
                // The state and the READY status are set before the save, so both go out in one
                // update, even if the type handler below later throws.
                recDoc.setState(7);
                updateDoc(recDoc, session, sendSingleDoc);

                DocumentType docType = recDoc.type();

                // Realogram is checked before planogram, so a type that answers true to both is
                // handled as a realogram.
                if (docType.isRealogram()) {
                    processRealogram(docId, doc, recDoc, session, report, sendSingleDoc);
                } else if (docType.isPlanogram()) {
                    processPlanogramCompliance(docId, doc, recDoc, session, report, sendSingleDoc);
                } else {
                    processMerchDoc(docId, recDoc, session, type, report, sendSingleDoc);
                }
            }
        }

        return docStatus;
    }

    /**
     * Writes values recognized per SKU into a Merchandising document's items. Any other document
     * type is ignored without error. Each JSON entry is one product. Every key in the entry except
     * "id" is looked up as attribute exid type + "." + key. The matching item value is set, and
     * the document is saved only if at least one value was assigned.
     */
    private static void processMerchDoc(int docId, Document doc, DocumentSessionID session,
                                        String type, JSONObject report, boolean sendSingleDoc) throws JSONException {
        if (!(doc instanceof Merchandising)) {
            return;
        }
        Merchandising merchDoc = (Merchandising) doc;

        MerchendisingItemsCollection items = merchDoc.getItems();
        // Stays null for system types, which means no product-list restriction below.
        List<ProductTreeItem> products = null;

        // For other types, only products the document's own filters would show may receive values.
        if (!RecognitionHelper.isSystemType(doc.type())) {
            CompositeProductFilter filter = RecognitionHelper.getDocumentFilters(merchDoc);
            ProductTreeNode root = Products.getProductHierarchy().getRootElement();
            TreePath path = new TreePath<ProductTreeNode>(root, root);

            ProductList plist = new ProductList((ComplexDocument) doc, root, path, filter, null);
            products = plist.getProducts();
        }

        // Read once per call and reused for every product and attribute.
        MerchFieldsAccess merchFieldsAccess = merchDoc.getMerchFieldsAccess();
        // fallback product for SKUs that are not known locally
        int agentId = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_UNKNOWN_PRODUCT, 0);

        int changed = 0;
        int notFound = 0;
        int notEdit = 0;

        JSONArray jsonArray = report.getJSONArray(JSON);
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject json = jsonArray.getJSONObject(j);

            // getInt accepts a number or a numeric string, and the value is turned back into text
            // because getIIDBySkuId takes a String.
            String skuId = String.valueOf(json.getInt(SKU_ID));

            Integer ii = getIIDBySkuId(skuId);

            boolean newRecord = false;
            // Example: SKU 555 is unknown and the agent attribute is 42, so the values go to
            // product 42 and newRecord is set; if the attribute is 0, the entry is skipped and not
            // counted.
            if (ii == null) {
                if (agentId > 0) {
                    newRecord = true;
                    ii = Integer.valueOf(agentId);
                } else {
                    continue;
                }
            }
            ObjId iid = new ObjId(1, ii);
            boolean isProp = true;

            // Linear search of the filtered list; a product outside it is counted in notFound and
            // all of its keys are skipped.
            if (products != null) {
                isProp = false;
                for (ProductTreeItem item : products) {
                    if (item.objectId().equals(iid)) {
                        isProp = true;
                        break;
                    }
                }
            }

            if (!isProp) {
                ++notFound;
                continue;
            }

            // The sku_id key itself is also looked up as an attribute, like any other key except
            // "id".
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();

                if (ID.equals(key)) {
                    continue;
                }

                // getString turns numbers and arrays into text, and an array prints with brackets,
                // so "[3]" becomes "3" on the next step, while "[1,2]" becomes "1,2".
                String val = json.getString(key);

                if (val.startsWith("[") && val.endsWith("]")) {
                    val = val.substring(1, val.length() - 1);
                }

                PersistentFacade pf = PersistentFacade.getInstance();

                // A key whose exid has no attribute is skipped silently and counts in none of the
                // three counters.
                Integer id = pf.getSingle(Integer.class, RecognitionDbOperations.getAttrIdByExid(doc.getType(), type + "." + key));

                if (id != null) {
                    // Counted once per key, so a product with three read-only keys adds 3 to
                    // notEdit.
                    if (!merchFieldsAccess.canEditMerchField(iid, id)) {
                        ++notEdit;
                        continue;
                    }

                    Attribute attr = PersistentFacade.getInstance().get(Attribute.class, id);
                    AttributeValue av = null;
                    AttributeValue old = null;

                    // values for the fallback product are accumulated
                    if (newRecord) {
                        old = items.getFirstValue(attr.id(), iid);
                    }

                    switch (attr.getType()) {
                        // Parsed as a double, so "2.5" stays 2.5.
                        case 8:
                            double dValue = Double.parseDouble(val);
                            if (old != null) {
                                dValue += old.getDouble();
                            }
                            av = new AttributeValue(dValue);
                            break;
                        case 2:
                            // Truncated after a double parse, so "3.9" becomes 3 and "7" becomes
                            // 7.
                            int iValue = (int) Double.parseDouble(val);
                            if (old != null) {
                                iValue += old.getInteger();
                            }
                            av = new AttributeValue(iValue);
                            break;
                        case 3:
                            // Stored as true when the sum is not zero, e.g. "2" gives true, and
                            // "0" with an earlier true value gives 1, so true.
                            int bValue = (int) Double.parseDouble(val);
                            if (old != null) {
                                bValue += (old.getBoolean() ? 1 : 0);
                            }
                            av = new AttributeValue(!"0".equals(String.valueOf(bValue)));
                            break;
                        default:
                            // Any other attribute type keeps the raw text, with the brackets
                            // already removed.
                            av = new AttributeValue(val);
                            break;
                        case 1:
                            // The value itself is an exid, type + "." + key + "." + val. When no
                            // row matches, the mapper returns null and nothing is stored for this
                            // key.
                            AttributeValueBaseMapper ma = new AttributeValueBaseMapper
                                    (RecognitionDbOperations.getAttrValueByExid(type + "." + key + "." + val));

                            PersistentFacade.getInstance().execQuery(ma);
                            av = ma.getAttributeValue();
                            break;

                    }

                    // Only assigned values are counted, so the save below depends on at least one
                    // lookup succeeding.
                    if (av != null) {
                        ++changed;
                        items.setValue(new ObjAttributeKey(attr.id(), iid, true), av);
                    }
                }
            }
        }

        Logger.debug("Recognize", "Assigned %d values for child doc (%s). Not in product list: %d, not editable: %d",
                changed, doc.getId(), notFound, notEdit);

        // Skips the save when nothing was assigned, even if entries were counted as not found or
        // not editable.
        if (changed > 0) {
            updateDoc(doc, session, sendSingleDoc);
        }

    }

    /**
     * Builds one RealogramItem per annotation and inserts them all in a single transaction after
     * parsing. A JSONException from a missing x, y, h or w aborts the report before any row is
     * written. The document itself was already saved by processJson.
     */
    private static void processRealogram(int docId, Recognition doc, Document recDoc, DocumentSessionID session,
                                         JSONObject report, boolean sendSingleDoc) throws JSONException {
        ArrayList<RealogramItem> items = new ArrayList<>();

        JSONArray jsonArray = report.getJSONArray(JSON);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // This image id is compared with each attachment's photo code, which processPhotoJson
            // stored when the photo was uploaded.
            int id = jsonObject.getInt(IMAGE);

            // find the appropriate attachment
            DocumentAttachment attachment = null;
            for (DocumentAttachment a : doc.getAttachments()) {
                AttributeValue attrId = a.attributes().getFirstValue(Attributes.ID.ATTR_IC_PHOTO_CODE);
                if (attrId != null && attrId.getInteger() == id) {
                    attachment = a;
                    break;
                }
            }

            // Annotations of an image that matches no attachment are dropped.
            if (attachment == null) continue;

            JSONArray annotations = jsonObject.getJSONArray(ANNOTATIONS);
            for (int imgIdx = 0; imgIdx < annotations.length(); imgIdx++) {
                JSONObject json = annotations.getJSONObject(imgIdx);

                String skuId = String.valueOf(json.getInt(SKU_ID));
                Integer ii = getIIDBySkuId(skuId);
                if (ii == null) {
                    // Read again for each unknown SKU, with the same rule as processMerchDoc: a
                    // positive value replaces the SKU, and anything else skips the annotation.
                    int agentId = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_UNKNOWN_PRODUCT, 0);
                    if (agentId > 0) {
                        ii = Integer.valueOf(agentId);
                    } else {
                        continue;
                    }
                }

                int x = json.getInt(X);
                int y = json.getInt(Y);
                int h = json.getInt(H);
                int w = json.getInt(W);
                boolean duplicate = false;

                // Optional flag; when it is absent the item is not a duplicate.
                if (json.has(DUPLICATE)) {
                    duplicate = json.getBoolean(DUPLICATE);
                }

                items.add(new RealogramItem(docId, recDoc.getId(), docId, attachment.getGuid(),
                        x, y, h, w, ii, duplicate, 4, 0.0));
            }
        }

        // The transaction is opened only when there is something to insert.
        if (items.size() > 0) {
            PersistentFacade pf = PersistentFacade.getInstance();
            PersistentFacade.Transaction t = pf.beginTransaction();
            for (RealogramItem i : items) {
                t.add(i, recDoc.getId());
            }
            t.commit();
        }

    }

    /**
     * Reads one compliance object, not an array. It stores the planogram and the compliance value
     * on the document, then builds PlanogramComplianceItem rows from each image's actions and
     * inserts them in one transaction. Only shelf_index, rack_index, action_type and sku_id are
     * required in each action.
     */
    private static void processPlanogramCompliance(int docId, Recognition doc, Document recDoc, DocumentSessionID session,
                                                   JSONObject report, boolean sendSingleDoc) throws JSONException {
        ArrayList<PlanogramComplianceItem> items = new ArrayList<>();

        JSONObject compliance = report.getJSONObject(JSON);
        int planogramId = compliance.getInt(PLANOGRAM_ID);
        double complianceValue = compliance.getDouble(COMPLIANCE);

        AttributeValueBaseMapper ma = new AttributeValueBaseMapper
                (RecognitionDbOperations.getPlanogramAttrValueId(planogramId));

        // The planogram id is matched through its attribute value; when no row is found, the
        // planogram attribute is left as it was.
        PersistentFacade.getInstance().execQuery(ma);
        AttributeValue planogram = ma.getAttributeValue();

        if (planogram != null) {
            setDocAttributeValue(recDoc, Attributes.ID.ATTR_PLANOGRAM, planogram);
        }
        setDocAttributeValue(recDoc, Attributes.ID.ATTR_PLANOGRAM_COMPLIANCE, new AttributeValue(complianceValue));
        // Saved before the images are parsed, so the compliance value is kept even if an action
        // later fails to parse.
        updateDoc(recDoc, session, sendSingleDoc);

        JSONArray images = compliance.getJSONArray(IMAGES);

        // Caches each action type's attribute value id, misses included as -1, so each distinct
        // type is queried once per call.
        Map<String, Integer> actionTypeIds = new HashMap<>();

        for (int imgIdx = 0; imgIdx < images.length(); imgIdx++) {
            JSONObject image = images.getJSONObject(imgIdx);
            int id = image.getInt(IMAGE_ID);
            // find the appropriate attachment
            DocumentAttachment attachment = null;
            for (DocumentAttachment a : doc.getAttachments()) {
                AttributeValue attrId = a.attributes().getFirstValue(Attributes.ID.ATTR_IC_PHOTO_CODE);
                if (attrId != null && attrId.getInteger() == id) {
                    attachment = a;
                    break;
                }
            }

            if (attachment == null) continue;

            JSONArray actions = image.getJSONArray(ACTIONS);
            for (int actIdx = 0; actIdx < actions.length(); actIdx++) {
                JSONObject json = actions.getJSONObject(actIdx);

                String skuId = String.valueOf(json.getInt(SKU_ID));
                Integer ii = getIIDBySkuId(skuId);
                if (ii == null) {
                    int agentId = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_UNKNOWN_PRODUCT, 0);
                    if (agentId > 0) {
                        ii = Integer.valueOf(agentId);
                    } else {
                        continue;
                    }
                }

                int shelfIndex = json.getInt(SHELF_INDEX);
                int rackIndex = json.getInt(RACK_INDEX);
                int dbId = 0;
                // Optional; 0 when the action has no id.
                if (json.has(ID)) {
                    dbId = json.getInt(ID);
                }

                int x = 0;
                int y = 0;
                int h = 0;
                int w = 0;

                // Coordinates are optional here, unlike in realograms, and default to 0.
                if (json.has(X)) x = json.getInt(X);
                if (json.has(Y)) y = json.getInt(Y);
                if (json.has(H)) h = json.getInt(H);
                if (json.has(W)) w = json.getInt(W);

                int position = 0;
                // "position" wins when both keys are present; with neither, position is 0.
                if (json.has(POSITION)) {
                    position = json.getInt(POSITION);
                } else if (json.has(PRODUCT_INDEX)) {
                    position = json.getInt(PRODUCT_INDEX);
                }

                String actionType = json.getString(ACTION_TYPE);

                Integer actionId = actionTypeIds.get(actionType);
                if (actionId == null) {
                    actionId = PersistentFacade.getInstance().getSingle(Integer.class,
                            RecognitionDbOperations.getAttrValueIdByExid(PLANOGRAM_COMPLIANCE_PREFIX + "." + actionType));

                    // A type with no matching exid is stored as -1, so the item is still saved.
                    if (actionId == null) {
                        actionId = -1;
                    }
                    actionTypeIds.put(actionType, actionId);
                }

                // Stays -1 when planogram_sku_id is absent, or when it is unknown and no fallback
                // product is set; unlike sku_id, it never causes the action to be skipped.
                Integer planogramIi = -1;
                if (json.has(PLANOGRAM_SKU_ID)) {
                    String pSkuId = String.valueOf(json.getInt(PLANOGRAM_SKU_ID));
                    planogramIi = getIIDBySkuId(pSkuId);
                    if (planogramIi == null) {
                        int agentId = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_UNKNOWN_PRODUCT, 0);
                        if (agentId > 0) {
                            planogramIi = Integer.valueOf(agentId);
                        } else {
                            planogramIi = -1;
                        }
                    }
                }

                String text = "";
                if (json.has(TEXT)) {
                    text = json.getString(TEXT);
                }

                items.add(new PlanogramComplianceItem(
                        docId, recDoc.getId(),
                        docId, attachment.getGuid(),
                        dbId, x, y, h, w,
                        position, rackIndex, shelfIndex, ii, planogramIi,
                        actionId, text));
            }
        }

        if (items.size() > 0) {
            PersistentFacade pf = PersistentFacade.getInstance();
            PersistentFacade.Transaction t = pf.beginTransaction();
            for (PlanogramComplianceItem i : items) {
                t.add(i, recDoc.getId());
            }
            t.commit();
        }

    }


    /**
     * Stores the service's photo id and datafile on the attachment's attributes; the photo code is
     * what later reports are matched against. Returns true or throws JSONException, and the
     * attachment is not saved here.
     */
    public static boolean processPhotoJson(Recognition doc, DocumentAttachment attachment, String result) throws JSONException {

        JSONObject json = new JSONObject(result);

        int id = json.getInt(ID);
        String df = json.getString(DATAFILE);

        AttachmentAttributeCollection ac = attachment.attributes();
        ac.setValue(new AttributeKey(Attributes.ID.ATTR_IC_PHOTO_CODE), new AttributeValue(id));
        ac.setValue(new AttributeKey(Attributes.ID.ATTR_IC_PHOTO_URL), new AttributeValue(df));

        return true;
    }


    /**
     * Stores the returned numeric id as the visit's exid in text form and saves the visit through
     * Routes.
     */
    public static boolean processVisitJson(Visit visit, String result) throws JSONException {

        JSONObject json = new JSONObject(result);

        int exid = json.getInt(ID);

        visit.setExid(String.valueOf(exid));
        Routes.updateVisit(visit);

        return true;
    }

    /**
     * Builds the report map from the child list with toReportMap and delegates to the map
     * overload.
     */
    public static boolean processReportIdJson(Recognition doc, List<RecognitionChild> childs,
                                              String reportIdsJson, boolean sendSingleDoc) throws JSONException {
        return processReportIdJson(doc, toReportMap(childs), reportIdsJson, sendSingleDoc);
    }

    /**
     * The "reports" object maps report keys to report ids. Each key found in docMap marks that
     * child NOT_READY, stores its report id as object code and saves it. Keys without a child are
     * skipped. The parent's object code is set from "id" but not saved here.
     */
    public static boolean processReportIdJson(Recognition doc, HashMap<String, DocumentSessionData> docMap,
                                              String reportIdsJson, boolean sendSingleDoc) throws JSONException {

        JSONObject json = new JSONObject(reportIdsJson);
        int exId = json.getInt(ID);
        JSONObject obj = json.getJSONObject(REPORTS);

        Iterator<String> iRepId = obj.keys();

        while (iRepId.hasNext()) {
            String rep = iRepId.next();

            DocumentSessionData rec = docMap.get(rep);
            if (rec == null) continue;

            int repId = obj.getInt(rep);

            DocumentAttributes docAttrs = rec.getDocument().getAttributes();

            // The existing key is reused when present and removed first, so an earlier READY or
            // ERROR status is replaced, not kept next to the new one.
            AttributeKey key = docAttrs.findAttributeKey(Attributes.ID.ATTR_IC_REPORT_STATUS);
            if (key == null) {
                key = new AttributeKey(Attributes.ID.ATTR_IC_REPORT_STATUS);
            }
            docAttrs.remove(key);
            docAttrs.setValue(key, new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_NOT_READY, STATUS_NOT_READY));
            docAttrs.setValue(new AttributeKey(Attributes.ID.ATTR_IC_OBJECT_CODE), new AttributeValue(repId));

            updateDoc(rec.getDocument(), rec.getSessionId(), sendSingleDoc);
        }

        // Set after the loop, so a JSONException on any child leaves the parent's object code
        // unchanged.
        doc.getAttributes().setValue(new AttributeKey(Attributes.ID.ATTR_IC_OBJECT_CODE), new AttributeValue(exId));

        return true;
    }

    /**
     * Runs the given DbOperation and keeps one AttributeValue, built from column 0 as an int and
     * column 1 as a string.
     */
    public static class AttributeValueBaseMapper extends QueryMapper {

        private final DbOperation _dbo;
        /**
         * Null until a row is handled, so the getter returns null when the query finds nothing.
         */
        private AttributeValue _av;


        public AttributeValueBaseMapper(DbOperation dbo) {
            _dbo = dbo;
        }

        @Override
        protected DbOperation getQuery() {
            return _dbo;
        }

        /**
         * Each handled row overwrites the value, so after several rows the last one is kept.
         */
        @Override
        protected boolean handleRecord(Cursor c, final SQLiteDatabase db) {
            _av = new AttributeValue(c.getInt(0), c.getString(1));

            return true;
        }

        public AttributeValue getAttributeValue() {
            return _av;
        }
    }
}
