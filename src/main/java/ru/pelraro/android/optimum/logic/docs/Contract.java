/*
 * Contract document whose validity period is stored in the orShippingDate and orShippingDateEnd
 * columns. The end date is kept no earlier than the start date, or no earlier than the current
 * time when no start is set. A contract with a zero rouble sum cannot be accepted. It becomes
 * read-only once accepted, and only a read-only contract can be printed. It always affects the
 * balance and is neither merchandising nor pricing.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.ZeroCostException;

public class Contract extends Document {

    private static final long serialVersionUID = 1L;


    private Date _contractDateStart;
    private Date _contractDateEnd;

    @PersistentObjectMethod(column = "orShippingDate", type = java.util.Date.class)
    public Date getContractDateStart() {
        return _contractDateStart;
    }

    @PersistentObjectMethod(column = "orShippingDateEnd", type = java.util.Date.class)
    public Date getContractDateEnd() {
        return _contractDateEnd;
    }

    @PersistentObjectMethod(column = "orShippingDate", type = java.util.Date.class)
    public void setContractDateStart(Date date) {
        _contractDateStart = checkChange(_contractDateStart, date);
    }

    @PersistentObjectMethod(column = "orShippingDateEnd", type = java.util.Date.class)
    public void setContractDateEnd(Date date) {
        Date contractDateStart = getContractDateStart();
        if (contractDateStart == null) {
            contractDateStart = DateUtils.now();
        }
        // Clamps an earlier end to the start: with a start on the 10th, an end of the 5th is
        // stored as the 10th. The result goes through checkChange, as the start date does.
        Date ancDate = date.before(contractDateStart) ? contractDateStart : date;
        _contractDateEnd = checkChange(_contractDateEnd, ancDate);
    }

    public static Contract cast(Document obj) {
        // Returns null for null or any other document type instead of throwing.
        if (obj != null && obj instanceof Contract) {
            return (Contract) obj;
        }
        return null;
    }

    @Override
    public void accept(IConstraint constraint) throws AcceptException {
        // Only a sum of exactly 0.0 is refused with ZeroCostException; any other sum goes on to
        // the base acceptance.
        if (getSumRoubles() == 0.0) {
            throw new ZeroCostException();
        } else {
            super.accept(constraint);
        }
    }

    @Override
    public boolean isReadOnly() {
        // Read-only when the base rules say so, or once the contract is accepted.
        return super.isReadOnly() ? true : isAccepted();
    }

    @Override
    public boolean canPrint() {
        return isReadOnly();
    }


    @Override
    public final boolean isAffectsOnBalance() {
        return true;
    }

    @Override
    public boolean isMerchandising() {
        return false;
    }

    @Override
    public boolean isPricing() {
        return false;
    }

}
