/*
 * Van document for invoices. Its balance-checking mode and discount use are static settings shared
 * by every instance, set through setBalanceChecking and useDiscounts(boolean). Editability depends
 * on type and acceptance. Fiscal status comes from a configured attribute id or, when none is set,
 * from the own firm. Samples drop the bill-printed flag.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.Map;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Invoice extends VanDocument
{
    @SuppressWarnings("unused")
    private static final String TAG = "Invoice";
    
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so a change applies to every Invoice and subclass at once; it starts as No.
	 */
	private static ItemsDocument.BalanceChecking checkingType = BalanceChecking.No;

	public static Invoice cast(Document document)
	{
		if ((document != null) && (document instanceof Invoice))
			return (Invoice) document;
		return null;
	}

	public static void setBalanceChecking(ItemsDocument.BalanceChecking type)
	{
		checkingType = type;
	}

	private static boolean useDiscounts;

	public static void useDiscounts(boolean flag)
	{
        useDiscounts = flag;
    }

    private DocumentAttributes _paymentAttributes;

	@Override
	public final boolean isReadOnly()
	{
		if (super.isReadOnly())
			return true;

		int type = getType();
		// Types 11 and 2 are always read-only. The listed types lock only after acceptance. Other
		// types stay editable unless the base class says otherwise.
		switch (type)
		{
		case 11:
		case 2:
		    return true;

		case 75:
		case 223:
		case 1:
		case 3:
		case 72:
		case 73:
			return isAccepted();

		default:
			return false;
		}
	}

	@Override
	public boolean isAmountLimitationUses()
	{
		return true;
	}

	@Override
	public boolean isTrimmingUses()
	{
		return false;
	}

	@Override
	public final BalanceChecking useBalanceChecking()
	{
		return checkingType;
	}

	@Override
	public boolean isAffectsOnBalance()
	{
		return true;
	}

	// fiscal document signature id
	private static int fiscalSign;

	public static void setFiscalSign(int fiscalSignId)
	{
		fiscalSign = fiscalSignId;
	}
	
	/**
	 * With a nonzero sign id, the invoice is fiscal when any attribute value has that id: sign 7
	 * and an attribute value with id 7 give true. With 0, the default, it is fiscal unless the own
	 * firm is a black juridical person.
	 */
	public boolean isFiscal()
	{
		if (fiscalSign != 0)
		{
		    for (Map.Entry<AttributeKey, AttributeValue> attr: getAttributes())
		    {
		        if (attr.getValue().id() == fiscalSign)
		            return true;
		    }
			return false;
		}
		
		return !getOwnFirm().isBlackJuridicalPerson();
	}

	@Override
	public boolean canChangeOwnFirm()
	{
		// With no master document the firm may change; a master of type 0 or 15 forbids it.
		Document master = master();
		if (master == null)
			return true;

		int tID = master.getType();

		if  ((tID == 0) || (tID == 15))
			return false;

		return true;
	}

	@Override
	public boolean isRequiresPayment()
	{
		return false;
	}

	public DocumentAttributes getPaymentAttributes()
    {
        // Created on first request and kept, so later calls get the same non-null object.
        if (_paymentAttributes == null)
            _paymentAttributes = new DocumentAttributes();
        return _paymentAttributes;
    }

    @Override
    public final boolean useDiscounts()
    {
        return useDiscounts;
    }

    @Override
    public Invoice sample(Person agent, Person client)
    {
        Invoice doc = (Invoice) super.sample(agent, client);
        // 1626 - "bill printed" attribute
        if (doc.getAttributes().contains(Attributes.ID.FISCAL_BILL_PRINTED))
            doc.setBillPrinted(false);
        return doc;
    }
    
    public void setBillPrinted(boolean isBillPrinted)
    {
        getAttributes().setValue(new AttributeKey(Attributes.ID.FISCAL_BILL_PRINTED),
                                new AttributeValue(isBillPrinted));
    }
}
