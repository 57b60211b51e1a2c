/*
 * Internal van document with no balance checking, trimming, payment or pricing. It can always be
 * printed and applies amount limits only to type 72.
 */
package ru.pelraro.android.optimum.logic.docs;

public class InternalDocument extends VanDocument
{
    private static final long serialVersionUID = 1L;

    @Override
    public final boolean isReadOnly()
    {
        if (super.isReadOnly())
            return true;

        int type = getType();
        // Beyond the base class's rule, types 3, 75, 72 and 73 lock once accepted; every other
        // type stays editable.
        switch (type)
        {
        case 3:
        case 75:
        case 72:
        case 73:
            return isAccepted();

        default:
            return false;
        }
    }

    @Override
    public ItemsDocument.BalanceChecking useBalanceChecking()
    {
        return ItemsDocument.BalanceChecking.No;
    }

    @Override
    public boolean isAmountLimitationUses()
    {
        return getType() == 72;
    }

    @Override
    public boolean isTrimmingUses()
    {
        return false;
    }

    @Override
    public boolean canPrint()
    {
        return true;
    }

    @Override
    public boolean isRequiresPayment()
    {
        return false;
    }

    @Override
    public boolean isPricing()
    {
        return false;
    }
}
