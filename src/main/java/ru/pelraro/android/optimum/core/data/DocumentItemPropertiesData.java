/*
 * Edits one line of the current session document on a detached clone. init finds the line by the
 * "document_item_id" argument, copies it, asks the document's discount manager for the allowed
 * discount and derives matching cost and discount bounds. The screen reads getList, checks input
 * with isValid, and passes accepted values to refreshValues, which changes the clone and rebuilds
 * the list; save finally writes the clone back into the document. The bounds are computed once in
 * init, from the line's cost at that moment, so init must run before any other method.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.TextPropertyItem;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Value;

public class DocumentItemPropertiesData extends InitableImpl {

	/**
	 * Display rows in fixed order: name (id -1), amount, percent discount, money discount,
	 * shipment price, sum and total discount.
	 */
	private List<PropertyItem> _list;
	/**
	 * The same rows keyed by id; entries are overwritten on each rebuild.
	 */
	private SparseArray<PropertyItem> _properties;

	private ItemsDocument _document;
	/**
	 * Untouched line kept only for comparison in wasChanged; _item is the working copy that edits
	 * change and save stores.
	 */
	private DocumentItem _original;
	private DocumentItem _item;
	private Value _discount;

	/**
	 * Allowed shipment price range, set only when the discount is changeable; otherwise both stay
	 * 0.
	 */
	private double _minCost;
	private double _maxCost;

	/**
	 * Upper limits for the money and percent discounts, capped so the discount never exceeds the
	 * item cost.
	 */
	private double _maxDiscount;
	private double _maxDiscountInPercents;

	/**
	 * These ids are also the row ids in the list and the cases handled by refreshValues, isValid
	 * and canBeChanged.
	 */
	public static final int PROPERTY_AMOUNT = 0;
	public static final int PROPERTY_PERCENT_DISCOUNT = 1;
	public static final int PROPERTY_MONEY_DISCOUNT = 2;
	public static final int PROPERTY_SHIPMENT_PRICE = 3;
	public static final int PROPERTY_ITEM_SUM = 4;
	public static final int PROPERTY_ITEM_DISCOUNT = 5;

	@Override
	public void init(Bundle args) {
		_list = new ArrayList<>();
		_properties = new SparseArray<>();

		SessionManager manager = Services.getSessionManager();
		_document = (ItemsDocument) (manager == null ? null : manager.getSession().getCurrentDocument());
		_original = _document.getItems().getById(
				args.getInt("document_item_id"));
		_item = _original.clone();
		_discount = _document.getDiscountManager().valueFor(_document, _item);

		// Example: cost 100, discount max 30 and min 5 give _minCost 70, _maxDiscount 30 and
		// _maxCost 95.
		if (isChangeableDiscountValue()) {
			if (_discount.max() < _item.getCost()) {
				_minCost = _item.getCost() - _discount.max();

				_maxDiscount = _discount.max();
                _maxDiscountInPercents = _discount.maxInPercents();
			} else {
				_maxDiscount = _item.getCost();
                _maxDiscountInPercents = RounderUtils.roundCurrency(_maxDiscount / _item.getCost() * 100.0);
			}

			// Highest price is the cost minus the smallest allowed discount.
			_maxCost = _item.getCost() - _discount.min();
		}

		buildItemList();
	}
	
	public void refreshValues(int id, String newValue)
	{
		double str_value = Convert.toDouble(newValue);
		
		switch (id)
        {
            case PROPERTY_AMOUNT:
                break;
            case PROPERTY_PERCENT_DISCOUNT:
                if (str_value != _item.percentDiscount()) {
                    _item.setPercentDiscount(str_value);
                }
                break;
            case PROPERTY_MONEY_DISCOUNT:
                _item.setMoneyDiscount(str_value);
                break;
            case PROPERTY_SHIPMENT_PRICE:
                _item.setCostRoubles(str_value);
                break;
        }
		// Rebuilds so that the derived rows, sum and total discount, show the new value.
		buildItemList();
	}

	/**
	 * Validation check for the position properties.
	 *
	 * @param id
	 *            - property id. Must be one of the {@link #PROPERTY_AMOUNT
	 *            PROPERTY_*}
	 * @param value
	 *            - property value as a string.
	 * @return <code>true</code> in case of valid <code>value</code> param and
	 *         <br>
	 *         <code>false</code> otherwise.
	 */
	public boolean isValid(int id, String value)
	{
		// Non-numeric text makes BigDecimal throw NumberFormatException, which is reported as
		// invalid.
		try
		{
			BigDecimal val = new BigDecimal(value);

			switch (id)
			{
				// Amount and unknown ids fall through to the final false, so they are never valid.
				case PROPERTY_AMOUNT:
					break;
				case PROPERTY_PERCENT_DISCOUNT:
					return isInRange(val, _discount.minInPercents(), _maxDiscountInPercents);
				case PROPERTY_MONEY_DISCOUNT:
					return isInRange(val, _discount.min(), _maxDiscount);
				case PROPERTY_SHIPMENT_PRICE:
					return isInRange(val, _minCost, _maxCost);
			}
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		return false;
	}

	/**
	 * Both ends are inclusive; BigDecimal.valueOf uses the double's string form, so 30.0 compares
	 * equal to the input "30".
	 */
	private boolean isInRange(BigDecimal val, double a, double b)
	{
		BigDecimal min = BigDecimal.valueOf(a);
		BigDecimal max = BigDecimal.valueOf(b);

		return val.compareTo(min) >= 0 && val.compareTo(max) <= 0;
	}

	public List<PropertyItem> getList() {
		return _list;
	}

	/**
	 * Only the three discount and price rows can ever be edited, and only while the discount range
	 * is open.
	 */
	public boolean canBeChanged(int propertyId) {
		switch (propertyId) {
		case PROPERTY_PERCENT_DISCOUNT:
		case PROPERTY_MONEY_DISCOUNT:
		case PROPERTY_SHIPMENT_PRICE:
			return isChangeableDiscountValue();
		default:
			return false;
		}
	}

	public DocumentType getDocumentType() {
		return _document.type();
	}

	/**
	 * Editable only when a discount exists, its min and max differ, and the item cost is above the
	 * minimum discount.
	 */
	private boolean isChangeableDiscountValue() {
		if (_discount == null)
			return false;

		// discount limits
		if (_discount.min() == _discount.max())
			return false;

		// product price limit
		if (_item.getCost() <= _discount.min())
			return false;

		// all is okay, discount can be changed =)
		return true;
	}

	/**
	 * Rebuilds from the clone's current state; editable rows get headers showing the allowed range
	 * through the discount_format string, read-only rows get plain headers.
	 */
	private void buildItemList() {
		Context context = getContext();

		_list.clear();

		_list.add(buildItem(-1, context.getString(R.string.item_name), _item
				.product().name()));
		_list.add(buildItem(0, context.getString(R.string.item_amount), ToString.amount(_item.getAmount())));

		boolean canBeChanged = isChangeableDiscountValue();

		String discountHeader = context.getString(R.string.discount_header);
		String shipmentPrice = context.getString(R.string.shipment_price);
		String percentDiscount;
		String moneyDiscount;
		if (canBeChanged) {
			String discountFormat = context.getString(R.string.discount_format);

			percentDiscount = String.format(discountFormat, discountHeader,
					ToString.amount(_discount.minInPercents()) + "%",
                    ToString.amount(_maxDiscountInPercents) + "%");

			moneyDiscount = String.format(discountFormat, discountHeader,
                    RounderUtils.money(_discount.min()),
                    RounderUtils.money(_maxDiscount));

			shipmentPrice = String.format(discountFormat, shipmentPrice,
                    RounderUtils.money(_minCost),
                    RounderUtils.money(_maxCost));
		} else {
			// The shipment price header keeps its plain text, with no range.
			percentDiscount = discountHeader + "(%)";
			moneyDiscount = discountHeader;
		}

		_list.add(buildItem(PROPERTY_PERCENT_DISCOUNT, percentDiscount,
				ToString.amount(_item.percentDiscount()), canBeChanged));
		_list.add(buildItem(PROPERTY_MONEY_DISCOUNT,
				moneyDiscount,
                RounderUtils.money(_item.moneyDiscount()), canBeChanged));

		_list.add(buildItem(PROPERTY_SHIPMENT_PRICE,
				shipmentPrice,
                RounderUtils.money(_item.getCostRoubles()), canBeChanged));

		_list.add(buildItem(PROPERTY_ITEM_SUM, context
				.getString(R.string.doc_item_sum), RounderUtils.money(_item.getSumRoubles())));
		// Computed as getSum minus getSumRoubles of the working copy.
		_list.add(buildItem(PROPERTY_ITEM_DISCOUNT,
				context.getString(R.string.item_discount),
                RounderUtils.money(_item.getSum() - _item.getSumRoubles())));

		for (PropertyItem item : _list) {
			_properties.put(item.id(), item);
		}

        // Runs after every rebuild, including the first one from init.
        _document.notifyDiscountTouch();
	}

	private PropertyItem buildItem(int id, String entryName,
			String entryValue) {
		return buildItem(id, entryName, entryValue, false);
	}

	private PropertyItem buildItem(int id, String entryName,
			String entryValue, boolean canEdit) {
		PropertyItem item = new TextPropertyItem(id, entryName, entryValue);
		item.setEditable(canEdit);
		return item;
	}
	
	/**
	 * Replaces the document's line with the working copy; without this call all edits stay on the
	 * clone.
	 */
	public void save()
	{
		_document.getItems().set(_item);
	}
	
	public boolean wasChanged()
	{
		// Compares only cost and money discount with the original line.
		return _item.getCost() != _original.getCost() || _item.moneyDiscount() != _original.moneyDiscount();
	}
}
