/*
 * Collects numeric document type ids, bit flags for type masks, fixed groups of related type ids,
 * and lookups. The attribute helpers read an attribute from a document type and fall back to the
 * agent's attribute when the type has none; the accessors at the end load a DocumentType record by
 * id through PersistentFacade.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.Attributes;
import ru.pelraro.android.optimum.persistent.PersistentFacade;

public class DocumentTypes {
    public final static int Order = 0;
    public final static int Shipment = 374;
    public final static int Invoice = 1;
    public final static int InvoiceCIS = 2;
    public final static int InvoiceCheckStocks = 3;
    public final static int InvoiceClientMoneybackCIS = 9;
    public final static int InvoiceClientMoneyback = 10;
    public final static int ActMoneyback = 11;
    public final static int	OrderMoneyback					=	12;
    public final static int				TastingOrder			= 14;
    public final static int				PreOrder			= 15;
    public final static int				Issuance			= 16;
    public final static int				PrintScriptDocuments= 17;
    public final static int				Payment				= 56;
    public final static int				InvoiceVanUnloading	= 72;
    public final static int InvoiceAmortization = 73;
    public final static int InvoiceMoveIn = 74;
    public final static int InvoiceMoveOut = 75;
    public final static int InvoiceAction = 223;
    public final static int InvoicePromoAction = 224;
    public static final int ScriptActionStoreAmounts = 228;
    public static final int ScriptActionPrices = 229;
    public static final int Posm = 231;
    public static final int ReferenceImage = 1610;
    public static final int PosmDismantling = 232;
    public static final int Inventory = 80;
    public static final int OrderLoading = 81;
    public static final int Expense = 60;
    public static final int Contract = 673;
    public final static int			PowerPeriod				= 200;
    public final static int Distribution = 201;
    public final static int Debtor = 71;
    public final static int Blank = 1608;
    public final static int OplataRecord = 103;
    public final static int Demand = 1600;
    public final static int Operations = 1602;
    public final static int OperDemand = 1606;
    public final static int OperationsType = 1601;
    public final static int Act = 1603;
    public final static int DayResult = 104;
    public final static int ReferenceWEB		= 1609;
    /**
     * docEventFirst (500) and docEventLast (599) bound a range holding the email (503), SMS (504)
     * and phone call (506) event types.
     */
    public final static int docEventFirst = 500;
    public final static int docEventEmail = 503;
    public final static int docEventSMS = 504;
    public final static int docEventPhoneCall = 506;
    public final static int docEventLast = 599;
    public final static int docObjAttrToClient = 105;
    public final static int	NestleResultsMTDTopDBCCovering	= 651;
    public final static int	ProducerPreOrder	= 603;
    public final static int				Mml						= 207;
    public final static int				OrderSupply						= 1604;
	public final static int				Documents						= 225;
	public final static int				Deviations						= 1611;
    public final static int                Inventory1                 = 234;
	public final static int				TypicalBlank					= 1607;

    public final static int	OrderReturn					= 1605;

	public final static int 			 Request = 235; 
	public final static int 			EventCreating = 236;
	public final static int 			docReplace = 68;

	public static final int ReportDebtor = 106;
    public static final int ShowBalacesDetailDebts = 227;
    public static final int PosmAccounting = 233;


	/**
	 * Each flag is a single bit, so flags combine with |: Report 8, Merchendising 16, Photo 32,
	 * Document 64, Selection 128, LockKIS 256, Special 512, OwnFirmIgnore 16384.
	 */
	public class Mask {
        public static final int				Report							= 0x8;
        public static final int				Document						= 0x40;
        public static final int				LockKIS							= 256;
        public static final int				Selection						= 128;
        public static final int				Merchendising					= 16;
        public static final int				Photo							= 32;
        public static final int				Special							= 512;
        public static final int				OwnFirmIgnore					= 16384;
    }



	/**
	 * Each call allocates a new array, so a caller may change it without affecting later calls.
	 */
	public static int[] getOrders()
	{
		int[] vals = new int[6];
		vals[0] = Order;
		vals[1] = OrderLoading;
		vals[2] = OrderMoneyback;
		vals[3] = TastingOrder;
		vals[4] = OrderSupply;
		vals[5] = OrderReturn;
		return vals;
	}

	/**
	 * The set of getOrders minus OrderMoneyback, in the same relative order.
	 */
	public static int[] getOrdersWithoutMoneyback()
	{
		int[] vals = new int[5];
		vals[0] = Order;
		vals[1] = OrderLoading;
		vals[2] = TastingOrder;
		vals[3] = OrderSupply;
		vals[4] = OrderReturn;
		return vals;
	}


	

    /**
     * Besides invoice types this group also holds Debtor, Inventory and ActMoneyback.
     */
    public static int[] getInvoices()
    {
		int[] vals = new int[7];
		vals[0] = Invoice;
		vals[1] = InvoicePromoAction;
		vals[2] = InvoiceCIS;
		vals[3] = Debtor;
		vals[4] = Inventory;
		vals[5] = ActMoneyback;
		vals[6] = InvoiceAction;
        return vals;
    }

    /**
     * The getInvoices set without InvoiceCIS.
     */
    public static int[] getInvoicesWithoutCIS()
    {
		int[] vals = new int[6];
		vals[0] = Invoice;
		vals[1] = InvoicePromoAction;
		vals[2] = Debtor;
		vals[3] = Inventory;
		vals[4] = ActMoneyback;
		vals[5] = InvoiceAction;
        return vals;
    }

    /**
     * Internal invoice types: check stocks, amortization, van unloading, move in and move out.
     */
    public static int[] getInternalInvoices()
    {
		int[] vals = new int[5];
		vals[0] = InvoiceCheckStocks;
		vals[1] = InvoiceAmortization;
		vals[2] = InvoiceVanUnloading;
		vals[3] = InvoiceMoveIn;
		vals[4] = InvoiceMoveOut;
        return vals;
    }


	public static int[] getRecommendedDocuments(){
		int[] vals = new int[3];
		vals[0] = Order;
		vals[1] = Invoice;
		vals[2] = PreOrder;
		return vals;
	}
	/**
	 * Maps an attribute flag to mask bits: flags 2 and 5 both give Document (64), flag 6 gives
	 * 32|16 = 48, flag 8 gives 512|256|8 = 776, and any flag not listed, such as 1 or 3, gives 0.
	 */
	public static int flagToMask(int attributeFlag)
	{
		int mask = 0;
		switch (attributeFlag)
		{
			case 0:
				mask = Mask.Merchendising;
				break;
			case 2:
				mask = Mask.Document;
				break;
			case 5:
				mask = Mask.Document;
				break;

			case 4:
				mask = Mask.Selection;
				break;
			case 6:
				mask = Mask.Photo | Mask.Merchendising;
				break;
			case 7:
				mask = Mask.Special | Mask.LockKIS;
				break;

			case 8:
				mask = Mask.Special | Mask.LockKIS | Mask.Report;
				break;
				
		}
		
		return mask;
	}


	/**
	 * The document type's own value wins; the agent's attribute is the fallback, and null comes
	 * back when neither has one.
	 */
	public static AttributeValue getAttributeValue(DocumentType dt, int attributeCodeID)
	{
		AttributeValue attributeValue = dt.attributes().getFirstValue(attributeCodeID);
		if (attributeValue == null)
			attributeValue = Persons.getAgentAttribute(attributeCodeID);
	
		return attributeValue;
	}
	public static int getAttributeValueInteger(DocumentType dt, int attributeCodeID)
	{
		AttributeValue value = getAttributeValue(dt, attributeCodeID);
		// A missing value reads as 0, so getAttributeValueBoolean is true only for positive
		// integers.
		return value != null ? value.getInteger() : 0;
	}
	public static boolean getAttributeValueBoolean(DocumentType dt, int attributeCodeID)
	{
		return getAttributeValueInteger(dt, attributeCodeID) > 0;
	}	
	public static String getAttributeString(DocumentType dt, int attributeCodeID)
	{
		AttributeValue attributeValue = dt.attributes().getFirstValue(attributeCodeID);
		if (attributeValue == null)
			attributeValue = Persons.getAgentAttribute(attributeCodeID);

		// The default from Attributes applies only when neither the type nor the agent has a
		// value; otherwise the value's text is used as it is.
		String result = Attributes.defaultStringValueFor(attributeCodeID);
		if (attributeValue != null)
			result = attributeValue.getText();
		
		return result;
	}

	public static DocumentType mml() 
	{
		return get(Mml);
	}


	public static DocumentType contract() {
			return get(Contract);
	}
	public static DocumentType preOrder() 
	{
		return get(PreOrder);
	}

	public static DocumentType powerPeriod() 
	{
		return get(PowerPeriod);
	}

	public static DocumentType documents() 
	{
		return get(Documents);
	}

    /**
     * Loads type Inventory1 (234), not Posm (231).
     */
    public static DocumentType posm() {
        return get(Inventory1);
    }

    public static DocumentType get(int id)
	{
		return PersistentFacade.getInstance().get(DocumentType.class, id);
	}	
}
