package ru.pelraro.android.optimum.logic.docs;

import android.util.SparseArray;

import java.math.BigDecimal;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.docs.ItemDetailsCollection.DetailType;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

/**
 * Single item of document ({@link Document})
 */
@PersistentObject(table = "DS_Orders_Items")
public final class DocumentItem implements Cloneable
{
	@DatabaseField(name = "Amount") double _amount;
	@DatabaseField(name = "OrderedAmount") double _orderedAmount;
	
	@DatabaseField(name = "ReservedAmount") double _reservedAmount;
	
	// document item with price in price list  
	@DatabaseField(name = "plID") int _priceListId = -1;
	
	@DatabaseField(name = "Cost") double _cost;
	@DatabaseField(name = "CostRoubles") double _costRoubles;
	
	// Amount, that was recommended to buy for this item
	@DatabaseField(name = "AmountRecommended") double _recommendedAmount;
	
	@DatabaseField(name = "iUnitID") int _unitID;
	
	@DatabaseField(name = "iID") int _itemId;

	double _customDiscount;
	
	private Product _product;
	
	private ItemDetailsCollection _details;
	
	public DocumentItem()
	{
	}
	
	public DocumentItem(int id)
	{
		_itemId = id;
	}

	/**
	 * Get {@link Product}, to which this item belongs
	 * 
	 * @return product
	 */
	public final Product product()
	{
	    // Loaded lazily by item id on first call and cached; later changes to _itemId do not
	    // reload it.
	    if (_product == null)
	        _product = PersistentFacade.getInstance().get(Product.class, _itemId);

	    return _product;
	}
	
	/**
	 * Get {@link Product} id
	 * 
	 * @return id of product
	 */
	public final int getItemId()
	{
		return _itemId;
	}
	
	/**
	 * Get entered amount of this item
	 * 
	 * @return amount
	 */
	public final double getAmount()
	{
		return _amount;
	}

	public final void setAmount(double amount)
	{
		_amount = amount;
	}
	
	public final double getOrderedAmount()
	{
		return _orderedAmount;
	}
	
	public final void setOrderedAmount(double orderedAmount)
	{
		_orderedAmount = orderedAmount;
	}

	public final double getReservedAmount()
	{
		return _reservedAmount;
	}
	
	public final void setReservedAmount(double reservedAmount)
	{
		_reservedAmount = reservedAmount;
	}
	
	/**
	 * Get recommended sales amount of this item
	 * 
	 * @return recommended amount
	 */
	public final double getRecommendedAmount()
	{
		return _recommendedAmount;
	}

	/**
	 * Set recommended sales amount for this item
	 * 
	 * @param amount
	 */
	public final void setRecommendedAmount(double amount)
	{
		_recommendedAmount = amount;
	}
	
	/**
	 * Get price list id, in which this item was bought
	 * 
	 * @return price list id
	 */
	public final int getPriceListId()
	{
		return _priceListId;
	}

	/**
	 * Get cost of item in price list with id = {@link #getPriceListId()}
	 * 
	 * @return cost of item
	 */
	public final double getCost()
	{
		return _cost;
	}
	
	public final void setCost(double cost)
	{
		_cost = cost;
	}
	
	/**
	 * Get cost of the item with discount (or any other change in price).
	 * If there is no discount/change, it equals to {@link #getCost()}
	 * @return cost with discount/change
	 */
	public final double getCostRoubles()
	{
		return _costRoubles;
	}

	public final void setCostRoubles(double costRoubles)
	{
		_costRoubles = costRoubles;
	}

	/**
	 * Get discount for the item alone
	 */
	public final double getCustomDiscount()
    {
	    // Percent off the undiscounted sum, e.g. sum 200 and sumRoubles 150 give 25. A zero sum
	    // divides by zero and yields NaN or infinity.
	    return 100. - getSumRoubles() / getSum() * 100.;
    }

	public final boolean isDiscountApplied()
	{
		return _cost != _costRoubles;
	}

	public final boolean trimMe(boolean concessionsOnly)
	{
		// With concessionsOnly, items with no reservation qualify; otherwise only reserved items
		// qualify. Either way the amount must exceed the reservation.
		return ((concessionsOnly) ? (_reservedAmount == 0.0) : (_reservedAmount > 0.0)) &&
				(_amount > _reservedAmount);
	}

    public final void setCustomDiscount(double discount)
    {
        _customDiscount = discount;
        // Stores the item discount percent and turns it into a per-unit price, e.g. sum 200 at 10
        // percent sets sumRoubles to 180, divided by amount.
        setSumRoubles(getSum() - getSum() * _customDiscount / 100.);
    }
    
	/**
	 * Get id of units, that was selected when item was bought
	 * 
	 * @return item's unit id
	 */
	public final int getUnitID()
	{
		return _unitID;
	}
	
	/**
	 * Set units after selecting package of item
	 * 
	 * @param unitID
	 */
	public final void setUnitID(int unitID)
	{
		_unitID = unitID;
	}
	
	/**
	 * Get whole cost of item (cost*amount) without discount (discount per item or for document)
	 * 
	 * @return sum of item
	 */
	public double getSum()
	{
	    // Both values go through their decimal strings so that, e.g., 3 × 0.1 gives 0.3 rather
	    // than a binary rounding artefact. Bonus units are left out of the sum.
	    return new BigDecimal(String.valueOf(getEnteredAmount())).
	            multiply(new BigDecimal(String.valueOf(getCost()))).doubleValue();
	}
	
	public final void setSumRoubles(double sum)
	{
		double amount = getEnteredAmount();
		// A near-zero amount would make the per-unit price blow up, so the price is then left
		// unchanged.
		if (amount > 0.00001)
			setCostRoubles(RounderUtils.roundCurrency(sum / amount));
	}

	/**
	 * Get whole cost of item (cost*amount) with discount per item (if set)
	 * 
	 * @return sum with discount per item
	 */
	public double getSumRoubles()
	{
	    // Discounted unit price times the entered amount, bonus units excluded.
	    return RounderUtils.roundCurrency(getCostRoubles(), getEnteredAmount());
	}

    public double moneyDiscount()
    {
        return (_cost - _costRoubles);
    }

    public double percentDiscount()
    {
        // A zero or negative cost would make the percentage meaningless or divide by zero, so zero
        // is reported.
        if (_cost <= 0.0)
        {
            Logger.warn(getClass().getSimpleName(),
                        "Cost of item (id = " + _itemId +") should be positive");
            return 0.0;
        }
        return moneyDiscount() * 100.0 / _cost;
    }

    public void setMoneyDiscount(double newVal)
    {
        _costRoubles = _cost - newVal;
    }

    public void setPercentDiscount(double newVal)
    {
        // Percent is turned into a money discount per unit, e.g. cost 50 at 20 percent takes 10
        // off.
        setMoneyDiscount(_cost * (newVal / 100.0));
    }
    
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append("Id: ");
		result.append(Integer.toString(_itemId));
		result.append(", amount: ");
		result.append(Double.toString(_amount));
		result.append(", priceListId: ");
		result.append(Integer.toString(_priceListId));
		result.append(", costRoubles: ");
		// The "costRoubles" label prints the undiscounted cost field.
		result.append(Double.toString(_cost));
		result.append(", unit: ");
		result.append(Integer.toString(_unitID));
		result.append(", recommendedAmount: ");
		result.append(Double.toString(_recommendedAmount));
		
		result.append(", bonusAmount: ");
		result.append(Double.toString(getBonusAmount()));
		return result.toString();
	}
	
	@Override
	public DocumentItem clone()
	{
		DocumentItem item = null;
		try
		{
			// The copy is shallow, so the details collection and cached product are shared with
			// the original.
			item = (DocumentItem) super.clone();
			// The recommended amount is not carried over to the copy.
			item.setRecommendedAmount(0);
		}
		catch (CloneNotSupportedException e)
		{
		}
		return item;
	}
	
	/**
	 * Identity is the product id alone, so two items for the same product are equal whatever their
	 * amounts.
	 */
	@Override
	public final int hashCode()
	{
		return _itemId;
	}
	
	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		
		if (obj == null || obj.getClass() != this.getClass())
			return false;
		
		DocumentItem di2 = (DocumentItem) obj;
		return (_itemId == di2._itemId);
	}
	
	public void setPriceList(int priceListId, double price)
	{
		_priceListId = priceListId;
		_cost = price;
	}
	
	public void setDetails(ItemDetailsCollection details)
	{
	    _details = details;
	}
	
	public ItemDetailsCollection details()
	{
	    return _details;
	}
	
	public void setPartialAmount(int id, double amount)
	{
	    if (_details == null)
	        _details = new ItemDetailsCollection(2);
	    
	    // Amounts of zero or less remove the part entry instead of storing it.
	    _details.setValue(DetailType.PART, id, amount);
	}

	public double getPartialAmount(int id)
	{
	    if (_details != null)
	    {
	        Double value = _details.getValue(DetailType.PART, id);
	        if (value != null)
	            return value.doubleValue();
	    }
	    return 0.0;
	}
	
	public void setBonusAmount(double amount)
	{
	    if (_details == null)
            _details = new ItemDetailsCollection(2);
	    
	    // Bonus amount is held as the single DISCOUNT detail with id 0.
	    _details.setValue(DetailType.DISCOUNT, 0, amount);
	}

    public double getBonusAmount()
    {
        if (_details != null)
        {
            Double value = _details.getValue(DetailType.DISCOUNT, 0);
            if (value != null)
                return value.doubleValue();
        }
        return 0.0;
    }
    
    public double getPartialAmountSum()
    {
        double result = 0.0;
        if (_details != null)
        {
            SparseArray<Double> parts = _details.getParts();
            if (parts != null)
            {
                for (int i = 0; i < parts.size(); ++i)
                    result += parts.valueAt(i).doubleValue();
            }
        }
        return result;
    }
    
    public double getEnteredAmount()
    {
        // Bonus units are part of the amount but are not charged for.
        return getAmount() - getBonusAmount();
    }

    /**
     * Replaces the bonus amount and shifts the total by the difference, e.g. amount 10 with bonus
     * 2 set to bonus 5 becomes 13. Returns false when nothing changed.
     */
    public boolean setDiscountAmount(double amount)
    {
        double discount = getBonusAmount();
        double sum = getAmount();
        
        if (amount != discount)
        {
            setBonusAmount(amount);
            
            double newAmount = (sum - discount);
            // A negative remainder keeps the old amount while the new bonus is still stored.
            if (newAmount >= 0.0)
                setAmount(newAmount + amount);
            return true;
        }
        return false;
    }

}
