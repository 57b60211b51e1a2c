/*
 * Deletes the selected pin by setting its active flag to 0 and marking it edited, instead of
 * removing it from the page. If a price tag is stored under the pin's integer x and y, Redo moves
 * that tag to a key made of its own negated x and y and sets its face position to match. Undo sets
 * the flag back to 1 and returns the tag to the pin's key.
 */
package ru.pelraro.android.optimum.core.recognition.history.actions;

import android.graphics.Point;

import java.util.HashMap;

import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistoryItem;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPageData;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;

public class DeleteBox extends RecognitionHistoryItem {

	private RealogramPoint point;
	private RealogramPriceTagPoint priceTag;
	private HashMap<Point, RealogramPriceTagPoint> priceTagPoints;
	private RealogramPageData data;

	public DeleteBox(RealogramPageData data)
	{
		priceTagPoints = data.getPriceTagPointsForEditing();
		// Captured once here, because Redo clears the page's selected pin.
		point = data.getSelectedPin();
		this.data = data;
	}

	@Override
	public void Undo() {
		point.setNotEdited();
		point.setActiveFlag(1);
		if (priceTag == null)
			return;
		priceTagPoints.remove(new Point((int)-priceTag.x, (int)-priceTag.y));
		priceTag.setNotEdited();
		priceTag.setManualFacePosX((int)point.x);
		priceTag.setManualFacePosY((int)point.y);
		priceTagPoints.put(new Point((int)point.x, (int)point.y), priceTag);
	}

	@Override
	public void Redo() {
		point.setEdited();
		point.setActiveFlag(0);
		// Looked up again on every Redo and kept for Undo; null means the pin had no tag.
		priceTag = priceTagPoints.get(new Point((int)point.x, (int)point.y));
		data.setSelectedPin(null);
		if (priceTag == null)
			return;
		priceTagPoints.remove(new Point((int)point.x, (int)point.y));
		priceTag.setEdited();
		priceTag.setManualFacePosX((int)-priceTag.x);
		priceTag.setManualFacePosY((int)-priceTag.y);
		priceTagPoints.put(new Point((int)-priceTag.x, (int)-priceTag.y), priceTag);
		data.setSelectedPriceTag(null);
	}

}
