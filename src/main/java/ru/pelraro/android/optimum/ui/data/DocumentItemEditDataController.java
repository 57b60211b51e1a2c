/*
 * Backs the screen that edits the price and discounts of one document line. initState takes the
 * line, its document and the discount limits from the data container and works on a clone, so
 * edits stay off the document until commitChanges writes the clone back. It derives the allowed
 * cost and discount ranges and builds a fixed list of rows. getEditor opens a numeric dialog whose
 * watcher checks input against those ranges and, on done, applies the value to the clone, refills
 * the derived rows and notifies list listeners. hasChanges compares the clone with the untouched
 * original.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Value;
import ru.pelraro.android.optimum.ui.DocumentItemEditActivity;
import ru.pelraro.android.optimum.ui.common.IEditorProvider;
import ru.pelraro.android.optimum.ui.common.ValueInputDialog;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class DocumentItemEditDataController extends AbstractState implements IEditorProvider {
    /**
     * Row ids shared by the list and by the switches in click handling, validation and refresh;
     * the name row uses -1, so it matches none of them.
     */
    private final static int kAmount             = 0;
    private final static int kPercentDiscount    = 1;
    private final static int kMoneyDiscount      = 2;
    private final static int kShipmentPrice      = 3;
    private final static int kItemSum            = 4;
    private final static int kItemDiscount       = 5;

	private DocumentItem _item;
	private DocumentItem _original;

	private ArrayList<SimpleItem> _list;
	private ItemsDocument _document;
	private Value _discount;
	private double _minCost;
	private double _maxCost;
	private double _maxDiscount;	
	private double _maxDiscountInPercents;

	@Override
	protected void initState(DataContainer data) {
		
		_original = (DocumentItem) data.get(DocumentItem.class);
		// Edits go to the clone only; the original is kept for hasChanges and is never modified
		// here.
		_item = _original.clone();
		_document = (ItemsDocument) data.get(Document.class);
		_discount = (Value) data.get(Value.class);
		
		// When the discount is not editable, the four range fields keep their default 0 and the
		// three editable rows are shown as not changeable.
		if (isChangeableDiscountValue())
		{
			// Example: cost 100, discount min 5 and max 30 give _minCost 70, _maxDiscount 30 and
			// _maxCost 95; with max 120 the discount is capped at the cost (100, i.e. 100%) and
			// _minCost stays 0.
			if (_discount.max() < _item.getCost()) {
				_minCost = _item.getCost() - _discount.max();
				_maxDiscount = _discount.max();
				_maxDiscountInPercents = _discount.maxInPercents();
			}
			else {
				_maxDiscount = _item.getCost();
				_maxDiscountInPercents = MathUtils.roundCurrency(_maxDiscount / _item.getCost() * 100);
			}
			_maxCost = _item.getCost() - _discount.min();
		}

		buildItemList();
	}
	
	@Override
	public int getItemCount() {
		return _list.size();
	}

	@Override
	public Item getItem(int position) {
		return _list.get(position);
	}

	@Override
	public int getItemId(int position) {
		return _list.get(position).id();
	}
	
	@Override
	protected Class<? extends Activity> activityClass() {
		return DocumentItemEditActivity.class;
	}

	private void buildItemList(){

        // Capacity matches the seven rows added below.
        _list = new ArrayList<SimpleItem>(7);
		
		final boolean isChangeableValue = isChangeableDiscountValue();
		String shipmentCaption = getString(R.string.discount_header);
		String percentCaption = shipmentCaption;
		
		String shipmentPriceCaption = getString(R.string.shipment_price);
        // Editable captions show their allowed range through the discount_format resource, with
        // percent bounds suffixed by '%'.
        if(isChangeableValue)
		{
			String format = getString(R.string.discount_format);

			shipmentPriceCaption = String.format(format, 
					shipmentPriceCaption, 
					ToString.money(_minCost),
					ToString.money(_maxCost));
			shipmentCaption = String.format(format, 
					shipmentCaption, 
					ToString.money(_discount.min()),
					ToString.money(_maxDiscount));
			percentCaption = String.format(format,
					percentCaption,
					ToString.real(_discount.minInPercents()) + '%',
					ToString.real(_maxDiscountInPercents) + '%');
		}
        else
            percentCaption += "(%)";

        _list.add(new SimpleItem(-1, getString(R.string.item_name),
				_item.product().name()));
		_list.add(new SimpleItem(kAmount, getString(R.string.item_amount),
				ToString.amount(_item.getAmount())));
        // The editable rows start empty and are filled from the clone by setChangeableValues at
        // the end.
        _list.add(new SimpleItem(kPercentDiscount, percentCaption, "", isChangeableValue));
        _list.add(new SimpleItem(kMoneyDiscount, shipmentCaption, "", isChangeableValue));
		_list.add(new SimpleItem(kShipmentPrice, shipmentPriceCaption, "", isChangeableValue));
		_list.add(new SimpleItem(kItemSum, getString(R.string.doc_item_sum), ""));
		_list.add(new SimpleItem(kItemDiscount, getString(R.string.item_discount), ""));
		setChangeableValues();
	}
		
	/**
	 * Returns true only for the price and the two discount rows, and only while the discount is
	 * editable; any other id gives false.
	 */
	public boolean handleListItemClick(int id) {
		
		boolean result = false;
		switch(id){		
		case kShipmentPrice:
        case kMoneyDiscount:
        case kPercentDiscount:
			result = isChangeableDiscountValue();
			break;
		}
		return result;
	}

	@Override
	public Dialog getEditor(Context context, final int id) {
		
		// The watcher captures the row id, so validation and applying the value act on the same
		// row the dialog was opened for.
		ValueInputDialog.ValueWatcher watcher = new ValueInputDialog.ValueWatcher() {			
			@Override
			public void onDone(String doneText) {
				refreshValues(id, doneText);				
			}
			
			@Override
			public boolean isValid(String value) {
				return validateValue(id, value);
			}
			
			@Override
			public String getErrorDescription() {
				return getString(R.string.msg_out_of_range);
			}
		};
		
		PropertiesItem item = CollectionUtil.find(_list, id);
		ValueInputDialog dialog = new ValueInputDialog(context, item.name(), watcher);
		// The dialog starts from the row's current text parsed back to a number.
		dialog.setValue(Convert.toDouble(item.getValue()));
		
		return dialog;
	}

	public String caption() {
		DocumentType type = _document.type();
		return getResources().getString(R.string.document_item_edit_activity_header, type.name());
	}
	
	/**
	 * Editing needs a discount limit, a non-empty range (min differs from max) and a cost above
	 * the minimum discount.
	 */
	private boolean isChangeableDiscountValue() {
		return _discount != null 
				&& _discount.min() != _discount.max()
				&& _item.getCost() > _discount.min();
	}
	
	/**
	 * Only the edited quantity is set on the clone; the other rows follow because
	 * setChangeableValues recomputes all five shown values from it.
	 */
	private void refreshValues(int id, String text) {
		
		final double value = Convert.toDouble(text);
		switch(id){	
		case kShipmentPrice:
			_item.setCostRoubles(value);
			break;
		case kMoneyDiscount:
			_item.setMoneyDiscount(value);
			break;
		case kPercentDiscount:
			// An unchanged percentage is not applied to the item again.
			if (value != _item.percentDiscount()) {
				_item.setPercentDiscount(value);
			}
			break;
		}
		setChangeableValues();
		fireListChanged();
	}
	
	/**
	 * Bounds are inclusive: with min 5 and _maxDiscount 30, a money discount of 30 passes and
	 * 30.01 fails; ids other than the three editable rows are rejected.
	 */
	private boolean validateValue(int id, String text) {
		
		final double value = Convert.toDouble(text);
		switch(id){	
		case kPercentDiscount:
			if (_discount.minInPercents() > value || value > _maxDiscountInPercents) {
				return false;
			}
			break;

		case kMoneyDiscount:
			if (_discount.min() > value || value > _maxDiscount) {
				return false;
			}
			break;
			
		case kShipmentPrice:
			if (_minCost > value || value > _maxCost) {
				return false;
			}
			break;

		default:
			return false;
		}
		return true;
	}		

	private void setValue(int id, String value) {
		SimpleItem item = CollectionUtil.find(_list, id);
		if (item != null) {
			item.setValue(value);
		}
	}
	
	private void setChangeableValues() {

		setValue(kPercentDiscount, ToString.real(_item.percentDiscount()));
		setValue(kMoneyDiscount, ToString.money(_item.moneyDiscount()));
		setValue(kShipmentPrice, ToString.money(_item.getCostRoubles()));
		setValue(kItemSum, ToString.money(_item.getSumRoubles()));
		// The line discount shown is the difference between getSum and getSumRoubles of the clone.
		setValue(kItemDiscount, ToString.money(_item.getSum() - _item.getSumRoubles()));
        // Runs on every refresh, including the first fill from buildItemList.
        _document.notifyDiscountTouch();
	}
	
	public void commitChanges() {
		// The edited clone replaces the line in the document's item set.
		_document.getItems().set(_item);
	}
	
	/**
	 * Only cost and money discount are compared; a percentage change counts only through its
	 * effect on these.
	 */
	public boolean hasChanges() {
		return (_item.getCost() != _original.getCost()
				|| _item.moneyDiscount() != _original.moneyDiscount());
	}
}
