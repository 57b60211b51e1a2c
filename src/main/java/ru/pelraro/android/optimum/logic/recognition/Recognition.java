/*
 * Photo-based recognition document built on MerchendisingPhoto, holding the recognizer's realogram
 * per photo guid and the links to the documents it produces. Its change flag is its own: adding or
 * removing an attachment raises it, and isChanged reports only that flag, while the units cache it
 * hands out always reports a change. Field access and the documents tree are created on first
 * request and then reused. The selected follow-up document types are written into the content
 * attributes as ATTR_SELECTED values, which RecognitionConstraint later reads.
 */
package ru.pelraro.android.optimum.logic.recognition;

import com.syrodex.optimum.skynet.retail.model.out.OSERealogram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.HashSet;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchFieldsAccess;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.common.Attributes;

/* 
 *  Merchandising potential doc class;  - that means it may have a linked report documents...
 * 
 * */
public class Recognition extends MerchendisingPhoto
{
	private HashMap<String, OSERealogram> _recognizedImagesByGuid = new HashMap<String, OSERealogram>();
	private boolean _changedRecognition = false;
	private AlwaysAllowFields _mfa;

	private ProductsTree _recognitionDocumentsTree = null;

	@Override
	public MerchFieldsAccess getMerchFieldsAccess()
	{
		// Built once, on the first call, with the document type at that moment, and reused
		// afterwards. It allows editing of every field and returns the attribute list unchanged.
		if (_mfa == null)
			_mfa = new AlwaysAllowFields(getType());
		return _mfa;
	}

	public class AlwaysAllowFields extends MerchFieldsAccess
	{
		public AlwaysAllowFields(int docType)
		{
			super(docType);
		}

		@Override
		public boolean canEditMerchField(ObjId objId, int attrId)
		{
			return true;
		}

		@Override
		public List<Attribute> getVisibleAttributes(List<Attribute> list,
		                                            List<ProductTreeItem> tree)
		{
			return list;
		}

	}

	public class EmptyUnitsCache extends DocumentUnitsCache
	{
		public EmptyUnitsCache(DocumentType type)
		{
			super(type);
		}

		@Override
		public boolean isChanged()
		{
			return true;
		}
	}

	private EmptyUnitsCache _unitsCache;

	@Override
	public DocumentUnitsCache getUnitsCache()
	{
		// Created on the first call; its isChanged answers true regardless of content.
		if (_unitsCache == null)
			_unitsCache = new EmptyUnitsCache(type());
		return _unitsCache;
	}

	public static List<Attribute> getAttributesToMerchandise()
	{
		ArrayList<Attribute> attrs = new ArrayList<Attribute>();
		// The result holds one element if the store has the ATTR_SELECTED attribute and is empty
		// otherwise; it is never null.
		Attribute attr = PersistentFacade.getInstance().get(Attribute.class, Attributes.ID.ATTR_SELECTED);
		if (attr != null)
			attrs.add(attr);
		return attrs;
	}

	@Override
	public void setContentAttributes(MerchendisingItemsCollection items)
	{
		super.setContentAttributes(items);
		{
			// Runs after the base class has filled items, so each followed doc type then gets a
			// true ATTR_SELECTED value keyed by that type id.
			ArrayList<Integer> ids = RecognitionHelper.getFollowedDocTypes(this);

			AttributeValue av = new AttributeValue(true);
			for (Integer id : ids)
			{
				ObjAttributeKey key = new ObjAttributeKey(Attributes.ID.ATTR_SELECTED, new ObjId(
				9, id.intValue()));
				items.setValue(key, av);
			}
		}
	}

	public void clearAttributes()
	{
		// Walks the entries and removes each one's key from the same content attribute collection.
		Iterator<IAttributesCollection.Item<ObjAttributeKey>> it = getContentAttributes().entries();
		while (it.hasNext())
		{
			getContentAttributes().remove(it.next().key());
		}
	}

	private DocLinksCollection _links;

	public void setLinks (DocLinksCollection links)
	{
		_links = links;
	}

	/**
	 * Never returns null; an empty collection is created on first use.
	 */
	// типы документов, которые задал сценарий (fillRecognitionScriptSteps)
	private final HashSet<Integer> _forcedDocTypes = new HashSet<Integer>();
	// фото, результат распознавания которых не учитывается
	private final HashSet<String> _ignoreRecognizeResultGuids = new HashSet<String>();

	/**
	 * Returns the live set, not a copy, so callers add or remove types on it directly.
	 */
	public HashSet<Integer> getForcedDocTypes()
	{
		return _forcedDocTypes;
	}

	public DocLinksCollection getLinks()
	{
		if (_links == null)
			_links = new DocLinksCollection();
		return _links;
	}

	@Override
	public DocumentAttachment addAttachment (String guid, int id)
	{
		// The flag is raised before the base call runs, so it is set whatever that call returns.
		setChanged(true);
		return super.addAttachment(guid, id);
	}

	@Override
	public boolean removeAttachment (DocumentAttachment a)
	{
		setChanged(true);
		return super.removeAttachment(a);
	}

	public void setChanged(boolean b)
	{
		_changedRecognition = b;
	}

	@Override
	public boolean isChanged()
	{
		// Ignores the base class change tracking; only setChanged and the two attachment overrides
		// move this flag.
		return _changedRecognition;
	}


	@Override
	public boolean isReadOnly()
	{
		// States 5, 15, 16, 17, 18, 20 and 21 make the document read-only; any other state leaves
		// it editable.
		switch(getState())
		{
			case 5:
			case 15:
			case 16:
			case 17:
			case 18:
			case 20:
			case 21:
				return true;
			default:
				return false;
		}
	}

	public OSERealogram getImage(String guid)
	{
		return _recognizedImagesByGuid.get(guid);
	}

	public boolean hasImage(String guid)
	{
		return getImage(guid) != null;
	}

	/**
	 * Снимает отметку «не учитывать результат распознавания» с фото.
	 */
	public void clearIgnoreRecognizeResult(String guid)
	{
		_ignoreRecognizeResultGuids.remove(guid);
	}

	public void setRecognizedImage(String guid, OSERealogram image)
	{
		// A second call with the same guid replaces the earlier realogram.
		_recognizedImagesByGuid.put(guid, image);
	}

	public ProductsTree getRecognitionDocumentsTree(Script script)
	{
		// The script is used only when the tree is first built. Later calls return the cached tree
		// even when given a different script.
		if (_recognitionDocumentsTree==null)
		{
			_recognitionDocumentsTree = RecognitionHelper.getRecognitionDocumentsTree(this, script);
		}
		return _recognitionDocumentsTree;
	}

	/**
	 * True when the documents tree holds more than one item.
	 */
	public boolean hasDocumentsTree(Script script)
	{
		// A tree of zero or one item counts as no tree, and RecognitionConstraint then skips its
		// follow-up document check.
		return getRecognitionDocumentsTree(script).toList().size() > 1;
	}

	@Override
	public boolean isMerchandising()
	{
		return false;
	}

	@Override
	public boolean isMerchandisingPhoto()
	{
		return true;
	}
}
