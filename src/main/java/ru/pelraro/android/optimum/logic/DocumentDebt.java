/*
 * Row of the DS_DocsDebts table describing one document's shipment, payment date, cost and
 * remaining debt for a client. The persistence layer fills the annotated fields, and assembles the
 * document ID from the DocID and DocMasterFID columns through the two private setters. The
 * remaining methods judge the due date and whether payment can be made.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;

@PersistentObject(table="DS_DocsDebts")
public final class DocumentDebt {
   
	/**
	 * Created up front because the persistence setters write into it rather than replacing it.
	 */
	private Document.ID _id = new Document.ID();
	
	@DatabaseField(name="DocNumber")
	private String _docNumber;
	
	@DatabaseField(name="DocShippingDate")
	private Date _docShippingDate;

	@DatabaseField(name="DocPaymentDate")
	private Date _docPaymentDate;

	@DatabaseField(name="DocCost")
	private double _sum;

	@DatabaseField(name="Debt")
	private double _debt;

	@DatabaseField(name="DocPaymentTypeName")
	private String _docPaymentTypeName;
 
	@DatabaseField(name="DocTypeShortName")
	private String _docTypeShortName;

	@DatabaseField(name="ClientName")
	private String _clientName;
	
	@DatabaseField(name="ClientID")
	private int _clientID;
	
	public DocumentDebt(){}
	
	/**
	 * Type and payment-type names start as empty strings, since this constructor has no values for
	 * them.
	 */
	public DocumentDebt(String docNumber, Date docShippingDate,
						Date docPaymentDate, double sum, double debt, int clientId,
						String clientName, Document.ID id) {
		_docNumber = docNumber;
		_docShippingDate = docShippingDate;
		_docPaymentDate = docPaymentDate;
		_sum = sum;
		_debt = debt;
		_docPaymentTypeName = "";
		_docTypeShortName = "";
		_clientName = clientName;
		_clientID = clientId;
		_id = id;
	}

    @PersistentObjectMethod(column = "DocID", type = Integer.class)
	private void setId(int id) {
    	_id.setId(id);   	
    }

    @PersistentObjectMethod(column = "DocMasterFID", type = Integer.class)
	private void setAgentId(int agentId) {
    	_id.setAgentId(agentId);   	
    }

	public String type() {
		return _docTypeShortName;
	}

	public String paymentType() {
		return _docPaymentTypeName;
	}

	public String number() {
		return _docNumber;
	}

	public Date shippingDate() {
		return _docShippingDate;
	}

	public Date paymentDate() {
		return _docPaymentDate;
	}

	public double sum() {
		return _sum;
	}

	public double debt() {
		return _debt;
	}

	public Document.ID getId() {
		return _id;
	}
	
	public String clientName() {
		return _clientName;
	}
	
	public int clientID() {
		return _clientID;
	}
	
	public boolean isPeremptoryDay() {
		return DateUtils.isToday(_docPaymentDate);
	}
	
	/**
	 * Compares the current date with the payment date cut to its day by DateUtils.dateOnly.
	 */
	public boolean isOutstanding() {
		Date currentDate = DateUtils.nowDate();
		return currentDate.after(DateUtils.dateOnly(_docPaymentDate));
	}
	
	/**
	 * Requires a non-empty ID and that Documents.createDocument can build the document from it.
	 */
	public boolean canPay() {
		return !_id.isEmpty() && Documents.createDocument(_id) != null;
	}
}
