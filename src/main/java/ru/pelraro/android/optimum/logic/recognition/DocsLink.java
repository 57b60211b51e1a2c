/*
 * A persistent link from a parent document to a child document. Each side is identified by owner
 * distributor, master fid and document id, and the link also has a link type and an ID made of
 * owner distributor plus UUID. The document constructor uses distId as owner on both sides, takes
 * agentId and id from each document's ID, and makes a new random UUID. The long constructor
 * restores every field from stored values, and the no-argument constructor leaves _id null.
 */
package ru.pelraro.android.optimum.logic.recognition;

import java.util.UUID;

import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DocsLink extends Persistent {
	/**
	 * This is an inner, non-static class, so it is created through a DocsLink instance, as
	 * link.new ID(...).
	 */
	public class ID {
		private int ownerDistId;
		private UUID linkId;
		
		public ID(int ownerDistId) {
			this.ownerDistId = ownerDistId;
			this.linkId = UUID.randomUUID();
		}
		
		public ID(int ownerDistId, UUID linkId) {
			this.ownerDistId = ownerDistId;
			this.linkId = linkId;
		}
		
		public int getOwnerDistId() {
			return ownerDistId;
		}
		
		public String getIdString() {
			// Gives the UUID text in upper case.
			return this.linkId.toString().toUpperCase();
		}
	}

	private ID _id;
	private int _parentOwnerDistId;
	private int _parentMasterFid;
	private int _parentDocId;
	private int _childOwnerDistId;
	private int _childMasterFid;
	private int _childDocId;
	private int _linkType;

	
    public DocsLink() {
    	super(4);
    }
	public DocsLink(int distId, Document parentDoc, Document childDoc, int linkType) {
		super(4);
		_id = new ID(distId);
		_parentOwnerDistId=distId;
		// The parent and child sides both get distId as owner; only fid and document id come from
		// the documents.
		_parentMasterFid=parentDoc.getId().agentId();
		_parentDocId=parentDoc.getId().id();

		
		_childOwnerDistId=distId;
		_childMasterFid=childDoc.getId().agentId();
		_childDocId=childDoc.getId().id();

		
		_linkType=linkType;
	}

	public DocsLink(int distId, String linkId,
			int parentOwnerDistId, int parentMasterFid,
			int parentDocId, int childOwnerDistId,
			int childMasterFid, int childDocId,
			int linkType, int type) {
		super(type);
		// UUID.fromString throws IllegalArgumentException for a malformed linkId.
		_id = new ID(distId, UUID.fromString(linkId));
		_parentOwnerDistId = parentOwnerDistId;
		_parentMasterFid = parentMasterFid;
		_parentDocId = parentDocId;
		_childOwnerDistId = childOwnerDistId;
		_childMasterFid = childMasterFid;
		_childDocId = childDocId;
		_linkType = linkType;
	}
	public int getParentOwnerDistId() {
		return _parentOwnerDistId;
	}

	public int getParentMasterFid() {
		return _parentMasterFid;
	}

	public int getParentDocId() {
		return _parentDocId;
	}

	public int getChildOwnerDistId() {
		return _childOwnerDistId;
	}

	public int getChildMasterFid() {
		return _childMasterFid;
	}

	public int getChildDocId() {
		return _childDocId;
	}

	public int getLinkType() {
		return _linkType;
	}
	public ID getId() {
		return _id;
	}

	public boolean isSameChild(DocsLink link2) {
		// All three child keys must match; the parent side and link type are ignored.
		return this.getChildOwnerDistId() == link2.getChildOwnerDistId()
			&& this.getChildMasterFid() == link2.getChildMasterFid()
			&& this.getChildDocId() == link2.getChildDocId();
	}
	
	public boolean isChild(Document.ID childDocId) {
		// Only the document id is compared. Child id 15 matches any Document.ID whose id() is 15,
		// whatever its agent or owner.
		return getChildId() == childDocId.id();
	}

	public int getChildId() {
		return _childDocId;
	}
	

	public int getParentId() {
		return _parentDocId;
	}
	
	public String toString() {
		// For example, type 2, parent 10 and child 15 give "Link 2: Parent: 10, Child: 15".
		return String.format("Link %d: Parent: %d, Child: %d", _linkType, _parentDocId, _childDocId);
	}
	
}
