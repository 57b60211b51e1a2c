/*
 * Records a printed payment in the temp_PrintedPayment table. saveFrom copies the payment's id
 * parts, GUID and number plus the master document's number, stamps the current time, and stores
 * the record at once. remove sets the removed flag and stores the object again. createDocumentId
 * rebuilds a Document.ID from the stored id parts.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "temp_PrintedPayment")
public final class PrintedPayment {
    
    @DatabaseField(name = "orID")
    private int _id;
    
    @DatabaseField(name = "MasterFID")
    private int _agentId;
    
    @DatabaseField(name = "OwnerDistID")
    private int _ownerDistId;
    
    @DatabaseField(name = "GUID")
    private String _guid;
    
    @DatabaseField(name = "orNumber")
    private String _number;
    
    @DatabaseField(name = "orMasterNumber")
    private String _masterNumber;
    
    @DatabaseField(name = "PrintDate")
    private Date _printDate;
    
    /**
     * This field has no DatabaseField annotation; remove sets it just before the object is handed
     * to put again.
     */
    private boolean _removed;

    public PrintedPayment() {
    }
    
    public PrintedPayment(int id, int agentId, int ownerDistId, String guid, String number, String masterNumber, Date printDate) {
        _id = id;
        _agentId = agentId;
        _ownerDistId = ownerDistId;
        _guid = guid;
        _number = number;
        _masterNumber = masterNumber;
        _printDate = printDate;
    }
    
    /**
     * The master document supplies only its number. Both document numbers are converted with
     * toString, so neither may be null.
     */
    public static PrintedPayment saveFrom(Payment payment, Document master) {
    	
    	int id = payment.getId().id();
    	int agentId = payment.getId().agentId();
    	int ownerDistId = payment.getId().ownerDistId();
		String guid = payment.getPaymentGuid();
		String number = payment.getDocumentNumber().toString();
		String masterNumber = master.getDocumentNumber().toString();
		// The print date is the moment of the save call, not any date taken from the payment.
		Date printDate = DateUtils.now();
		
        PrintedPayment result = new PrintedPayment(id, agentId, ownerDistId, guid, number, masterNumber, printDate);
        result.update();
        
        return result;
    }
    
    public int getId() {
        return _id;
    }
    
    public int getAgentId() {
    	return _agentId;
    }
    
    public int getOwnerDistId() {
		return _ownerDistId;
	}
    
    public String getGuid() {
        return _guid;
    }
    
    public String getNumber() {
        return _number;
    }

    public String getMasterNumber() {
        return _masterNumber;
    }
    
    public Date getPrintDate() {
        return _printDate;
    }
    
    /**
     * The flag is set before update, so the object passed to put already reflects the removal.
     */
    public void remove() {
        _removed = true;
        update();
    }
    
    public boolean isRemoved() {
        return _removed;
    }

    private void update() {
        // Every save hands the whole object to PersistentFacade, both on creation and on removal.
        PersistentFacade.getInstance().put(this, null);
    }
    
    /**
     * The argument order id, agentId, ownerDistId matches the parts read from payment.getId() in
     * saveFrom, so the payment's id comes back unchanged.
     */
    public Document.ID createDocumentId() {
    	return new Document.ID(_id, _agentId, _ownerDistId);
    }
}
