/*
 * Holds the realogram screen's working state, most of it per photo and looked up by the photo's
 * GUID: recognized points, price tags, shelves, POSM points, filtered items, edit copies and the
 * current selection. Getters return null for a GUID never set, except the control-action lists,
 * which are created on first request. Edit and selection maps are dropped together by
 * clearEditPoints, while the recognized data stays. getColorMapper returns null until
 * initColorMapper finds a colour list, and updateViewSettings needs initViewSettings to have run
 * first.
 */
package ru.pelraro.android.optimum.logic.recognition;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;
import ru.pelraro.android.optimum.logic.recognition.realogram.RealogramViewSettings;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RealogramData {

	/**
	 * Working copies of points per photo, cleared by clearEditPoints, unlike _realogramPoints.
	 */
	private final HashMap<String, ArrayList<RealogramPoint>> _editPointsByPhotoGuid = 
			new HashMap<String, ArrayList<RealogramPoint>>();
	
	/**
	 * Price-tag maps are keyed by android.graphics.Point, which compares by x and y, so a tag is
	 * found by its coordinates.
	 */
	private final HashMap<String, HashMap<Point, RealogramPriceTagPoint>> _editPricePointsByPhotoGuid 
		= new HashMap<String, HashMap<Point, RealogramPriceTagPoint>>();
	
	private final HashMap<String, RealogramPoint> _selectedPointByPhotoGuid = 
			new HashMap<String, RealogramPoint>();
	
	private final HashMap<String, RealogramPriceTagPoint> _selectedPriceTagByPhotoGuid = 
			new HashMap<String, RealogramPriceTagPoint>();

	private final HashMap<String, ArrayList<RealogramPoint>> _realogramPoints = 
			new HashMap<String, ArrayList<RealogramPoint>>();

	private final HashMap<String, HashMap<Point,RealogramPriceTagPoint>> _realogramPrices =
			new HashMap<String, HashMap<Point,RealogramPriceTagPoint>>();
	
	private final HashMap<String, ArrayList<RealogramItem>> filteredItems =
			new HashMap<String, ArrayList<RealogramItem>>();

	private final HashMap<String, ArrayList<RealogramPriceTagItem>> realogramPriceTagItems =
				new HashMap<String, ArrayList<RealogramPriceTagItem>>();	
	
	private RealogramColorsMapper colorMapper = null;
	
	/**
	 * Created lazily by getControlActions; separate from the per-page lists in
	 * _controlActionsForPage.
	 */
	private ArrayList<PriceControlAction> _controlActions = null;
	
	private boolean isPriceControl = false;
	
	/**
	 * A single instance returned to every caller of getFaceIndexStringBuilder, so text one caller
	 * appends is seen by the next.
	 */
	private final StringBuilder faceIndexStringBuilder = new StringBuilder();

	private final HashMap<String, ArrayList<PriceControlAction>> _controlActionsForPage = 
			new HashMap<String, ArrayList<PriceControlAction>>();
	
	private final HashMap<String, ArrayList<RealogramPoint>> _shelfs = 
			new HashMap<String, ArrayList<RealogramPoint>>();
	
	private final HashMap<String, ArrayList<RealogramPoint>> _POSMs = 
			new HashMap<String, ArrayList<RealogramPoint>>();

	private RealogramViewSettings viewSettings;
	
	public void setEditPoints(String photoGUID, ArrayList<RealogramPoint> editPoints) {
		_editPointsByPhotoGuid.put(photoGUID, editPoints);
	}
	
	public ArrayList<RealogramPoint> getEditPoints(String photoGUID) {
		return _editPointsByPhotoGuid.get(photoGUID);
	}
	
	public void setSelectedPoint(String photoGUID, RealogramPoint selectedPoint) {
		_selectedPointByPhotoGuid.put(photoGUID, selectedPoint);
	}
	
	public RealogramPoint getSelectedPoint(String photoGUID) {
		return _selectedPointByPhotoGuid.get(photoGUID);
	}
	
	
	public void setSelectedPriseTag(String photoGUID, RealogramPriceTagPoint selectedPriseTag) {
		_selectedPriceTagByPhotoGuid.put(photoGUID, selectedPriseTag);
	}
	
	public RealogramPriceTagPoint getSelectedPriseTag(String photoGUID) {
		return _selectedPriceTagByPhotoGuid.get(photoGUID);
	}
	
	
	public void setEditPricePoints(String photoGUID, 
			HashMap<Point, RealogramPriceTagPoint> editPricePoints) {
		_editPricePointsByPhotoGuid.put(photoGUID, editPricePoints);
	}
	
	public HashMap<Point, RealogramPriceTagPoint> getEditPricePoints(String photoGUID) {
		return _editPricePointsByPhotoGuid.get(photoGUID);
	}
	
	/**
	 * Clears only the four edit and selection maps; recognized points, prices, filtered items,
	 * shelves, POSMs and control actions are kept.
	 */
	public void clearEditPoints() {
		_editPointsByPhotoGuid.clear();
		_selectedPointByPhotoGuid.clear();	
		_editPricePointsByPhotoGuid.clear();
		_selectedPriceTagByPhotoGuid.clear();		
	}	

	
	public ArrayList<RealogramPoint> getRealogramPoints(String photoGUID) {
		return _realogramPoints.get(photoGUID);
	}
	
	public void setRealogramPoints(String photoGUID, ArrayList<RealogramPoint> realogramPoints) {
		_realogramPoints.put(photoGUID, realogramPoints);
	}
	
	public HashMap<Point,RealogramPriceTagPoint> getRealogramPrices(String photoGUID) {
		return _realogramPrices.get(photoGUID);
	}
	
	public void setRealogramPrices(String photoGUID, HashMap<Point,RealogramPriceTagPoint> prices) {
		_realogramPrices.put(photoGUID, prices);
	}	
	
	/**
	 * The colour list id comes from an agent attribute with default 0. Only a positive id builds a
	 * mapper and runs its query at once; otherwise colorMapper keeps its current value, which is
	 * null on first use.
	 */
	public void initColorMapper() {
		
		int colorListTid = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_REALOGRAM_COLOR_ATTR, 0);
		if(colorListTid > 0) {
			colorMapper = new RealogramColorsMapper(colorListTid);
			PersistentFacade.getInstance().execQuery(colorMapper);
		}
	}
	
	public RealogramColorsMapper getColorMapper() {
		return colorMapper;
	}
	
	public ArrayList<RealogramItem> getFilteredItems(String photoGUID) {
		return filteredItems.get(photoGUID);
	}
	
	public void setFilteredItems(String photoGUID, ArrayList<RealogramItem> filteredItems) {
		this.filteredItems.put(photoGUID, filteredItems);
	}

	public ArrayList<RealogramPriceTagItem> getRealogramPriceTagItems( String photoGUID ) {
		return realogramPriceTagItems.get(photoGUID);
	} 
	
	public void setRealogramPriceTagItems(String photoGUID, ArrayList<RealogramPriceTagItem> realogramPriceTagItems) {
		this.realogramPriceTagItems.put(photoGUID, realogramPriceTagItems);
	}
	
	public ArrayList<PriceControlAction> getControlActions() {
		if(_controlActions == null)
			_controlActions = new ArrayList<PriceControlAction>();
		
		return _controlActions;
	}
	
	/**
	 * The new empty list is stored before it is returned, so items a caller adds to it are kept
	 * for that photo.
	 */
	public ArrayList<PriceControlAction> getControlActionsForPage(String photoGUID) {
		ArrayList<PriceControlAction> result = _controlActionsForPage.get(photoGUID);
		if(result == null) {
			result = new ArrayList<PriceControlAction>();
			_controlActionsForPage.put(photoGUID, result);	
		}
		
		return result;
	}
	
	/**
	 * Builds a new list on each call, in the HashMap's key order, which is not defined; adding to
	 * or removing from the result does not change the per-page lists.
	 */
	public ArrayList<PriceControlAction> getControlActionsForAllPages() {
		ArrayList<PriceControlAction> result = new ArrayList<PriceControlAction>();
		for (String photoGUID: _controlActionsForPage.keySet()) {
			ArrayList<PriceControlAction> pageActions = _controlActionsForPage.get(photoGUID);
			if(pageActions != null) 
				result.addAll(pageActions);
		}
		
		return result;
	}
	
	public ArrayList<RealogramPoint> getShelfs(String photoGUID) {
		return _shelfs.get(photoGUID);
	}
	
	public void setShelfs(String photoGUID, ArrayList<RealogramPoint> shelfs ) {
		_shelfs.put(photoGUID, shelfs);
	}
	
	public void setPOSMs(String photoGUID, ArrayList<RealogramPoint> POSMs ) {
		_POSMs.put(photoGUID, POSMs);
	}
	
	public ArrayList<RealogramPoint> getPOSMs(String photoGUID) {
		return _POSMs.get(photoGUID);
	}
	
	public boolean isPriceControl() {
		return isPriceControl;
	}

	public void setPriceControl(boolean isPriceControl) {
		this.isPriceControl = isPriceControl;
	}

	public StringBuilder getFaceIndexStringBuilder() {
		return faceIndexStringBuilder;
	}
	
	/**
	 * Only the first call builds settings; later calls, even with another document type, are
	 * ignored.
	 */
	public void initViewSettings(DocumentType docType){

		if(viewSettings != null)
			return;
		
		viewSettings = new RealogramViewSettings(docType);
	}

	/**
	 * viewSettings is null until initViewSettings has run, so this must come after it.
	 */
	public void updateViewSettings(RealogramViewSettings newValues){
		viewSettings.update(newValues);
	}
	
	public RealogramViewSettings getViewSettings(){
		return viewSettings;
	}
	
	public static interface IRealogramColorsMapper {
		public int getColor(int colorId);
	};
	
	/**
	 * Loads a colour list once through the facade and maps each colour id to an RGB int.
	 */
	public static class RealogramColorsMapper extends QueryMapper implements IRealogramColorsMapper {
		private SparseIntArray colors = new SparseIntArray();
		private DbOperation dbo;
		
		public RealogramColorsMapper(int ColorListTId){
			
			dbo = RecognitionDbOperations.getRealogramColors(ColorListTId, null);
		}

		@Override
		protected DbOperation getQuery() {
			return dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			// Column 0 is the colour id, and column 1 a BGR value converted to RGB before it is
			// stored; an id repeated in a later row overwrites the earlier colour.
			colors.put(cursor.getInt(0), Convert.bgrToRgb(cursor.getInt(1)));
			
			return true;
		}
		
		public int getColor(int colorId){
			// Unknown ids give 0, including every id when the query returned no rows.
			return colors.get(colorId, 0);
		}
	}
}
