/*
 * Records a pin's position and size before and after an edit, and switches between the two on undo
 * and redo. The caller must call beforeChange before the edit and afterChange after it. Both work
 * on the pin selected at construction and store its x and y cast to int. If the price tag selected
 * at construction is stored under the pin's old position, it is rekeyed to the new position and
 * its face position is updated, so the tag keeps following the pin.
 */
package ru.pelraro.android.optimum.core.recognition.history.actions;

import android.graphics.Point;

import java.util.HashMap;

import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistoryItem;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPageData;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;

public class MoveBox extends RecognitionHistoryItem {

	private int posXBefore;
	private int posYBefore;
	private int heightBefore;
	private int widthBefore;
	private int posXAfter;
	private int posYAfter;
	private int heightAfter;
	private int widthAfter;
	private RealogramPageData data;
	private RealogramPriceTagPoint selectedPriceTag;
	private RealogramPoint point;
	private HashMap<Point, RealogramPriceTagPoint> priceTagPoints;

	public MoveBox(RealogramPageData data)
	{
		this.data = data;
		priceTagPoints = data.getPriceTagPointsForEditing();
		selectedPriceTag = data.getSelectedPriceTag();
		point = data.getSelectedPin();
	}

	@Override
	public void Undo() {
		Point key = new Point(posXAfter, posYAfter);
		RealogramPriceTagPoint priceTag = priceTagPoints.get(key);
		// The equality check leaves the map untouched when another tag sits under that key, or
		// when there was no selected tag.
		if (priceTag != null && priceTag.equals(selectedPriceTag))
		{
			priceTag.setManualFacePosX(posXBefore);
			priceTag.setManualFacePosY(posYBefore);
			priceTag.setNotEdited();
			key = new Point(posXAfter, posYAfter);
			// Remove before put; with equal before and after keys the tag would be lost the other
			// way round.
			priceTagPoints.remove(key);
			key = new Point(posXBefore, posYBefore);
			priceTagPoints.put(key, priceTag);
		}
		// The pin is restored even when no tag matched, so its position and size always return to
		// the before values.
		point.x = posXBefore;
		point.y = posYBefore;
		point.width = widthBefore;
		point.height = heightBefore;
		point.setNotEdited();
	}
	
	@Override
	public void Redo() {
		Point key = new Point(posXBefore, posYBefore);
		RealogramPriceTagPoint priceTag = priceTagPoints.get(key);
		if (priceTag != null && priceTag.equals(selectedPriceTag))
		{
			priceTag.setManualFacePosX(posXAfter);
			priceTag.setManualFacePosY(posYAfter);
			priceTag.setEdited();
			key = new Point(posXBefore, posYBefore);
			// Remove before put for the same reason as in Undo.
			priceTagPoints.remove(key);
			key = new Point(posXAfter, posYAfter);
			priceTagPoints.put(key, priceTag);
		}
		point.x = posXAfter;
		point.y = posYAfter;
		point.width = widthAfter;
		point.height = heightAfter;
		point.setEdited();
	}

	public void beforeChange() {
		posXBefore = (int)point.x;
		posYBefore = (int)point.y;
		heightBefore = point.height;
		widthBefore = point.width;
	}

	public void afterChange() {
		posXAfter = (int)point.x;
		posYAfter = (int)point.y;
		heightAfter = point.height;
		widthAfter = point.width;
	}

}
