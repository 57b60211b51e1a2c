/*
 * Holds the data behind the realogram/planogram page viewer. `init` loads the current `Realogram`
 * from the content manager, then queries the image guids (one per page) and, for realograms, the
 * parent recognition document and the edit-permission flag. The fragment then reads the pages
 * through `getImageGuids` and checks for unfinished pages with `findEmptyProductPage`. `saveData`
 * writes every edited product box and price tag as a correction item and clears the document's
 * edit points. `init` must run before any other method, since each one reads `_doc` or
 * `imageGuids`.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import ru.pelraro.android.optimum.core.data.DocumentContentManager;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.Realogram;
import ru.pelraro.android.optimum.logic.recognition.RealogramCorrectionItem;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagCorrectionItem;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RealogramViewData extends InitableImpl {

    private Realogram _doc;
    /**
     * Starts as true and is replaced from the document type in `init`. It selects realogram rather
     * than planogram items in the guid query, and only realograms resolve a parent recognition
     * document and an edit flag.
     */
    private boolean isRealogram = true;

    /**
     * Set only for realograms. It is the parent recognition document, and it may be null, in which
     * case case 2 below keeps the edit button hidden.
     */
    private Document.ID _recognitionId;
    /**
     * Ordered image guids, one per pager page. The index of a guid here is the page index that
     * `findEmptyProductPage` returns.
     */
    private ArrayList<String> imageGuids;
    /**
     * Whether the edit menu item is offered. It is decided by the agent attribute in `init`.
     */
    private boolean _editVisible = false;

    private DocumentContentManager _contentManager;

    public RealogramViewData(Context context) {
        _contentManager = new DocumentContentManager(context);
    }

    @Override
    public void init(Bundle args) {
        // Reset before the null check, so a missing document leaves an empty list. The guid loops
        // in `saveData`, `isEdited` and `findEmptyProductPage` then do nothing and never touch the
        // null `_doc`.
        imageGuids = new ArrayList<String>();
        _doc = (Realogram) _contentManager.getDocument();
        if (_doc == null) {
            return;
        }
        isRealogram = _doc.type().isRealogram();
        // The same script-support flag is passed to each database lookup below, so they all read
        // from the same source.
        boolean script = _contentManager.getEditingManager().isScriptSupported();
        imageGuids = PersistentFacade.getInstance().getCollection(String.class,
                RecognitionDbOperations.getRealogramOrPlanogramItems(_doc.getId(), isRealogram,
                        script)
        );
        if (isRealogram) {
            _recognitionId = RecognitionCoreHelper.getParentRecognitionDocId(
                    _doc.getId(), script);
            // agent attribute deciding whether the realogram may be edited
            switch (Persons.getAgentAttributeInteger(Attributes.ID.ATTR_REALOGRAM_EDIT)) {
                case 0:
                    _editVisible = false;
                    break;
                case 1:
                    _editVisible = true;
                    break;
                // Mode 2 allows editing only when a parent recognition document exists and it has
                // no read-only followers of the correction document types. Attribute values other
                // than 0, 1 and 2 leave the flag at its current value, which is false on the first
                // `init`.
                case 2:
                    _editVisible = _recognitionId != null
                            && !RecognitionHelper.hasReadOnlyFollowersCount(_recognitionId,
                                    RecognitionCoreHelper.getCorrectionDocTypes(), script);
                    break;
            }
        }
    }

    protected Realogram getDocument() {
        return _doc;
    }

    public boolean isRealogram() {
        return isRealogram;
    }

    public ArrayList<String> getImageGuids() {
        return imageGuids;
    }

    /**
     * Persists the user's corrections: for each page guid, one correction item per edited product
     * box and per edited price tag. Unedited points are skipped.
     */
    public void saveData() {
        // The agent owner's distributor id is read once and stamped on every correction item saved
        // below.
        int distrId = Persons.getAgentOwnerDistId();
        for (String guid : imageGuids) {
            ArrayList<RealogramPoint> positions = _doc.getEditPoints(guid);
            RealogramCorrectionItem realogramCorrectionItem;
            if (positions != null) {
                for (RealogramPoint point : positions) {
                    if (point.isEdited()) {
                        // The automatic (recognized) position, size and id come first, then the
                        // manual values from the point's current coordinates (cast from floating
                        // point to int), then the constant 4, the correction id and the active
                        // flag.
                        realogramCorrectionItem = new RealogramCorrectionItem(distrId, guid, point.getAutoX(), point.getAutoY(),
                                point.getAutoH(), point.getAutoW(), point.getAutoID(), (int) point.x, (int) point.y,
                                point.height, point.width, point.getManualID(),
                                4, point.getCorId(),
                                point.getActiveFlag());
                        PersistentFacade.getInstance().put(realogramCorrectionItem, null);
                    }
                }
            }
            HashMap<Point, RealogramPriceTagPoint> priceTagPoints = _doc.getEditPricePoints(guid);
            RealogramPriceTagCorrectionItem priceTagCorrectionItem;
            if (priceTagPoints != null) {
                Collection<RealogramPriceTagPoint> items = priceTagPoints.values();
                // The map values are copied into a list before iterating, so the loop walks a
                // fixed snapshot.
                ArrayList<RealogramPriceTagPoint> toSave = new ArrayList<>(items);
                for (RealogramPriceTagPoint item : toSave) {
                    if (item.isEdited()) {
                        priceTagCorrectionItem = new RealogramPriceTagCorrectionItem(
                                distrId,
                                guid,
                                item.getAutoX(),
                                item.getAutoY(),
                                item.getAutoH(),
                                item.getAutoW(),
                                item.getAutoPrice(),
                                item.getAutoFacePosX(),
                                item.getAutoFacePosY(),
                                item.getCorId(),
                                (int) item.x,
                                (int) item.y,
                                item.height,
                                item.width,
                                item.getManualPrice(),
                                item.getManualFacePosX(),
                                item.getManualFacePosY(),
                                item.getActiveFlag(),
                                4
                        );
                        PersistentFacade.getInstance().put(priceTagCorrectionItem, null);
                    }
                }
            }
        }
        // Runs once after all guids are processed. A later `isEdited` finds nothing edited, and a
        // repeated `saveData` stores nothing twice.
        _doc.clearEditPoints();
    }

    /**
     * Returns true at the first edited product point or edited price tag on any page. If the loop
     * finishes without one, the document's edit points are cleared before returning false.
     */
    public boolean isEdited() {
        for (String guid : imageGuids) {
            ArrayList<RealogramPoint> positions = _doc.getEditPoints(guid);
            // A guid without product edit points still has its price tags checked below.
            if (positions != null) {
                for (RealogramPoint point : positions) {
                    if (point.isEdited()) {
                        return true;
                    }
                }
            }
            {
                // As in saveData, a guid without a price-tag map has no price tags to check.
                HashMap<Point, RealogramPriceTagPoint> priceTagsMap = _doc.getEditPricePoints(guid);
                if (priceTagsMap == null) {
                    continue;
                }
                ArrayList<RealogramPriceTagPoint> priceTags = new ArrayList<>(priceTagsMap.values());
                for (RealogramPriceTagPoint item : priceTags) {
                    if (item.isEdited()) {
                        return true;
                    }
                }
            }
        }
        _doc.clearEditPoints();
        return false;
    }


    /**
     * Returns the index of the first page whose selected point has neither a manual nor an
     * automatic product id, or -1 if there is none. Example: for guids a, b, c where b's selected
     * point has both ids at 0, the result is 1. Pages with no selected point are never reported.
     */
    public int findEmptyProductPage() {
        RealogramPoint point;
        int i = 0;
        for (; i < imageGuids.size(); i++) {
            String guid = imageGuids.get(i);
            point = _doc.getSelectedPoint(guid);
            if (point != null && point != null && point.getManualID() == 0 &&
                    point.getAutoID() == 0) {
                return i;
            }
        }
        return -1;
    }

    public Document.ID getParentRecognitionDocId() {
        return _recognitionId;
    }

    public boolean isShowEditButton() {
        return _editVisible;
    }

    /**
     * Planogram action filter: EMPTY keeps the "empty place" boxes (action 16000010), REPLACE the
     * "replace" ones (actions 16000011, 16000012).
     */
    public enum PlanogramFilter {
        EMPTY, REPLACE;

        /**
         * True means the point is left out. EMPTY keeps only points with the add action type, and
         * REPLACE keeps points with the replace or delete action type. The default branch returns
         * false, but neither constant reaches it.
         */
        public boolean isSkip(RealogramPoint point) {
            switch (this) {
                case EMPTY:
                    return point.getActionType() != Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_ADD;
                case REPLACE:
                    return point.getActionType() != Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_REPLACE && point.getActionType() != Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_DELETE;
                default:
                    return false;
            }
        }
    }
}
