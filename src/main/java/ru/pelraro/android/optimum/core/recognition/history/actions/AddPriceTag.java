/*
 * Creates a price tag at the view's centre for the pin selected at construction, and removes it on
 * undo. Redo raises the page's max price tag cor ID before reading it, so the new tag gets the
 * raised value; Undo lowers it again. Undo removes the tag from the page's tag map under the key
 * built from the tag's manual face position. It then clears the selected tag and the tag-creating
 * flag.
 */
package ru.pelraro.android.optimum.core.recognition.history.actions;

import android.graphics.Point;

import java.util.HashMap;

import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistoryItem;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPinView;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPageData;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;

public class AddPriceTag extends RecognitionHistoryItem {

	private HashMap<Point, RealogramPriceTagPoint> priceTagPoints;
	private RealogramPriceTagPoint priceTag;
	private RealogramPoint point;
	private RealogramPageData data;
	private RealogramPinView imageView;

	public AddPriceTag(RealogramPageData data, RealogramPinView imageView)
	{
		priceTagPoints = data.getPriceTagPointsForEditing();
		// Fixed at construction, so every Redo attaches the tag to the same pin even if the
		// selection has changed since.
		point = data.getSelectedPin();
		this.data = data;
		this.imageView = imageView;
	}

	@Override
	public void Undo() {
		priceTagPoints.remove(new Point(priceTag.getManualFacePosX(), priceTag.getManualFacePosY()));
		data.decreaseMaxPriceTagCorId();
		data.setSelectedPriceTag(null);
		data.setCreatePriceTagFlag(false);
		// Dropped here because each Redo builds a new tag object rather than reusing this one.
		priceTag = null;
		imageView.setPriceTagPoints(priceTagPoints);
		imageView.setCreatePriceTag(false);

	}

	@Override
	public void Redo() {
		priceTag = new RealogramPriceTagPoint((int)imageView.getCenter().x, (int)imageView.getCenter().y,
				imageView.getAverageWidth(),
				imageView.getAverageHeight(),
				0, (int) point.x, (int) point.y);
		priceTag.setEdited();
		data.increaseMaxPriceTagCorId();
		priceTag.setCorId(data.getMaxPriceTagCorId());
		imageView.setPriceTagPoints(data.addPriceTag(priceTag));
		data.setSelectedPin(point);
		data.setSelectedPriceTag(priceTag);
		data.setCreatePriceTagFlag(true);
	}

}
