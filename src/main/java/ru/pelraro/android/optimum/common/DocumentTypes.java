package ru.pelraro.android.optimum.common;

public class DocumentTypes
{
    /**
     * @return Функция, возвращающая набор типов документов, относящихся к заказам.
     */
    public static int[] getOrders()
    {
        // Money-back orders count as orders here; getOrdersWithoutMoneyback swaps OrderMoneyback
        // for OrderLoading rather than just dropping it.
        return new int[] { Order, OrderMoneyback, TastingOrder, OrderSupply,
                OrderReturn };
    }

    /**
     * @return Функция, возвращающая набор типов документов, относящихся к заказам без возврата тары.
     */
    public static int[] getOrdersWithoutMoneyback()
    {
        // Same shape as getOrders but with OrderLoading in place of OrderMoneyback, so the two
        // lists differ in one entry and both have five.
        return new int[] { Order, OrderLoading, TastingOrder, OrderSupply,
                OrderReturn };
    }

    /**
     * @return Функция, возвращающая набор типов документов, относящихся к накладным.
     */
    public static int[] getInvoices()
    {
        // Each call returns a new array, so callers may change it without affecting other callers.
        return new int[] { Invoice, InvoicePromoAction, InvoiceCIS, Debtor, Inventory,
                ActMoneyback, InvoiceAction };
    }

    /**
     * @return Функция, возвращающая набор типов документов, относящихся к накладным без накладных CIS.
     */
    public static int[] getInvoicesWithoutCIS()
    {
        // Drops InvoiceCIS but adds InvoiceClientMoneyback, so this is not a plain subset of
        // getInvoices.
        return new int[] { Invoice, InvoicePromoAction, Debtor, Inventory,
                ActMoneyback, InvoiceAction, InvoiceClientMoneyback};
    }

    /**
     * @return Функция, возвращающая набор типов документов, относящихся к внутренним накладным.
     */
    public static int[] getInternalInvoices()
    {
        return new int[] { InvoiceCheckStocks, InvoiceAmortization,
                InvoiceVanUnloading, InvoiceMoveIn, InvoiceMoveOut };
    }

    /**
     * @return Функция, возвращающая набор типов документов, рекомендуемых к работе.
     */
    public static int[] getRecommendedDocuments()
    {
        // Returned in this order: Order, Invoice, PreOrder.
        return new int[] { Order, Invoice, PreOrder };
    }

    // Documents.
    public static final int Order = 0;
    public static final int Invoice = 1;
    public static final int InvoiceCIS = 2;
    public static final int InvoiceCheckStocks = 3;
    /**
     * The codes are not contiguous; 4 to 8 and 13 are not defined in this class.
     */
    public static final int InvoiceClientMoneybackCIS = 9;
    public static final int InvoiceClientMoneyback = 10;
    public static final int ActMoneyback = 11;        
    public static final int OrderMoneyback = 12;
    public static final int TastingOrder = 14;
    public static final int PreOrder = 15;
    public static final int Issuance = 16;
    public static final int PrintScriptDocuments = 17;
    /**
     * Amortization is 73 and van unloading is 72, so the order here does not follow the numbers.
     */
    public static final int InvoiceAmortization = 73;
    public static final int InvoiceVanUnloading = 72;
    public static final int InvoiceMoveIn = 74;
    public static final int InvoiceMoveOut = 75;	
    public static final int Shipment = 374;
    public static final int InvoiceAction = 223; // Документ "Накладная на акцию"
    
    public static final int Mml = 207;
    
    public static final int OrderLoading = 81;
    
    public static final int Debtor = 71;
    public static final int OperationsType = 1601;
    public static final int Demand = 1600;
    public static final int Operations = 1602;
    public static final int OperDemand = 1606;
    public static final int OrderReturn = 1605;
    public static final int Inventory = 80;
    public static final int Inventory1 = 234;

    public static final int Act = 1603;
    public static final int OrderSupply = 1604;
    public static final int TypicalBlank = 1607;
    public static final int Blank = 1608;
    public static final int ReferenceWEB = 1609;		// Документ "Справочники с сервера" 
    public static final int ReferenceImage = 1610;

    public static final int InvoicePromoAction = 224;

    public static final int Expense = 60;
    
    public static final int Contract = 673;
    
    public static final int Payment = 56;	
    
    public static final int Deviations = 1611;

    //Документ КОРК
    public static final int OplataRecord = 103;				// Дата оплаты
    public static final int DayResult = 104;				// Результаты дня
    public static final int docObjAttrToClient = 105;       // var_ua Документ "Реквизиты объекта -> контрагенту"
    
    //Документ Печать скрипта -> Отчет по задолженности
    public static final int ReportDebtor = 106;				// Отчет -> Отчет по задолженности
    
    //var_bel
	public static final int ScriptActionStoreAmounts = 228;		// Документ "Таблица обязательных остатков продуктов на момент проведения акции"
	public static final int ScriptActionPrices = 229;			// Документ "Акционные цены"
	
    public static final int ShowBalacesDetailDebts = 227; 		// Детализировать показатели (Остатки / Задолженности)
    public static final int Documents = 225; 					// Список разрешенных к выписке документов 
    
    public static final int Posm = 231; 
    public static final int PosmDismantling = 232; 
    public static final int PosmAccounting = 233; 
    
    public static final int EventCreating = 236; // Документ "Создание события"
    public static final int Request = 235; // Документ "Заявка"
    
    public static final int NestleResultsMTDTopDBCCovering = 651;
    
	//Event document types
	public static final int docEventFirst = 500;
	public static final int docEventEmail = 503;
	public static final int docEventSMS = 504;
	/**
	 * docReplace is 68, outside the 500 to 599 event range, despite sitting in this group.
	 */
	public static final int docReplace = 68;
	public static final int docEventPhoneCall = 506;
	public static final int docEventLast = 599;
	
	
	/**
     * Функция преобразования данных, полученных из таблицы Flags, в MASK для
     * таблицы DocumentsTypes.
     * 
     * @param flags Маска из таблицы Flags, ничего не значащая в таблице DocumentsTypes.
     * @return Маска, соответствующая флагу, пригодная для работы с таблицей DocumentsTypes.
     */
    public static int flagToMask(int flags)
    {
        // Any flags value outside 0 to 8 falls through the switch and gives mask 0.
        int mask = 0;
        switch (flags)
        {
            case 0:
                mask = Mask.Merchendising;
                break;
            // Flags 1 and 3 map to no mask bits, the same result as an unknown value.
            case 1:
            case 3:
                mask = 0;
                break;
            case 2:
            case 5:
                mask = Mask.Document;
                break;
            case 4:
                mask = Mask.Selection;
                break;
            case 6:
                mask = Mask.Photo | Mask.Merchendising;
                break;
            // Flags 7 and 8 differ only by Report; for 8 the mask is 0x200 | 0x100 | 0x8 = 0x308.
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
     * Bit values for the DocumentsTypes mask column; they are meant to be OR-ed together, so each
     * must stay a distinct bit.
     */
    public class Mask 
    {
        /**
         * Special is 0x200, one bit above LockKIS at 0x100.
         */
        public static final int Special = 0x200;

        public static final int Photo = 0x20; //0x1 << 5;
        public static final int Document = 0x40; //0x1 << 6;
        public static final int Selection = 0x80; // 0x1 << 7;
        public static final int Merchendising = 0x10; // 0x1 << 4;
        public static final int Report = 0x8; // 0x1 << 3;
        
        public static final int Realogram = 0x200000; // 0x1 << 21;
        public static final int Planogram = 0x400000; // 0x1 << 22;
        public static final int Promotion = 0x80000; // 0x1 << 19;
        public static final int Recognition = 0x100000; // 0x1 << 20;

        public static final int PointsAsItems = 0x01 << 16;
        
        public static final int LockKIS = 0x0100; // Выделение документов, выписанных на основе КИС 
        
        public static final int AgentAsClient = 0x01 << 15;		//Флаг объект показывать как агента
        
        public static final int OwnFirmIgnore = 0x4000;			//Не разграничивать документы по собственным фирмам
    }
}
