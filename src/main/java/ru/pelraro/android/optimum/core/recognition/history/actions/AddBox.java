/*
 * Adds a new pin at the view's centre, sized to the view's average width and height, and removes
 * it again on undo. Each Redo builds a fresh point that carries the manual ID and name saved by
 * the last Undo. Redo also raises the page's max cor ID and gives that value to the pin, selects
 * the pin and clears the selected price tag. Undo lowers the max cor ID again.
 */
package ru.pelraro.android.optimum.core.recognition.history.actions;

import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistoryItem;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPinView;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPageData;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;

public class AddBox extends RecognitionHistoryItem {

	private RealogramPageData data;
	private RealogramPoint point;
	private RealogramPinView imageView;
	private int index;
	private int manualID = 0;
	private String manualName = "";

	public AddBox(RealogramPageData data, RealogramPinView imageView)
	{
		this.data = data;
		this.imageView = imageView;
	}

	@Override
	public void Undo() {
		// Saved so that the next Redo recreates the pin with the same manual ID and name.
		manualID = point.getManualID();
		manualName = point.getManualName();
		data.getPinsForEditing().remove(index);
		imageView.setPins(data.getPinsForEditing());
		if (data.getSelectedPin() != null && data.getSelectedPin().equals(point))
			data.setSelectedPin(null);
		data.decreaseMaxCorId();
	}

	@Override
	public void Redo() {
		point = new RealogramPoint(imageView.getCenter().x, imageView.getCenter().y,
				imageView.getAverageWidth(), imageView.getAverageHeight());
		point.setEdited();
		point.setNew(true);
		point.setManualID(manualID);
		point.setManualName(manualName);
		data.increaseMaxCorId();
		point.setCorId(data.getMaxCorId());
		imageView.setPins(data.addPin(point));
		// Undo removes the entry at this position, which is the last index of the editing list
		// right after the add.
		index = data.getPinsForEditing().size() - 1;
		data.setSelectedPin(point);
		imageView.setSelectedPin(point);
		data.setSelectedPriceTag(null);
	}

}
