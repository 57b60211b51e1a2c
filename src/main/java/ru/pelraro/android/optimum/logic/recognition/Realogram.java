/*
 * A merchandising document that holds editing state for each photo in four maps keyed by photo
 * guid: edit points, price-tag points keyed by screen Point, the selected point, and the selected
 * price tag. Each setter replaces the entry for its guid, and each getter returns null for a guid
 * that has no entry. clearEditPoints empties all four maps at once.
 */
package ru.pelraro.android.optimum.logic.recognition;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;

public class Realogram extends BaseMerchandising {

	private HashMap<String, ArrayList<RealogramPoint>> _editPointsByPhotoGuid = new HashMap<String, ArrayList<RealogramPoint>>();
	/**
	 * android.graphics.Point compares by x and y, so price tags are found by coordinates.
	 */
	private HashMap<String, HashMap<Point, RealogramPriceTagPoint>> _editPricePointsByPhotoGuid = new HashMap<String, HashMap<Point, RealogramPriceTagPoint>>();
	private HashMap<String, RealogramPoint> _selectedPointByPhotoGuid = new HashMap<String, RealogramPoint>();
	private HashMap<String, RealogramPriceTagPoint> _selectedPriceTagByPhotoGuid = new HashMap<String, RealogramPriceTagPoint>();

	public void setEditPoints(String guid, ArrayList<RealogramPoint> points)
	{
		// This replaces any earlier list for the same guid; a null guid is accepted as a HashMap
		// key.
		_editPointsByPhotoGuid.put(guid, points);
	}

	public ArrayList<RealogramPoint> getEditPoints(String guid)
	{
		return _editPointsByPhotoGuid.get(guid);
	}

	public void setSelectedPoint(String guid, RealogramPoint point) {
		_selectedPointByPhotoGuid.put(guid, point);
	}

	public RealogramPoint getSelectedPoint(String guid) {
		return _selectedPointByPhotoGuid.get(guid);
	}

	public void setSelectedPriseTag(String guid, RealogramPriceTagPoint pricePoint){
		_selectedPriceTagByPhotoGuid.put(guid, pricePoint);
	}

	public RealogramPriceTagPoint getSelectedPriseTag(String guid) {
		return _selectedPriceTagByPhotoGuid.get(guid);
	}

	public void setEditPricePoints(String guid, HashMap<Point, RealogramPriceTagPoint> points)
	{
		_editPricePointsByPhotoGuid.put(guid, points);
	}

	public HashMap<Point, RealogramPriceTagPoint> getEditPricePoints(String guid)
	{
		return _editPricePointsByPhotoGuid.get(guid);
	}

	public void clearEditPoints()
	{
		if (_editPointsByPhotoGuid != null)
		{
			_editPointsByPhotoGuid.clear();
		}
		if (_selectedPointByPhotoGuid != null)
		{
			_selectedPointByPhotoGuid.clear();
		}
		if (_editPricePointsByPhotoGuid != null)
		{
			_editPricePointsByPhotoGuid.clear();
		}
		if (_selectedPriceTagByPhotoGuid != null)
		{
			_selectedPriceTagByPhotoGuid.clear();
		}
	}
	@Override
	public boolean isReadOnly() {
		return true;
	}
	@Override
	public boolean isChanged() {
		return false;
	}
	@Override
	public boolean isEmpty() {
		return false;
	}
}
