/*
 * Removes the price tag attached to the pin selected at construction. It does this by moving the
 * tag in the page's tag map from the pin's integer x and y key to a key made of the tag's own
 * negated x and y. It sets a matching face position and marks the tag edited. Undo moves the tag
 * back to the pin's key and marks it not edited.
 */
package ru.pelraro.android.optimum.core.recognition.history.actions;

import android.graphics.Point;

import java.util.HashMap;

import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistoryItem;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPageData;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;

public class DeletePriceTag extends RecognitionHistoryItem {

	private RealogramPoint point;
	private RealogramPriceTagPoint priceTag;
	private HashMap<Point, RealogramPriceTagPoint> priceTagPoints;
	private RealogramPageData data;

	public DeletePriceTag(RealogramPageData data)
	{
		priceTagPoints = data.getPriceTagPointsForEditing();
		point = data.getSelectedPin();
		this.data = data;
	}

	@Override
	public void Undo() {
		// Null when the last Redo found no tag for the pin, in which case there is nothing to
		// restore.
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
		priceTag = priceTagPoints.get(new Point((int)point.x, (int)point.y));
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
