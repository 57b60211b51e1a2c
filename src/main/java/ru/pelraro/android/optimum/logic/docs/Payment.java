/*
 * Payment document that needs a non-zero sum to be accepted or unaccepted, becomes read-only once
 * accepted, and can be printed only while read-only. Its payment type id comes from the master
 * ItemsDocument when there is one, and otherwise from the database, with a cash-first fallback
 * when the id is 0. It also supplies search text built from the type, number, formatted sum and
 * accept date, and a GUID derived from the document number. The static creation-type setting is
 * shared by every payment.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.ArrayList;
import java.util.UUID;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.ZeroCostException;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Payment extends Document implements ISearchable {

	private static final long serialVersionUID = 1L;

	public static Payment cast(Document doc) {
		return doc != null && doc instanceof Payment ? (Payment) doc : null;
	}

	@DatabaseField(name = "orBillNumber")
	private String _billNumber = "";

	// ---------------------------------------------------------------------
	// Properties

	/**
	 * GUID of the payment's receipt in the mobile cash register, made from its document number.
	 */
	public String getPaymentGuid() {
		// nameUUIDFromBytes yields a name-based (MD5) UUID, so the same document number always
		// maps to the same GUID; the bytes use the platform default charset.
		return UUID.nameUUIDFromBytes(getDocumentNumber().toString().getBytes()).toString();
	}

	public final String getBillNumber() {
		return _billNumber;
	}

	public final void setBillNumber(String billNumber) {
		_billNumber = checkChange(_billNumber, billNumber);
	}

	// ---------------------------------------------------------------------
	// Creation type constraint

	// Вид проверки на возможность задания/редактирования
	// атрибутов "Вид денег" и "Номер счета" в документах типа оплата,
	// налагаемой в условиях торговли ВАН.
	private static int AvailabilityCreationType;

	/**
	 * Sets type of availability of editing attributes "paymentView" and
	 * "billNumber".
	 */
	public static void setAvailabilityCreationType(int type) {
		AvailabilityCreationType = type;
	}

	public static int getAvailabilityCreationType() {
		return AvailabilityCreationType;
	}

	// ---------------------------------------------------------------------
	// Validation

	@Override
	public void accept(IConstraint constraint) throws AcceptException {

		// The comparison is exact, so only a sum of exactly zero is rejected, and the check comes
		// first, so the base acceptance never runs for such a payment.
		if (getSumRoubles() == 0.0)
			throw new ZeroCostException();

		super.accept(constraint);
	}

	@Override
	public void unaccept(IConstraint constraint) throws AcceptException {

		// Same zero-sum guard as accept, applied before the base unaccept runs.
		if (getSumRoubles() == 0.0)
			throw new ZeroCostException();

		super.unaccept(constraint);
	}

	@Override
	public boolean isReadOnly() {
		// Accepted payments are read-only even when the base class would allow edits; canPrint
		// relies on this.
		return super.isReadOnly() || isAccepted();
	}

	public void setCreditCondition(AttributeValue value) {
		// A null value is ignored, and any value already under the key stays unchanged.
		if (value != null) {
			getAttributes().setValue(
					new AttributeKey(-7), value);
		}
	}

	// ---------------------------------------------------------------------
	// Pricing

	@Override
	public boolean isPricing() {
		return false;
	}

	@Override
	public final boolean isAffectsOnBalance() {
		return true;
	}

	// ---------------------------------------------------------------------
	// Configuration

	@Override
	public boolean isMerchandising() {
		return false;
	}

	public int paymentTypeId() {
		// A master document takes priority and its payment type id is returned; it is cast to
		// ItemsDocument, so the master must be one.
		Document req = master();
		if (req == null) {

			// With id 0 no per-payment lookup is made, and the payment types from the database are
			// scanned instead.
			if (getId().id() == 0) {
				// Enumerating all available PaymentTypes with setted flag
				// 'isCash'.
				// If successfuly find one, its id will be used, else the
				// first available type is used.

				ArrayList<PaymentType> paymentTypes = PersistentFacade
						.getInstance().getCollection(PaymentType.class,
								DbOperations.getPaymentTypes(false));

				for (PaymentType paymentType : paymentTypes) {
					if (paymentType.isCash())
						return paymentType.id();
				}

				// If no cash type is found, the first type is used, or -1 for an empty list; e.g.
				// [non-cash A, cash B] gives B's id, and [non-cash A, non-cash C] gives A's id.
				return paymentTypes.isEmpty() ? -1 : paymentTypes.get(0).id();
			}

			DbOperation operation = DbOperations.getPaymentTypeForPayment(
					getId().id(), getId().agentId());
			// Looked up by the payment's id and agent id; a null result becomes -1.
			Integer paymentTypeObj = PersistentFacade.getInstance().get(
					Integer.class, operation);
			return paymentTypeObj != null ? paymentTypeObj : -1;
		}
		return ((ItemsDocument) req).getPaymentTypeId();
	}

	// ---------------------------------------------------------------------
	// Printing

	public boolean canPrint() {
		// Printing is allowed only for read-only payments, which includes every accepted one.
		return isReadOnly();
	}

	// ---------------------------------------------------------------------
	// ISearchable interface

	public int searchId() {
		return getId().id();
	}

	public String searchName() {
		return type() + " #" + getDocumentNumber();
	}

	public String searchComment() {
		return RounderUtils.money(getSumRoubles());
	}

	public String getSearchData() {
		// One searchable string of name, money-formatted rouble sum and short accept date/time,
		// separated by spaces.
		return searchName() + " " + searchComment() + " "
				+ ToString.dateTimeShort(acceptDate());
	}

	public int getPaymentType() {
		// Reads the payment-type attribute and defaults to the cash value when it is absent;
		// unlike paymentTypeId, it never consults the master or the database.
		AttributeValue v = getAttributes().getFirstValue(Attributes.ID.ATTR_PAYMENT_TYPE);
		return v != null ? v.id() : Attributes.Value.ATTR_PAYMENT_CASH;
	}
}
