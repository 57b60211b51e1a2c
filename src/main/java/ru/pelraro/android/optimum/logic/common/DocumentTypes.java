/*
 * Gathers integer codes for document types, the Mask bit flags, and helpers that return fixed
 * groups of codes. The group methods build a new array on each call, so a caller can change its
 * copy without affecting anyone else. flagToMask turns a small flag number into a combination of
 * Mask bits, and unknown flags give 0.
 */
package ru.pelraro.android.optimum.logic.common;

/**
 * Document types described here.
 */
public class DocumentTypes {
	/**
	 * The codes are plain ints and are not contiguous. Order is 0, so an int that was never
	 * assigned compares equal to Order.
	 */
	public static final int Invoice             = 1;
	public static final int Debtor              = 71;
	public static final int Inventory           = 80;
	public static final int Act                 = 1603;
	public static final int ActMoneyback        = 11;
	public static final int InvoiceClientMoneyback = 10;
	public static final int Order               = 0;
	public static final int TastingOrder        = 14;
	public static final int OrderLoading        = 81;
	public static final int OrderMoneyback      = 12;
	public static final int PreOrder			= 15;
	public static final int ProducerPreOrder	= 603;
	public static final int Distribution        = 201;
	public static final int Mml                 = 207;
	public static final int Payment			    = 56;
	public static final int ScriptActionStoreAmounts	= 228;
	public static final int ScriptActionPrices = 229;
	public static final int ShowBalacesDetailDebts		= 227;
	public static final int Documents = 225;
	public static final int Posm		= 231;
	public static final int PosmDismantling		= 232;
	public static final int PosmAccounting		= 233;
	public static final int Status            = 374;
	public static final int InvoiceCIS          = 2;
    public static final int InvoiceVanUnloading  = 72;
    public static final int InvoiceMoveIn        = 74;
    public static final int InvoiceMoveOut       = 75;
    public static final int InvoiceAmortization  = 73;
    public static final int InvoiceCheckStocks   = 3;
    /**
     * These two bounds enclose 500 to 599; docEventEmail (503), docEventSMS (504) and
     * docEventPhoneCall (506) all fall inside that range.
     */
    public static final int docEventFirst       = 500;
    public static final int docEventLast        = 599;
    public static final int Inventory1           = 234;
    public static final int Contract            = 673;
    public static final int DayResult            = 104;
    public static final int OplataRecord = 103;
    public static final int ReportDebtor =106;

    public static final int Shipment            = 574;

    
    public static final int PowerPeriod = 200;

    public static final int Expense = 60;
    public static final int Issuance = 16;
    public static final int PrintScriptDocuments = 17;
    
    /**
     * Every constant here is a single, distinct bit, so masks combine with | and are tested with
     * &. The only exception is CanBeCreatedOnClient, which reuses the MobileEdit bit.
     */
    public class Mask {
    	public static final int Report       = 0x8;
    	public static final int Document     = 0x40;
    	public static final int Photo        = 0x20;
    	public static final int Merchandising= 0x10;
    	public static final int Selection    = 0x80;
    	public static final int Special      = 0x200;
    	public static final int LockKIS      = 0x100;
    	public static final int AgentAsClient  = 0x8000;
    	public static final int OwnFirmIgnore  = 0x4000;
    	public static final int PointsAsItems =  0x10000;    	
    	public static final int MobileEdit	 = 0x800;
    	/**
    	 * Same value as MobileEdit, so testing either name checks the same bit.
    	 */
    	public static final int CanBeCreatedOnClient = MobileEdit;

		public static final int Promotion = 0x80000;
		public static final int Realogram = 0x200000;
		public static final int Planogram = 0x400000;
		public static final int Recognition = 0x100000;
        public static final int RecognitionChild = 0x1000000;
    }
    
    public static final int OperationsType = 1601;    
    public static final int Operations = 1602;
    public static final int OperDemand = 1606;
    
    public static final int InvoiceAction		= 223;
    public static final int InvoicePromoAction	= 224;
	public static final int docObjAttrToClient  = 105;
	public static final int docEventSMS         = 504;
    public static final int docEventPhoneCall   = 506;
    public static final int OrderReturn = 1605;
    public static final int OrderSupply = 1604;
    public static final int OrderByAction = 16000007;
    public static final int Request             = 235; 
    public static final int NestleResultsMTDTopDBCCovering = 651;
    public static final int EventCreating 		= 236;
    public static final int InvoiceClientMoneybackCIS = 9;
    public static final int docReplace = 68;
    public static final int Deviations 			= 1611;
    public static final int EventEdit			= 1620;
    public static final int ReferenceImage      = 1610;
	public static final int Blank      = 1608;
    public static final int ReferenceWEB      = 1609;
    
    public static final int Demand              = 1600;    
	public static final int PaymentCancel = 16000029;
	public static final int docEventEmail = 503;

	public static final int TypicalBlank = 1607;
	
	/**
	 * getOrders includes OrderMoneyback, whereas getOrdersWithoutMoneyback puts OrderLoading in
	 * its place; the other four codes match.
	 */
	public static int[] getOrders() {
	    return new int[] { Order, OrderMoneyback, TastingOrder, OrderSupply, OrderReturn};
	}
	public static int[] getOrdersWithoutMoneyback() {
	    return new int[] { Order, OrderLoading, TastingOrder, OrderSupply, OrderReturn};
	}
	
	/**
	 * getInvoices includes InvoiceCIS, whereas getInvoicesWithoutCIS drops it and adds
	 * InvoiceClientMoneyback.
	 */
	public static int[] getInvoices() {
	    return new int[] { Invoice, InvoicePromoAction, InvoiceCIS, Debtor, Inventory, ActMoneyback, InvoiceAction };
	}
	public static int[] getInvoicesWithoutCIS() {
	    return new int[] { Invoice, InvoicePromoAction, Debtor, Inventory, ActMoneyback, InvoiceAction, InvoiceClientMoneyback };
	}
	/**
	 * The five internal invoice codes are 3 and 72 through 75.
	 */
	public static int[] getInternalInvoices() {
	    return new int[] { InvoiceCheckStocks, InvoiceAmortization, InvoiceVanUnloading, InvoiceMoveIn, InvoiceMoveOut };
	}
	public static int[] getRecommendedDocuments() {
	    return new int[] { Order, Invoice, PreOrder };
	}
	/**
	 * Flags 2 and 5 both map to Document, and any other flag not listed (for example 1 or 3)
	 * returns 0. A worked case: flag 8 gives 0x200 | 0x100 | 0x8 = 0x308.
	 */
	public static int flagToMask(int flag) {
		switch(flag) {
		case 0:
			return DocumentTypes.Mask.Merchandising;
		case 2:
			return DocumentTypes.Mask.Document;
		case 4:
			return DocumentTypes.Mask.Selection;
		case 5:
			return DocumentTypes.Mask.Document;
		case 6:
			// 0x10 | 0x20 = 0x30.
			return DocumentTypes.Mask.Merchandising | DocumentTypes.Mask.Photo;
		case 7:
			return DocumentTypes.Mask.Special | DocumentTypes.Mask.LockKIS;
		case 8:
			return DocumentTypes.Mask.Special | DocumentTypes.Mask.LockKIS | DocumentTypes.Mask.Report;
		}
		return 0;
	}
}
