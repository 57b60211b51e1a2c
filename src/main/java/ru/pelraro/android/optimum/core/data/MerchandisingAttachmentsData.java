/*
 * Supplies the attachment list of the current merchandising document in the editing session. init
 * takes the document from the session manager and maps the document type's binary attributes by
 * id, falling back to attribute 823 from persistent storage when the type has none. It then copies
 * every attachment with an attribute id other than -1 into an ObjectImage and sorts the list by
 * attribute. delete and changeItemAttribute find document attachments by file name and change the
 * document itself. getAllItems wraps each image with a synced flag.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import ru.pelraro.android.optimum.baseui.gallery.IFileItem;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.states.Session;

public class MerchandisingAttachmentsData extends AttachmentsListData
{
	private BaseMerchandising _document;
	private SparseArray<Attribute> _binaryAttributes;
	private SessionManager _editingManager;
		
	@Override
	public void init(Bundle arguments)
	{
		_editingManager = Services.getSessionManager();
		if (_editingManager != null)
		{
			_document = (BaseMerchandising) _editingManager.getSession().getCurrentDocument();
		}

		// With no session manager or no current document, init returns early and leaves the item
		// list and attribute map as they were.
		if (_document == null)
		{
			return;
		}
		_binaryAttributes = getBinaryAttributes(_document);
		// When the type defines no binary attributes, the fallback attribute from persistent
		// storage is stored under its own id so the sort and getAttributes have an entry to use.
		if (_binaryAttributes.size() == 0)
		{
			PersistentFacade pf = PersistentFacade.getInstance();
			Attribute a = pf.get(Attribute.class, 823);
			_binaryAttributes.put(a.id(), a);
		}

		getItems().clear();
		DocumentAttachmentsCollection c = _document.getAttachments();
		if (c != null)
		{
			for (DocumentAttachment a : c)
			{
				// Attachments with attribute id -1 are left out of the list.
				if (a.getAttrID() != -1)
				{
					ObjectImage img = new ObjectImage();
					img.setAttrId(a.getAttrID());
					img.setFileName(a.getFileName());
					img.setId(a.getItemID());
					img.setState(a.getState());
					getItems().add(img);
				}
			}
		}
		Collections.sort(getItems(), new Comparator<ObjectImage>()
		{
			@Override
			public int compare(ObjectImage lhs, ObjectImage rhs)
			{
				Attribute lhsA = _binaryAttributes.get(lhs.getAttrId());
				Attribute rhsA = _binaryAttributes.get(rhs.getAttrId());
				// Orders by the attribute's sortIndex, with ties broken by attribute id. For
				// example, two attributes with sortIndex 2 and ids 10 and 7 give 10 - 7 = 3, so
				// the image with attribute 7 comes first.
				int diff = lhsA.sortIndex() - rhsA.sortIndex();
				if (diff == 0)
				{
					diff = lhsA.id() - rhsA.id();
				}
				return diff;
			}
		});
	}

	public IAttachmentNameFormat getFormat()
	{
		return new BaseMerchandising.AttachmentNameFormat(_document.type());
	}
	
	public boolean delete(ObjectImage item)
	{
		return delete(item.getFileName());
	}
	/**
	 * Removes the first attachment whose file name matches and returns the document's result.
	 * Returns false when no attachment matches.
	 */
	public boolean delete(String name)
	{
		for (DocumentAttachment a : _document.getAttachments())
		{
			if (a.getFileName().equals(name))
			{
				return _document.removeAttachment(a);
			}
		}
		return false;
	}

	public static SparseArray<Attribute> getBinaryAttributes(Document document)
	{
		// Keys the document type's binary attributes by their id in iteration order, for lookups
		// by an image's attribute id.
		Iterator<Attribute> iterator = document.type().getBinaryAttributes().iterator();
		SparseArray<Attribute> binaryAttributes = new SparseArray<Attribute>();
		Attribute attribute;
		while (iterator.hasNext())
		{
			attribute = iterator.next();
			binaryAttributes.append(attribute.id(), attribute);
		}
		return binaryAttributes;
	}
	
	public boolean isReadOnly()
	{
		return _editingManager.isCurrentSessionReadOnly();
	}

	@Override
	public SparseArray<Attribute> getAttributes()
	{
		return _binaryAttributes;
	}

	/**
	 * position indexes getItems(). Only the matching document attachment gets the new attribute;
	 * the ObjectImage and the sort order keep the old values until init runs again.
	 */
	public void changeItemAttribute(int position, int attr)
	{
		ObjectImage img = getItems().get(position);
		for (DocumentAttachment a : _document.getAttachments())
		{
			if (a.getFileName().equals(img.getFileName()))
			{
				a.setAttrID(attr);
				break;
			}
		}
	}		

	@Override
	public int getClientId()
	{
		return _document.getClient().id();
	}
	
	public BaseMerchandising getDocument()
	{
		return _document;
	}
	
	public SessionManager getSessionManager()
	{
		return _editingManager;
	}
	
	public Session getSession()
	{
		return _editingManager.getSession();
	}

	/**
	 * An image counts as synced when its matching attachment has quality 0. If several attachments
	 * match, the last one decides, and an image with no match counts as synced.
	 */
	public ArrayList<IFileItem> getAllItems()
	{
		ArrayList<IFileItem> result = new ArrayList<IFileItem>();
		for (final ObjectImage img : _items)
		{
			boolean synced = true;
			for (final DocumentAttachment a : _document.getAttachments())
			{
				if (a.getFileName().equals(img.getFileName()))
				{
					synced = a.getQuality() == 0;
				}
			}
			result.add(new AttachmentFileItem(img, synced));
		}
		return result;
	}
}
