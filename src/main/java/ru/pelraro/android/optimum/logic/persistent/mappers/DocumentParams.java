/*
 * Holds the header values of a document. Annotations tie the columns orID and MasterFID to private
 * setters that write into the held Document.ID, and tie fID2 and OrdType to the client and type
 * fields.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DocumentParams {

	@PersistentObjectMethod(column = "orID", type = Integer.class)
	private void setId(int id) {
		// The setters change the id object in place, so an id passed to the one-argument
		// constructor is changed as well.
		_id.setId(id);
	}
	
	@PersistentObjectMethod(column = "MasterFID", type = Integer.class)
	private void setMasterFid(int masterFid) {
		_id.setAgentId(masterFid);
	}

	@DatabaseField(name = "fID2", type = Integer.class)
	private Person _client;

	@DatabaseField(name = "OrdType", type = Integer.class)
	private DocumentType _type;

	private Document.ID _id;
	
	public DocumentParams(Document.ID id) {
		_id = id; 
	}
	
	public DocumentParams(int i_masterFID, DocumentType i_type, Person i_fID2) {

		_client = i_fID2;
		_type = i_type;
		// A new document starts with id 0 and the given master FID.
		_id = new Document.ID(0, i_masterFID);
	}

	public DocumentParams() {
		this(new Document.ID());
	}

	public final Document.ID id() {
		return _id;
	}

	public final Person client() {
		return _client;
	}

	public final DocumentType type() {
		return _type;
	}

	public boolean isAutoSave() {
		// Always false for this class.
		return false;
	}
}
