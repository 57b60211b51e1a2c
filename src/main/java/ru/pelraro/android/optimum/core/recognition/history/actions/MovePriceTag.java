package ru.pelraro.android.optimum.core.recognition.history.actions;

import android.graphics.Point;

import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistoryItem;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPageData;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;

/**
 * Moves or resizes the selected price tag; beforeChange and afterChange must bracket the edit.
 */
public class MovePriceTag extends RecognitionHistoryItem {

	private int posXBefore;
	private int posYBefore;
	private int heightBefore;
	private int widthBefore;
	private int posXAfter;
	private int posYAfter;
	private int heightAfter;
	private int widthAfter;
	private RealogramPageData data;
	private RealogramPriceTagPoint priceTag;
	private RealogramPoint point;

	public MovePriceTag(RealogramPageData data)
	{
		this.data = data;
		priceTag = data.getSelectedPriceTag();
		point = data.getSelectedPin();
	}

	@Override
	public void Undo() {

		priceTag.x = posXBefore;
		priceTag.y = posYBefore;
		priceTag.height = heightBefore;
		priceTag.width = widthBefore;
		priceTag.setNotEdited();
		// Reselects the tag and pin and enters creation mode so the tag is editable again.
		data.setSelectedPriceTag(priceTag);
		data.setSelectedPin(point);
		data.setCreatePriceTagFlag(true);

	}

	@Override
	public void Redo() {
		// Acts on the tag captured at construction and reselects it, since the current selection
		// may differ from the one at construction. A redone AddPriceTag puts a new tag object
		// under the same face point, so the tag is taken from there when it is present.
		RealogramPriceTagPoint current = data.getPriceTagPointsForEditing().get(
				new Point(priceTag.getManualFacePosX(), priceTag.getManualFacePosY()));
		if (current != null)
			priceTag = current;
		data.setSelectedPriceTag(priceTag);
		data.setSelectedPin(point);
		priceTag.x = posXAfter;
		priceTag.y = posYAfter;
		priceTag.height = heightAfter;
		priceTag.width = widthAfter;
		priceTag.setEdited();
	}

	/**
	 * Snapshots geometry before the gesture; coordinates are truncated to int.
	 */
	public void beforeChange() {
		posXBefore = (int)priceTag.x;
		posYBefore = (int)priceTag.y;
		heightBefore = priceTag.height;
		widthBefore = priceTag.width;
	}

	public void afterChange() {
		posXAfter = (int)priceTag.x;
		posYAfter = (int)priceTag.y;
		heightAfter = priceTag.height;
		widthAfter = priceTag.width;
	}

}
