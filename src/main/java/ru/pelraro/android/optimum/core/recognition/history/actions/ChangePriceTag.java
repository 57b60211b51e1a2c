/*
 * Attaches the selected price tag to the selected pin inside the page's tag map, where the key is
 * the pin's x and y cast to int. Redo first handles any different tag already stored under that
 * key. It parks that tag under a key made of the tag's own negated x and y, then rekeys the
 * selected tag from its old face position to the pin. Undo reverses both moves and marks both tags
 * not edited.
 */
package ru.pelraro.android.optimum.core.recognition.history.actions;

import android.graphics.Point;

import java.util.HashMap;

import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistoryItem;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPageData;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;

public class ChangePriceTag extends RecognitionHistoryItem {

	private RealogramPriceTagPoint oldPriceTag;
	private RealogramPriceTagPoint selectedPriceTag;
	private Point oldKey;
	private RealogramPoint point;
	private HashMap<Point, RealogramPriceTagPoint> priceTagPoints;
	private RealogramPageData data;

	public ChangePriceTag(RealogramPageData data)
	{
		selectedPriceTag = data.getSelectedPriceTag();
		point = data.getSelectedPin();
		this.data = data;
		priceTagPoints = data.getPriceTagPointsForEditing();
	}

	@Override
	public void Undo() {
		// The selected tag is taken off the pin's key first, so that the displaced tag, if there
		// is one, can be put back there.
		priceTagPoints.remove(new Point((int)point.x, (int)point.y));
		if (oldPriceTag != null)
		{
			// This is the negated-coordinate key under which Redo parked the displaced tag.
			priceTagPoints.remove(new Point((int)-oldPriceTag.x, (int)-oldPriceTag.y));
			oldPriceTag.setManualFacePosX((int)point.x);
			oldPriceTag.setManualFacePosY((int)point.y);
			oldPriceTag.setNotEdited();
			priceTagPoints.put(new Point((int)point.x, (int)point.y), oldPriceTag);
		}

		selectedPriceTag.setManualFacePosX(oldKey.x);
		selectedPriceTag.setManualFacePosY(oldKey.y);
		selectedPriceTag.setNotEdited();
		priceTagPoints.put(oldKey, selectedPriceTag);

	}

	@Override
	public void Redo() {
		Point newKey = new Point((int)point.x, (int)point.y);
		oldPriceTag = priceTagPoints.get(newKey);
		if (oldPriceTag != null && !selectedPriceTag.equals(oldPriceTag)) {
			// For example, a tag at x 120, y 40 gets face position -120, -40 and is stored under
			// that key, which leaves the pin's key free.
			oldPriceTag.setManualFacePosX((int)-oldPriceTag.x);
			oldPriceTag.setManualFacePosY((int)-oldPriceTag.y);
			oldPriceTag.setEdited();
			priceTagPoints.put(new Point((int)-oldPriceTag.x, (int)-oldPriceTag.y), oldPriceTag);
		}
		oldKey = new Point(selectedPriceTag.getManualFacePosX(),
				selectedPriceTag.getManualFacePosY());
		priceTagPoints.remove(oldKey);
		selectedPriceTag.setManualFacePosX((int)point.x);
		selectedPriceTag.setManualFacePosY((int)point.y);
		selectedPriceTag.setEdited();
		priceTagPoints.put(newKey, selectedPriceTag);
		data.setSelectedPriceTagFlag(false);
	}

}
