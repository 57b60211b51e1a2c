/*
 * Loads and holds the data a realogram photo screen draws and edits. init resolves the photo file
 * for the image guid and takes the current Realogram document from the session. It then fills
 * either read-only planogram compliance pins with text details (show_details) or recognized
 * product pins and price tags, and with extra_editing it merges automatic results with stored
 * corrections into editable collections. Those editable collections and the selection are stored
 * in the Realogram document under the guid, so a later init for the same image picks them up
 * again. Move and resize calls act on whichever pin or price tag is currently selected.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseIntArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistory;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.recognition.PlanogramComplianceItem;
import ru.pelraro.android.optimum.logic.recognition.Realogram;
import ru.pelraro.android.optimum.logic.recognition.RealogramCorrectionItem;
import ru.pelraro.android.optimum.logic.recognition.RealogramItem;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.RealogramPriceTagItem;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagCorrectionItem;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RealogramPageData extends InitableImpl
{
	/**
	 * Lower bound applied to width and height after a resize; a drag that would shrink a side
	 * below 50 leaves it at 50.
	 */
	private static final int MIN_SIZE = 50;
    private String _photoPath;
	private Realogram _doc;
    private RecognitionHistory _history;

	/**
	 * Pins drawn over the photo: compliance points in details mode, recognized product items in
	 * editing mode.
	 */
	private ArrayList<RealogramPoint> pins;
    private List<String> _details;
	/**
	 * Shared with the Realogram document through setEditPoints, so additions made through addPin
	 * are visible to any later page built for the same guid. Only assigned in the editing branch
	 * of init.
	 */
	private ArrayList<RealogramPoint> pinsForEditing;

    private String _headerText;

    private String guid;
    private Document.ID docId;
    private int _minWidth;
    private boolean _useCustomColors = true;
    private RealogramPoint _selectedPin = null;
    private RealogramPriceTagPoint _selectedPriceTag = null;

    /**
     * Recognized price tags keyed by the face position they point to, or by the negated tag
     * position when the face position is (0, 0).
     */
    private HashMap<Point, RealogramPriceTagPoint> priceTagPoints;
    /**
     * Editable price tags keyed by manual face position; like pinsForEditing, this map is the one
     * stored in the document for the guid.
     */
    private HashMap<Point, RealogramPriceTagPoint> priceTagPointsForEditing;

    /**
     * Correction id counters start at 1 and are replaced by the value from RecognitionHelper when
     * extra editing loads corrections; callers step them with the increase and decrease methods,
     * which have no bounds.
     */
    private int maxCorId = 1;
    private int maxPriceTagCorId = 1;
    /**
     * Plain UI state flags that this class only stores and returns.
     */
    private boolean isSelectedPriceTag = false;
    private boolean isCreatePriceTag = false;

    @Override
    public void init(Bundle parameters)
    {
        // With no guid the photo path stays null, and the later queries still receive null as the
        // guid.
        guid = parameters.getString("image_guid", null);
        if (guid != null)
        {
            // The stored file name is turned into a full path, and the path is cleared again when
            // the file is not on disk, so getPhotoPath returns null for a missing image.
            _photoPath = PersistentFacade.getInstance().getSingle(
                    String.class,
                    RecognitionDbOperations.getFileNameByGuid(guid));
            if (_photoPath != null)
            {
                _photoPath = PathManager.getFullPath(_photoPath);
                File fileImage = new File(_photoPath);
                if (!fileImage.exists())
                {
                    _photoPath = null;
                }
            }
        }


        // The session's current document must be a Realogram; any other document type fails this
        // cast.
        _doc = (Realogram) Services.getSessionManager().getSession().getCurrentDocument();
        docId = _doc.getId();

        pins = new ArrayList<RealogramPoint>();

        boolean showDetails = parameters.getBoolean("show_details", false);
        boolean extraEditing = parameters.getBoolean("extra_editing", false);

        _details = new ArrayList<String>();

        // Details mode builds only pins, _details and _headerText; the editing collections stay
        // null.
        if (showDetails) {
            ArrayList<PlanogramComplianceItem> planItems = RecognitionHelper
                    .getPlanogramItems(Persons.getAgentOwnerDistId(), docId,
                            Persons.getAgentOwnerDistId(), guid);

            for( PlanogramComplianceItem item : planItems ) {
                int posX = item.getPosX();
                int posY = item.getPosY();
                String text = item.getComment();

                // When an item has no stored comment, ActionsMapper builds one from the photo
                // action records for the item.
                if( text.length() == 0 ) {
                    ActionsMapper mapper = new ActionsMapper(item);
                    PersistentFacade.getInstance().execQuery(mapper);

                    text = mapper.getComment();
                }

                // Items with neither coordinate positive become text lines instead of pins, and
                // empty texts are dropped; an item at (0, 12) still becomes a pin.
                if( posX <= 0 && posY <= 0) {
                    if( text.length() > 0)
                        _details.add( text );

                    continue;
                }

                // Width is passed for both size arguments, so compliance pins are square.
                RealogramPoint point = new RealogramPoint(posX, posY,
                        item.getWidth(), item.getWidth());
                point.setText( text );

                // Matching items are drawn green; every other action type keeps the default color
                // of RealogramPoint.
                if (item.getActionType() == Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_MATCH) {
                    point.setColor(Color.GREEN);
                }

                pins.add(point);
                // An empty map is made for each positioned item, so priceTagPoints stays null in
                // details mode when no item has a position.
                priceTagPoints = new HashMap<Point, RealogramPriceTagPoint>();
            }

            _headerText = PersistentFacade.getInstance().getSingle(String.class,
                    RecognitionDbOperations.getPlanogramComplianceHeader( docId ));

            // A missing header becomes an empty string, so getHeaderText does not return null
            // after a details-mode init.
            if (_headerText == null)
                _headerText = "";

        } else {
            // Edit points already stored for this guid are reused, which keeps earlier edits
            // across re-initialisation; a new list is stored only when none exists.
            pinsForEditing = _doc.getEditPoints(guid);

            if (pinsForEditing == null) {
                pinsForEditing = new ArrayList<RealogramPoint>();
                _doc.setEditPoints(guid, pinsForEditing);
            }
            priceTagPoints = new HashMap<Point, RealogramPriceTagPoint>();

            priceTagPointsForEditing = _doc.getEditPricePoints(guid);

            // A new map is created and stored in the document only when none is stored yet.
            if (priceTagPointsForEditing == null) {
                priceTagPointsForEditing = new HashMap<Point, RealogramPriceTagPoint>();
                _doc.setEditPricePoints(guid, priceTagPointsForEditing);
            }

            // The selection is restored from the document, so a selected pin survives a page
            // rebuild.
            _selectedPin = _doc.getSelectedPoint(guid);
            _selectedPriceTag = _doc.getSelectedPriseTag(guid);

            ArrayList<RealogramItem> realogramItems = RecognitionHelper
                    .getRealogramItems(Persons.getAgentOwnerDistId(), docId,
                            Persons.getAgentOwnerDistId(), guid);

            ArrayList<RealogramItem> points = new ArrayList<RealogramItem>();

            // A value of 0 (the default) means no color category is set, and no color query is
            // run.
            int colorsAttribute = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_REALOGRAM_COLOR_ATTR, 0);
            ArrayList<Integer> itemIds = new ArrayList<Integer>();

            for( RealogramItem item : realogramItems ) {
                // The opposite test to details mode: an item is kept when either coordinate is
                // positive, so (0, 10) is kept and (0, 0) is dropped.
                if (item.getPosX() > 0 || item.getPosY() > 0) {
                    points.add(item);
                    if (colorsAttribute > 0) {
                        itemIds.add(item.getIID());
                    }
                }
            }

            // mapper stays null without a color category, and pins then keep their default color.
            RealogramColorsMapper mapper = null;
            if (colorsAttribute > 0 ) {
                mapper = new RealogramColorsMapper(colorsAttribute, itemIds);
                PersistentFacade.getInstance().execQuery(mapper);
            }

            ArrayList<RealogramPriceTagItem> realogramPriceTagItems = RecognitionHelper
                    .getRealogramPriceTagItems(Persons.getAgentOwnerDistId(), docId, guid);

            for (RealogramPriceTagItem item : realogramPriceTagItems) {
                Point facePoint;
                // A tag with no face position is keyed by its own negated position, e.g. a tag at
                // (120, 300) goes under (-120, -300), so such tags do not all share the key (0,
                // 0); equal keys still overwrite the earlier entry.
                if (item.getFacePosX() == 0 && item.getFacePosY() == 0)
                    facePoint = new Point(-item.getPosX(), -item.getPosY());
                else
                    facePoint = new Point(item.getFacePosX(), item.getFacePosY());

                priceTagPoints.put(facePoint, new RealogramPriceTagPoint(
                        item.getPosX(), item.getPosY(),
                        item.getHeight(),
                        item.getWidth(),
                        item.getPrice(),
                        item.getFacePosX(),
                        item.getFacePosY()
                ));
            }



            // Each positioned item becomes a square pin (width used twice); duplicate items are
            // drawn unfilled.
            for( RealogramItem item : points ) {

                RealogramPoint point = new RealogramPoint(item.getPosX(),
                                                          item.getPosY(),
                                                          item.getWidth(),
                                                          item.getWidth());

                point.setFill( !item.isDuplicate() );
                point.setTitle(item.getIIDText());
                point.setText(item.getItemName());
                point.setAutoID(item.getIID());

                // For an item id the color query did not return, getColor yields 0, which in
                // Android color terms is fully transparent.
                if (mapper != null)
                    point.setColor(mapper.getColor(item.getIID()));

                pins.add(point);
            }

            // Corrections are merged into pinsForEditing and priceTagPointsForEditing only in this
            // mode; otherwise the editing collections hold only what the document already had.
            if (extraEditing) {
                ArrayList<RealogramCorrectionItem> realogramCorrectionItems = RecognitionHelper
                        .getRealogramCorrectionItems(Persons.getAgentOwnerDistId(),
                                guid);

                ArrayList<RealogramPriceTagCorrectionItem> realogramPriceTagCorrectionItems = RecognitionHelper
                        .getRealogramCorrectionPricesItems(Persons.getAgentOwnerDistId(),
                                guid);
                initCorrectedPins(points, realogramCorrectionItems);
                initPriceTagCorrectedPins(realogramPriceTagItems, realogramPriceTagCorrectionItems);
            }

        }
        // getMinWidth returns this fixed 60 after init, which differs from the MIN_SIZE used to
        // clamp resizes.
        _minWidth = 60;
    }

    /**
     * Collects item id to color pairs from one query; column 0 is the item id and column 1 a color
     * in BGR order that is converted to RGB before storing.
     */
    private class RealogramColorsMapper extends QueryMapper {

        private SparseIntArray colors = new SparseIntArray();
        private DbOperation dbo;

        public RealogramColorsMapper(int categoryId, ArrayList<Integer> itemIds) {
            dbo = RecognitionDbOperations.getRealogramColors(categoryId, itemIds);
        }

        @Override
        protected DbOperation getQuery()
        {
            return dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
        {
            colors.put(cursor.getInt(0),
                       Convert.bgrToRgb(cursor.getInt(1)));

            return true;
        }

        /**
         * Returns 0 for ids that no record supplied.
         */
        public int getColor(int id) {
            return colors.get(id, 0);
        }
    }

    /**
     * Merges automatic items and stored corrections into pinsForEditing in three passes over
     * working copies. The originals are iterated while the copies are shrunk, so removing entries
     * does not disturb the loops. Pass one matches by rectangle, pass two adds purely manual
     * corrections, and pass three adds auto items that no correction matched. The contains checks
     * skip points that RealogramPoint equality treats as already present, so a repeated init does
     * not grow the stored list with equal points.
     */
    private void initCorrectedPins(ArrayList<RealogramItem> AutoObjects, ArrayList<RealogramCorrectionItem> CorrObjects) {
        ArrayList<RealogramItem> autoRecognitionProducts = new ArrayList<RealogramItem>(AutoObjects);
        ArrayList<RealogramCorrectionItem> correctionProducts = new ArrayList<RealogramCorrectionItem>(CorrObjects);

        //CorrObjects -> realogram objects
        if (CorrObjects.size() != 0) {
            for( RealogramItem item : AutoObjects )
            for (RealogramCorrectionItem correctionItem : CorrObjects) {

                // A correction matches an item when all four of x, y, height and width equal
                // either its automatic rectangle or its manual rectangle.
                if ((item.getPosX() == correctionItem.getAutoPosX() &&
                        item.getPosY() == correctionItem.getAutoPosY() &&
                        item.getHeight() == correctionItem.getAutoHeight() &&
                        item.getWidth() == correctionItem.getAutoWidth()) ||
                        (item.getPosX() == correctionItem.getManualPosX() &&
                        item.getPosY() == correctionItem.getManualPosY() &&
                        item.getHeight() == correctionItem.getManualHeight() &&
                        item.getWidth() == correctionItem.getManualWidth())) {

                    // Only active corrections produce a pin; it sits at the manual rectangle,
                    // carries the automatic values and the correction id, and is drawn red.
                    if (correctionItem.getActiveFlag() != 0) {
                        RealogramPoint point = new RealogramPoint(correctionItem.getManualPosX(),
                                correctionItem.getManualPosY(),
                                correctionItem.getManualWidth(),
                                correctionItem.getManualHeight());
                        point.setAutoX(item.getPosX());
                        point.setAutoY(item.getPosY());
                        point.setAutoW(item.getWidth());
                        point.setAutoH(item.getHeight());
                        point.setAutoID(item.getIID());
                        point.setManualID(correctionItem.getManualIID());
                        point.setProbability(item.getProbability());
                        point.setCorId(correctionItem.getCorrectionId());
                        point.setActiveFlag(correctionItem.getActiveFlag());
                        point.setColor(Color.RED);
                        point.setTitle(item.getItemName());
                        point.setManualName(correctionItem.getIManualName());
                        if (!pinsForEditing.contains(point))
                            pinsForEditing.add(point);

                    }
                    // Matched pairs are removed whatever the active flag, so an inactive
                    // correction still keeps its auto item out of pass three and shows nothing.
                    correctionProducts.remove(correctionItem);
                    autoRecognitionProducts.remove(item);

                }
            }
        }

        if (CorrObjects.size() != 0) {
            for (RealogramCorrectionItem correctionItem : correctionProducts ) {
                if (correctionItem.getActiveFlag() != 0) {
                    // A correction with a zero automatic X or Y has no auto item behind it; active
                    // ones become red pins with only manual data. Unmatched corrections with
                    // non-zero automatic coordinates are dropped.
                    if (correctionItem.getAutoPosX() == 0 || correctionItem.getAutoPosY() == 0) {
                        RealogramPoint point = new RealogramPoint(correctionItem.getManualPosX(),
                                correctionItem.getManualPosY(),
                                correctionItem.getManualWidth(),
                                correctionItem.getManualHeight());
                        point.setManualID(correctionItem.getManualIID());
                        point.setCorId(correctionItem.getCorrectionId());
                        point.setActiveFlag(correctionItem.getActiveFlag());
                        point.setColor(Color.RED);
                        point.setManualName(correctionItem.getIManualName());

                        if (!pinsForEditing.contains(point))
                            pinsForEditing.add(point);
                    }
                }
            }
        }

        // Remaining auto items become pins with width and height taken separately, unlike the
        // square pins in init, and with the default color.
        for( RealogramItem item : autoRecognitionProducts ) {
            RealogramPoint point = new RealogramPoint(item.getPosX(),
                    item.getPosY(), item.getWidth(), item.getHeight());

            point.setAutoX(item.getPosX());
            point.setAutoY(item.getPosY());
            point.setAutoW(item.getWidth());
            point.setAutoH(item.getHeight());
            point.setAutoID(item.getIID());
            point.setTitle(item.getItemName());
            point.setProbability(item.getProbability());

            if (!pinsForEditing.contains(point))
                pinsForEditing.add(point);
        }

        // The helper is queried twice; maxCorId keeps its current value when the helper returns
        // null.
        if (RecognitionHelper.getMaxCorId() != null)
            maxCorId = RecognitionHelper.getMaxCorId();
    }

    /**
     * Same three-pass merge as initCorrectedPins, for price tags, writing into
     * priceTagPointsForEditing keyed by face position. An entry is only inserted when its key is
     * empty, so tags already stored in the document, or placed by an earlier pass, win over later
     * ones with the same face position. The RealogramPriceTagPoint constructor takes height before
     * width.
     */
    private void initPriceTagCorrectedPins(ArrayList<RealogramPriceTagItem> AutoObjects, ArrayList<RealogramPriceTagCorrectionItem> CorrObjects) {
        ArrayList<RealogramPriceTagItem> autoRecognitionProducts = new ArrayList<RealogramPriceTagItem>(AutoObjects);
        ArrayList<RealogramPriceTagCorrectionItem> correctionProducts = new ArrayList<RealogramPriceTagCorrectionItem>(CorrObjects);

        //CorrObjects -> realogram objects
        if (CorrObjects.size() != 0) {
            for( RealogramPriceTagItem item : AutoObjects )
                for (RealogramPriceTagCorrectionItem correctionItem : CorrObjects) {

                    if ((item.getPosX() == correctionItem.getAutoPosX() &&
                            item.getPosY() == correctionItem.getAutoPosY() &&
                            item.getHeight() == correctionItem.getAutoHeight() &&
                            item.getWidth() == correctionItem.getAutoWidth()) ||
                            (item.getPosX() == correctionItem.getManualPosX() &&
                                    item.getPosY() == correctionItem.getManualPosY() &&
                                    item.getHeight() == correctionItem.getManualHeight() &&
                                    item.getWidth() == correctionItem.getManualWidth())) {

                        // Active corrections give a tag at the manual rectangle, price and face
                        // position, and also carry the automatic values and the correction id.
                        if (correctionItem.getActiveFlag() != 0) {
                            RealogramPriceTagPoint point = new RealogramPriceTagPoint(correctionItem.getManualPosX(),
                                    correctionItem.getManualPosY(),
                                    correctionItem.getManualHeight(),
                                    correctionItem.getManualWidth(),
                                    correctionItem.getManualPrice(),
                                    correctionItem.getManualFacePosX(),
                                    correctionItem.getManualFacePosY());
                            point.setAutoPrice(item.getPrice());
                            point.setAutoX(item.getPosX());
                            point.setAutoY(item.getPosY());
                            point.setAutoW(item.getWidth());
                            point.setAutoH(item.getHeight());
                            point.setAutoPrice(item.getPrice());
                            point.setAutoFacePosX(item.getFacePosX());
                            point.setAutoFacePosY(item.getFacePosY());
                            point.setCorId(correctionItem.getCorrectionId());
                            point.setActiveFlag(correctionItem.getActiveFlag());

                            if ( priceTagPointsForEditing.get( new Point(correctionItem.getManualFacePosX(),
                                    correctionItem.getManualFacePosY())) == null)
                                priceTagPointsForEditing.put(new Point(correctionItem.getManualFacePosX(),
                                        correctionItem.getManualFacePosY()), point);
                        }
                        // As for pins, a matched pair is removed even when the correction is
                        // inactive, which hides the automatic tag.
                        correctionProducts.remove(correctionItem);
                        autoRecognitionProducts.remove(item);
                    }
                }
        }

        if (CorrObjects.size() != 0) {
            for (RealogramPriceTagCorrectionItem correctionItem : correctionProducts ) {
                if (correctionItem.getActiveFlag() != 0) {
                    // Corrections with no automatic position are tags added by hand; they are
                    // keyed by their manual face position.
                    if (correctionItem.getAutoPosX() == 0 || correctionItem.getAutoPosY() == 0) {
                        RealogramPriceTagPoint point = new RealogramPriceTagPoint(correctionItem.getManualPosX(),
                                correctionItem.getManualPosY(),
                                correctionItem.getManualHeight(),
                                correctionItem.getManualWidth(),
                                correctionItem.getManualPrice(),
                                correctionItem.getManualFacePosX(),
                                correctionItem.getManualFacePosY());

                        point.setCorId(correctionItem.getCorrectionId());
                        point.setActiveFlag(correctionItem.getActiveFlag());

                        if ( priceTagPointsForEditing.get( new Point(correctionItem.getManualFacePosX(),
                                correctionItem.getManualFacePosY())) == null)
                            priceTagPointsForEditing.put(new Point(correctionItem.getManualFacePosX(),
                                    correctionItem.getManualFacePosY()), point);
                    }
                }
            }
        }

        // Automatic tags no correction matched are keyed by their own face position, so tags
        // without a face all meet at (0, 0) and only the first is kept.
        for( RealogramPriceTagItem item : autoRecognitionProducts ) {
            RealogramPriceTagPoint point = new RealogramPriceTagPoint(item.getPosX(),
                    item.getPosY(),
                    item.getHeight(),
                    item.getWidth(),
                    item.getPrice(),
                    item.getFacePosX(),
                    item.getFacePosY());

            point.setAutoX(item.getPosX());
            point.setAutoY(item.getPosY());
            point.setAutoW(item.getWidth());
            point.setAutoH(item.getHeight());
            point.setAutoPrice(item.getPrice());
            point.setAutoFacePosX(item.getFacePosX());
            point.setAutoFacePosY(item.getFacePosY());


            if ( priceTagPointsForEditing.get( new Point(item.getFacePosX(),
                    item.getFacePosY())) == null)
                priceTagPointsForEditing.put(new Point(item.getFacePosX(),
                        item.getFacePosY()), point);
        }

        if (RecognitionHelper.getMaxPriceTagCorId() != null)
            maxPriceTagCorId = RecognitionHelper.getMaxPriceTagCorId();
    }


    public int getMinWidth()
    {
    	return _minWidth;
    }

    public ArrayList<RealogramPoint> getPinPoints() {
    	return pins;
    }

    /**
     * Appends without the duplicate check used during init and returns the same list that the
     * document holds.
     */
    public ArrayList<RealogramPoint> addPin(RealogramPoint newPoint) {
        pinsForEditing.add(newPoint);
        return pinsForEditing;
    }

    /**
     * Puts the tag under its manual face position, replacing any tag already stored there.
     */
    public HashMap<Point, RealogramPriceTagPoint> addPriceTag(RealogramPriceTagPoint newPoint) {
        priceTagPointsForEditing.put(new Point(newPoint.getManualFacePosX(), newPoint.getManualFacePosY()), newPoint);
        return priceTagPointsForEditing;
    }

    public ArrayList<RealogramPoint> getPinsForEditing() {
        return pinsForEditing;
    }

    public HashMap<Point, RealogramPriceTagPoint> getPriceTagPoints() {
        return priceTagPoints;
    }

    public HashMap<Point, RealogramPriceTagPoint> getPriceTagPointsForEditing() {
        return priceTagPointsForEditing;
    }

    public int getMaxCorId() {
        return maxCorId;
    }

    public void increaseMaxCorId() {
        maxCorId++;
    }

    public void decreaseMaxCorId() {
        maxCorId--;
    }

    public int getMaxPriceTagCorId() {
        return maxPriceTagCorId;
    }

    public void increaseMaxPriceTagCorId() {
        maxPriceTagCorId++;
    }

    public void decreaseMaxPriceTagCorId() {
        maxPriceTagCorId--;
    }

    public List<String> getDetailsList() {
        return _details;
    }

    public String getPhotoPath() {
        return _photoPath;
    }

    public boolean isUseCustomColors() {
        return _useCustomColors;
    }

    public String getHeaderText() {
        return _headerText;
    }

    /**
     * The document is updated as well, so the selection is restored by the next init for this
     * guid.
     */
    public void setSelectedPin(RealogramPoint selectedPin) {
        _doc.setSelectedPoint( guid, selectedPin );
        _selectedPin = selectedPin;
    }

    public void setSelectedPriceTag(RealogramPriceTagPoint selectedPriceTag) {
        _doc.setSelectedPriseTag( guid, selectedPriceTag );
        _selectedPriceTag = selectedPriceTag;
    }

    public RealogramPoint getSelectedPin() {
        return _selectedPin;
    }

    public RealogramPriceTagPoint getSelectedPriceTag() {
        return _selectedPriceTag;
    }

    /**
     * A price tag refers to its product by face position, which equals the selected pin's position
     * cut to whole numbers. This re-keys that tag to the pin's new position and updates its manual
     * face coordinates. It reads the pin's old position, so it must run before the pin is offset,
     * and it needs a selected pin. Example: pin at (100.7, 40), dx 5, dy 0: old key (100, 40), new
     * key (105, 40).
     */
    public void updateFaceCoordinates(float dx, float dy){
        Point oldPoint = new Point((int)_selectedPin.x, (int)_selectedPin.y);
        RealogramPriceTagPoint data;
        data = priceTagPointsForEditing.get(oldPoint);
        if (data != null) {
            data.setManualFacePosX((int) (_selectedPin.x + dx));
            data.setManualFacePosY((int) (_selectedPin.y + dy));

            Point newPoint = new Point((int) (_selectedPin.x + dx),
                    (int) (_selectedPin.y + dy));

            priceTagPointsForEditing.remove(oldPoint);
            priceTagPointsForEditing.put(newPoint, data);
        }
    }

    /**
     * The face link is updated before the pin moves, since updateFaceCoordinates reads the
     * position from before the move.
     */
    public void movePoint(float dx, float dy)
    {
        if (_selectedPin == null) {
            return;
        }

        updateFaceCoordinates(dx,dy);
        _selectedPin.offset(dx,dy);
    }

    /**
     * Only the tag moves; its face key in priceTagPointsForEditing is not changed.
     */
    public void movePriceTag(float dx, float dy)
    {
        if (_selectedPriceTag == null) {
            return;
        }

        _selectedPriceTag.offset(dx,dy);
    }



    /**
     * Resizes the selected pin from one edge and shifts it by half the drag. Example: width 100,
     * left edge dragged by +20: width becomes 80 and the pin is offset by 10 in X. An unknown
     * direction changes nothing but the clamp. The shift is computed from the raw drag and is not
     * reduced when MIN_SIZE clamps the size.
     */
    public void resizePoint(int direction, float dx, float dy)
    {
        if (_selectedPin == null) {
            return;
        }

        float width = _selectedPin.width;
        float height = _selectedPin.height;

        float dxc = 0;
        float dyc = 0;

        // 1 - left, 2 - top, 3 - right, 4 - bottom
        switch(direction) {
            case 1:
                width -= dx;
                dxc = dx/2;
                break;
            case 3:
                width += dx;
                dxc = dx/2;
                break;
            case 2:
                height -= dy;
                dyc = dy/2;
                break;
            case 4:
                height += dy;
                dyc = dy/2;
                break;
        }

        if (width < MIN_SIZE)
            width = MIN_SIZE;
        if (height < MIN_SIZE)
            height = MIN_SIZE;

        // Halves are cut to whole values so the face key and the pin move by the same amount; a
        // drag of 7 gives an offset of 3.
        dxc = (int)dxc;
        dyc = (int)dyc;
        // As in movePoint, the face key is updated before the pin's position changes.
        updateFaceCoordinates(dxc,dyc);
        _selectedPin.setSize((int)width, (int)height);
        _selectedPin.offset(dxc, dyc);
    }

    /**
     * Same edge rules and clamping as resizePoint, for the selected price tag. The size fields are
     * written directly, and no face key is updated.
     */
    public void resizePriceTag(int direction, float dx, float dy)
    {
        if (_selectedPriceTag == null) {
            return;
        }

        float width = _selectedPriceTag.width;
        float height = _selectedPriceTag.height;

        float dxc = 0;
        float dyc = 0;

        // 1 - left, 2 - top, 3 - right, 4 - bottom
        switch(direction) {
            case 1:
                width -= dx;
                dxc = dx/2;
                break;
            case 3:
                width += dx;
                dxc = dx/2;
                break;
            case 2:
                height -= dy;
                dyc = dy/2;
                break;
            case 4:
                height += dy;
                dyc = dy/2;
                break;
        }

        if (width < MIN_SIZE)
            width = MIN_SIZE;
        if (height < MIN_SIZE)
            height = MIN_SIZE;

        _selectedPriceTag.width = (int) width;
        _selectedPriceTag.height = (int)height;
        _selectedPriceTag.offset((int)dxc, (int)dyc);
    }

    public boolean isSelectedPriceTag() {
        return isSelectedPriceTag;
    }

    public void setSelectedPriceTagFlag(boolean selectedPriceTagFlag) {
        isSelectedPriceTag = selectedPriceTagFlag;
    }

    public boolean isCreatePriceTag() {
        return isCreatePriceTag;
    }

    public void setCreatePriceTagFlag(boolean createPriceTagFlag) {
        isCreatePriceTag = createPriceTagFlag;
    }

    /**
     * Builds a compliance comment from the photo action records of one planogram item. Each record
     * overwrites the previous one, so the last record wins. Column 0 is the base comment, column 1
     * an optional replacement text, and columns 2 and 3 a position that is shown one greater.
     */
    private class ActionsMapper extends QueryMapper {

        private int actionType;
        private String comment = "";
        private DbOperation dbo;

        public ActionsMapper(PlanogramComplianceItem item) {
            actionType = item.getActionType();
            dbo = RecognitionDbOperations.getPlanogramPhotoActions(item.getGuid());
        }

        @Override
        protected DbOperation getQuery()
        {
            return dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
        {
            comment = cursor.getString(0);
            int posX = cursor.getInt(2) + 1;
            int posY = cursor.getInt(3) + 1;
            switch( actionType ) {
                case Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_ADD:

                    // The check passes when the stored X is -1 or more; a stored 0 is shown as 1.
                    if( posX > -1 )
                        comment = RealogramPageData.this.getContext().getString(R.string.planogram_add, comment,
                                posX, posY);
                    break;
                case Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_REPLACE:
                    // A replacement text is added only when column 1 is not null; otherwise the
                    // plain comment stays.
                    if( ! cursor.isNull(1) )
                        comment = RealogramPageData.this.getContext().getString(R.string.planogram_replace_on,
                                comment, cursor.getString(1));
                    // For any other action type the comment from column 0 is used unchanged.
                    break;
            }
            return true;
        }

        /**
         * Empty until a record has been handled, so an item with no action records keeps an empty
         * comment.
         */
        public String getComment() {
            return comment;
        }
    }
}
