/*
 * A persistent compliance mark on a shelf photo. It records its document and photo keys, a
 * rectangle from posX, posY, width and height, product, rack and shelf indices, an item id with
 * its name, a planogram id, an action type and a comment. The shorter constructor creates a random
 * UUID and passes type 4 to the full one. The full constructor stores every value and looks up the
 * item name once through RecognitionHelper.getItemName.
 */
package ru.pelraro.android.optimum.logic.recognition;

import java.util.UUID;

import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.logic.docs.Document;

public class PlanogramComplianceItem extends Persistent {
	/**
	 * An inner, non-static class that groups the same four document and photo keys the outer class
	 * stores.
	 */
	public class ID {
		private int _ownerDistId;
		private Document.ID _docId;
		private int _photoOwnerDistId;
		private String _photoGuid;
		
		public ID(int docOwnerDistId, Document.ID docId, int photoOwnerDistId, String photoGuid) {
			_ownerDistId = docOwnerDistId; 
			_docId = docId;
			_photoOwnerDistId = photoOwnerDistId;
			_photoGuid = photoGuid;
		}
		public int getOwnerDistId() {
			return _ownerDistId;
		}
		
		public Document.ID getDocId() {
			return _docId;
		}
		
		public int getPhotoOwnerDistId() {
			return _photoOwnerDistId;
		}
		
		public String getPhotoGuid() {
			return _photoGuid;
		}
	}
	
	private int _ownerDistId;
	private Document.ID _docId;
	private int _photoOwnerDistId;
	private String _photoGuid;
	
	/**
	 * The generated or restored UUID is kept apart from the caller-supplied integer _id.
	 */
	private UUID _guid;
	private int _id;
	
	private int _posX;
	private int _posY;
	private int _height;
	private int _width;
	
	private int _productIndex;
	private int _rackIndex;
	private int _shelfIndex;
	
	private int _iID;
	private String _iName;
	private int _planogramId;
	
	private int _actionType;
	
	private String _comment;
	
	
	/**
	 * Leaves every field at its default, including a null _guid and null strings.
	 */
	public PlanogramComplianceItem () {
		super(4);
	}
	
	public PlanogramComplianceItem(int docOwnerDistId, Document.ID docId,
			int photoOwnerDistId, String photoGuid, int id,
			int posX, int posY, int height, int width,
			int productIndex, int rackIndex, int shelfIndex, int itemId,
			int planogramId, int actionType, String comment) {
		// Each call gets a new UUID, so two items built from equal arguments still have different
		// guids.
		this(docOwnerDistId, docId, photoOwnerDistId, photoGuid, UUID.randomUUID(), id, 
			 posX, posY, height, width,
			 productIndex, rackIndex, shelfIndex, itemId,
			 planogramId, actionType, comment, 4);
	}
	public PlanogramComplianceItem(int docOwnerDistId, Document.ID docId,
			int photoOwnerDistId, String photoGuid, UUID guid, int id,
			int posX, int posY, int height, int width,
			int productIndex, int rackIndex, int shelfIndex, int itemId,
			int planogramId, int actionType, String comment, int type) {
		super(type);
		_ownerDistId = docOwnerDistId;
		_docId = docId;
		_photoOwnerDistId = photoOwnerDistId;
		_photoGuid = photoGuid;
		_guid = guid;
		_id = id;
		_posX = posX;
		_posY = posY;
		_height = height;
		_width = width;
		_productIndex = productIndex;
		_rackIndex = rackIndex;
		_shelfIndex = shelfIndex;
		_iID = itemId;
		// The name is fixed at construction time, and later calls to getItemName are not reflected
		// in it.
		_iName = RecognitionHelper.getItemName(itemId);
		_planogramId = planogramId;
		_actionType = actionType;
		_comment = comment;
	}
	public int getOwnerDistId() {
		return _ownerDistId;
	}
	
	public Document.ID getDocId() {
		return _docId;
	}
	
	public int getPhotoOwnerDistId() {
		return _photoOwnerDistId;
	}
	
	public String getPhotoGuid() {
		return _photoGuid;
	}

	public int getPosX() {
		return _posX;
	}

	public int getPosY() {
		return _posY;
	}
	
	public int getWidth() {
		return _width;
	}
	
	public int getHeight() {
		return _height;
	}
	
	public int getIID() {
		return _iID;
	}
	
	public String getItemName() {
		return _iName;
	}
	
	public String getGuid() {
		// Gives the UUID text in upper case, matching the form DocsLink uses for its id.
		return _guid.toString().toUpperCase();
	}
	
	public int getId() {
		return _id;
	}
	
	public int getProductIndex(){
		return _productIndex;
	}

	public int getRackIndex(){
		return _rackIndex;
	}

	public int getShelfIndex(){
		return _shelfIndex;
	}

	public int getPlanogramId() {
		return _planogramId;
	}

	public int getActionType() { return _actionType; }

	/**
	 * A null comment is returned as an empty string.
	 */
	public String getComment() { return _comment == null ? "" : _comment; }
}
