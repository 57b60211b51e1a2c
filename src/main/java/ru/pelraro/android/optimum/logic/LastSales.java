/*
 * Read-only row of a last-sales query, filled by field mapping from the named columns: order
 * number and date, document type name, amount, rate, unit sign and client id and name. There are
 * no setters, so values come only from the database mapping.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public class LastSales
{
	@DatabaseField(name = "orNumber")
	private String	_orderNumber;
	
	@DatabaseField(name = "orDate")
	private Date	_orderDate;
	
	@DatabaseField(name = "DocTypeShortName")
	private String	_documentTypeName;
	
	@DatabaseField(name = "Amount")
	private double	_amount;
	
	@DatabaseField(name = "Rate")
	private double	_rate;
	
	@DatabaseField(name = "UnitSign")
	private String	_unitSignature;
	
	/**
	 * The ClientId column is stored here and returned by getClientId.
	 */
	@DatabaseField(name = "ClientId")
	private int		_fid;
	
	@DatabaseField(name = "ClientName")
	private String	_faceName;
	
	public LastSales()
	{
	}
	
	public String getOrderNumber()
	{
		return _orderNumber;
	}
	
	public Date getOrderDate()
	{
		return _orderDate;
	}
	
	public String getDocumentTypeName()
	{
		return _documentTypeName;
	}
	
	public double getAmount()
	{
		return _amount;
	}
	
	/**
	 * Divides the amount by the rate: for example amount 200 and rate 4 give 50. As a double
	 * division, a rate of 0 yields infinity or NaN rather than an exception.
	 */
	public double getRatedAmount()
	{
		return _amount / _rate;
	}
	
	public String getUnitSignature()
	{
		return _unitSignature;
	}
	
	public int getClientId()
	{
		return _fid;
	}
	
	public String getClientName()
	{
		return this._faceName;
	}
}
