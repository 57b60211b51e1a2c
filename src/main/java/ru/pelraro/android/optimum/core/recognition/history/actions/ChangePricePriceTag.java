/*
 * Sets a manual price on a price tag and puts the earlier price back on undo. While the page is in
 * tag-creating mode, Redo takes the currently selected tag instead of the one captured at
 * construction.
 */
package ru.pelraro.android.optimum.core.recognition.history.actions;

import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistoryItem;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPageData;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;

public class ChangePricePriceTag extends RecognitionHistoryItem {

	RealogramPageData data;
	private RealogramPriceTagPoint priceTag;
	private double priceOld;
	private double priceNew;

	public ChangePricePriceTag(RealogramPageData data, double newPrice)
	{
		this.data = data;
		priceTag = data.getSelectedPriceTag();
		priceNew = newPrice;
	}

	@Override
	public void Undo() {
		priceTag.setManualPrice(priceOld);
		priceTag.setNotEdited();
	}

	@Override
	public void Redo() {
		if (data.isCreatePriceTag()) {
			priceTag = data.getSelectedPriceTag();
		}
		// Read on each Redo, so that Undo restores the price held just before this change.
		priceOld = priceTag.getManualPrice();
		priceTag.setManualPrice(priceNew);
		priceTag.setEdited();
	}

}
