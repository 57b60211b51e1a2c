/*
 * Holds a document's client, type and Document.ID. The annotations map columns fID2 and OrdType to
 * the client and type fields. They map orID and MasterFID to setters that write into the held ID,
 * so those setters need a non-null _id. Here isAutoSave always returns false.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.persistent.reflect.PersistentObjectMethod;

public class DocumentParams {
	@DatabaseField(name = "fID2", type = Integer.class)
	private Person _client;
	@DatabaseField(name = "OrdType", type = Integer.class)
	private DocumentType _type;
	
	/**
	 * The constructor stores the given ID without copying it, so setId and setMasterFid also
	 * change the caller's Document.ID object.
	 */
	private Document.ID _id;
	
	@PersistentObjectMethod(column = "orID", type = Integer.class)
	private void setId(int id){
		_id.setId(id);
	}
	
	@PersistentObjectMethod(column = "MasterFID", type = Integer.class)
	private void setMasterFid(int m){
		_id.setAgentId(m);
	}
	
	public DocumentParams(Document.ID id){
		_id = id;
	}
	
	public DocumentParams(int currentAgent, DocumentType docType, Person client){
		_client = client;
		_type = docType;
		_id= new Document.ID(0, currentAgent);
	}

	public DocumentParams(){
		this(new Document.ID());
	}

	public final Document.ID id(){
		return _id;
	}

	public final Person client(){
		return _client;
	}

	public final DocumentType type(){
		return _type;
	}

	public boolean isAutoSave(){
		return false;
	}
}
