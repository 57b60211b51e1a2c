/*
 * Gathers static POSM logic gated by a license and an agent rights bitmask. setLicense must run
 * first: until then every flag check fails. The rights flags decide which document lists the
 * dialogs receive, which status values an attribute offers, and whether POSM document types can be
 * created. The POSM document type ids are cached in a static set that setLicense clears. That set
 * is used to recognise POSM documents in a session and to count them for a visit.
 */
package ru.pelraro.android.optimum.logic.posm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.sync.common.LicenseType;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.StoreInfo;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.states.Session;

public class PosmEquipmentHelper
{
	/**
	 * Bit flags tested against _posmRights. The three public flags also form the mask that
	 * getChangePosmStatus returns and are the flag passed to the document query.
	 */
	private static final int FLAG_DOC_CREATE = 1 << 0;
	public static final int FLAG_POSM_ALLOWED = 1 << 1;
	public static final int FLAG_POSM_DONE = 1 << 2;
	public static final int FLAG_POSM_CONFIRMED = 1 << 3;

	/**
	 * Static state written only by setLicense.
	 */
	private static boolean _isLicenseAvailable = false;
	private static int _posmRights = 0;
	
	/**
	 * Filled lazily by initPosmDocTypes; null means the ids are not loaded yet.
	 */
	private static HashSet<Integer> _posmDocTypes;
	
	private static final int HIERARCHY_POSM_EQUIPMENT = 16000003;
	
	private static void clearCache()
	{
		if(_posmDocTypes != null)
		{
			_posmDocTypes.clear();
			_posmDocTypes = null;
		}
	}
	
	/**
	 * Reloads the license and rights and drops the cached type set, so the next lookup queries
	 * again. Rights come from agent attribute 16000077 and default to 0, which grants nothing.
	 */
	public static void setLicense(LicenseBundle licenseInfo)
	{
		_isLicenseAvailable = LicenseType.isPosm(licenseInfo.mask());
		_posmRights = Persons.getAgentAttributeInteger(16000077, 0);
		
		clearCache();
	}

	/**
	 * True only when licensed and the flag's bit is set. For example, rights 6 with FLAG_POSM_DONE
	 * (4) gives 4, so true; with FLAG_DOC_CREATE (1) it gives 0, so false.
	 */
	private static boolean hasPosmFlag(int flag)
	{
		if (!_isLicenseAvailable)
			return false;
		return (flag & _posmRights) > 0;
	}

	/**
	 * Returns an empty list when the flag is missing or confirmation is off. Otherwise the mapper
	 * appends each row to the same list it was given, and getItems hands that list back.
	 */
	private static ArrayList<PosmDocumentDialogItem> getDocsTo(int statusId, int posmFlag)
	{
		ArrayList<PosmDocumentDialogItem> result = new ArrayList<PosmDocumentDialogItem>();

		if (!hasPosmFlag(posmFlag))
			return result;

		if (!isPosmConfirmNeeded())
			return result;

		PosmDocsInfoMapper mapper = new PosmDocsInfoMapper(result, statusId, posmFlag);
		PersistentFacade.getInstance().execQuery(mapper);

		return mapper.getItems();
	}

	/**
	 * Agent attribute 16000074 turns the confirmation workflow on only when it equals 1; a missing
	 * attribute defaults to 0.
	 */
	public static boolean isPosmConfirmNeeded()
	{
		return Persons.getAgentAttributeInteger(16000074, 0) == 1;
	}

	public static boolean canCreatePosmDocs()
	{
		return hasPosmFlag(FLAG_DOC_CREATE);
	}

	public static ArrayList<PosmDocumentDialogItem> getDocsToAllow(int statusId)
	{
		return getDocsTo(statusId, FLAG_POSM_ALLOWED);
	}

	public static ArrayList<PosmDocumentDialogItem> getDocsToDone(int statusId)
	{
		return getDocsTo(statusId, FLAG_POSM_DONE);
	}
	public static ArrayList<PosmDocumentDialogItem> getDocsToConfirm(int statusId)
	{
		return getDocsTo(statusId, FLAG_POSM_CONFIRMED);
	}

	/**
	 * Keeps only the three status bits, so rights 15 gives 14. Without a license it returns 0,
	 * which makes status filtering offer everything.
	 */
	public static int getChangePosmStatus()
	{
		if (!_isLicenseAvailable)
			return 0;
		return _posmRights & (FLAG_POSM_ALLOWED | FLAG_POSM_CONFIRMED | FLAG_POSM_DONE);
	}

	/**
	 * Without the confirmation workflow or without any status right, the attribute's own value
	 * list is returned unchanged. Otherwise the current value is always kept and every other value
	 * is filtered by the rights below.
	 */
	public static List<AttributeValue> getAvailablePosmStatuses(Attribute attribute, AttributeValue curValue)
	{
		List<AttributeValue> statuses = new ArrayList<AttributeValue>();

		if (!isPosmConfirmNeeded())
		{
			return attribute.values();
		}

		int changePosmStatus = getChangePosmStatus();
		if (changePosmStatus == 0)
		{
			return attribute.values();
		}

		for (AttributeValue status : attribute.values())
		{
			boolean include = true;
			boolean isCurValue = curValue != null && status.id() == curValue.id();
			if (isCurValue)
			{
				include = true;
			}
			else
			{
				switch (status.id())
				{
				// Offered only with the ALLOWED right and a current value other than 16000028;
				// with no current value, that right alone is enough.
				case 16000025:
					if ((changePosmStatus & (FLAG_POSM_ALLOWED)) > 0)
						if (curValue == null || curValue.id() != 16000028)
							break;
					include = false;
					break;
				// Same ALLOWED test as above, but the CONFIRMED right alone also offers it. For
				// example, CONFIRMED only with current 16000028: the first test fails, the second
				// breaks, and include stays true.
				case 16000026:
					if ((changePosmStatus & (FLAG_POSM_ALLOWED)) > 0)
						if (curValue == null || curValue.id() != 16000028)
							break;
					if ((changePosmStatus & (FLAG_POSM_CONFIRMED)) > 0)
						break;
					include = false;
					break;
				// Offered only with the DONE right while the current value is 16000025; with no
				// current value it is hidden.
				case 16000027:
					if ((changePosmStatus & (FLAG_POSM_DONE)) > 0)
						if (curValue != null && curValue.id() == 16000025)
							break;
					include = false;
					break;
				case 16000028:
					if ((changePosmStatus & (FLAG_POSM_CONFIRMED)) > 0)
						break;
					include = false;
					break;
				// Ids outside these four are always offered.
				default:
					break;
				}
			}
			if (include)
				statuses.add(status);
		}

		return statuses;
	}

	/**
	 * Returns an empty list unless creation is allowed or when the query yields null. Types are
	 * filtered by the id from getAgentOwnerDistId.
	 */
	public static ArrayList<DocumentType> getAvailablePosmDocumentTypes()
	{
		if (canCreatePosmDocs())
		{
			int ownerId = Persons.getAgentOwnerDistId();

			ArrayList<DocumentType> types = PersistentFacade.getInstance()
					.getCollection(
							DocumentType.class,
							DbOperations
									.getPosmEqupmentDocumentTypes(ownerId));
			if (types != null)
				return types;
		}

		return new ArrayList<DocumentType>();
	}
	
	public static ProductsTree getHierarchy()
	{
		return Products.getProductHierarchy(HIERARCHY_POSM_EQUIPMENT);
	}
	
	/**
	 * PosmEquipmentDocument.getStores caches this list per document.
	 */
	public static ArrayList<StoreInfo> getStores()
	{
		ArrayList<StoreInfo> stores = PersistentFacade.getInstance().getCollection(
				StoreInfo.class, DbOperations.getPosmEquipmentStores());
		
		// placeholder store when none are found
		if(stores.size() == 0)
			stores.add(new StoreInfo(-1, null));		

		return stores;
	}
	
	/**
	 * Copies the cached set into an array in HashSet iteration order, which is unspecified. The
	 * length equals the number of distinct type ids.
	 */
	public static int[] getDocTypes()
	{
		HashSet<Integer> types = initPosmDocTypes();
		int [] result = new int[types.size()];
		Iterator<Integer> it = types.iterator();
		int i = 0;
		while(it.hasNext())
		{
			result[i++] = it.next();
		}
		return result;
	}
	
	public static boolean isPosmEquipment(int docType)
	{
		return initPosmDocTypes().contains(docType);
	}
	
	/**
	 * Built on first use. The set is assigned before the query runs because handleRecord adds
	 * column 0 of each row straight into it.
	 */
	private static HashSet<Integer> initPosmDocTypes()
	{
		if(_posmDocTypes != null)
			return _posmDocTypes;
		
		_posmDocTypes = new HashSet<Integer>();
		
		QueryMapper mapper = new QueryMapper()
		{
			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
			{
				_posmDocTypes.add(cursor.getInt(0));				
				return true;
			}
			
			@Override
			protected DbOperation getQuery()
			{
				int ownerId = Persons.getAgentOwnerDistId();
				return DbOperations.getPosmEqupmentDocumentTypeIds(ownerId);
			}
		};
		PersistentFacade.getInstance().execQuery(mapper);
		
		return _posmDocTypes;
	}
	
	/**
	 * Sums item iid over the session's other items documents that are POSM types and hold
	 * attribute value 16000028. For example, two such documents with amounts 3 and 2 give 5. The
	 * current document is skipped by reference, and documents without the item add nothing.
	 */
	public static double getAmountFromOtherDocuments(Document currentDocument, Session session, int iid)
	{
		double amount = 0d;
		
		for (Document document : session) 
		{
			if( document instanceof ItemsDocument 
				&& document != currentDocument)
			{
				ItemsDocument itemsDoc = (ItemsDocument) document;
				int docType = document.getType();
				
				if(PosmEquipmentHelper.isPosmEquipment(docType) 
					&& document.getAttributes().containsValueId(16000028))
				{
					DocumentItem item = itemsDoc.getItems().getById(iid);
					if(item != null)
						amount += item.getAmount();
				}
			}
		}
		
		return amount;
	}
	
	public static void registerMappers(PersistentFacade pf)
	{
		pf.addMapper(PosmEquipmentStore.class, new PosmEquipmentStoreMapper());
	}
	
	/**
	 * Runs only when confirmation is off. If the document supports attribute 16000078 and it
	 * offers value 16000028, that value is stored under a key built with the document's owner id,
	 * unless it is already set.
	 */
	public static void onPosmDocumentCreate(Document document)
	{
		if(isPosmConfirmNeeded())
			return;
		
		DocumentAttribute docAttr = document.getDocumentAttributesManager().getDocumentAttribute(16000078);
		if(docAttr != null)
		{			
			DocumentAttributes docAttributes = document.getAttributes();
			AttributeKey key = new AttributeKey(16000078, document.getId().ownerDistId());
			AttributeValue docAttrValue = docAttributes.getValue(key);
						
			AttributeValue valueConfirmed = docAttr.value(16000028);

			if(valueConfirmed != null && !valueConfirmed.equals(docAttrValue))
			{
				docAttributes.setValue(key, valueConfirmed);
			}
		}
	}
	
	/**
	 * Appends query rows to the caller's list. The query is built in the constructor, using the
	 * owner id read at that moment.
	 */
	private static class PosmDocsInfoMapper extends QueryMapper
	{
		private ArrayList<PosmDocumentDialogItem> _items;
		private DbOperation _dbo;

		public PosmDocsInfoMapper(ArrayList<PosmDocumentDialogItem> result, int statusId, int posmFlag)
		{
			_items = result;

			int ownerId = Persons.getAgentOwnerDistId();
			_dbo = DbOperations.getPosmEquipmentDocs(ownerId, statusId, posmFlag);
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
		{
			// Columns 0 to 2 form the document ID, column 3 is a date stored as a double, and
			// column 4 is the name; the status is left unset.
			Document.ID id = new Document.ID(cursor.getInt(0), cursor.getInt(1),
					cursor.getInt(2));

			Date date = DateUtils.from(cursor.getDouble(3));

			PosmDocumentDialogItem docItem = new PosmDocumentDialogItem(id,
					date, cursor.getString(4));

			_items.add(docItem);

			return true;
		}

		@Override
		protected DbOperation getQuery()
		{
			return _dbo;
		}

		public ArrayList<PosmDocumentDialogItem> getItems()
		{
			return _items;
		}
	}
	
	/**
	 * Returns text such as "POSM: 3" when Documents.getDocumentCount reports 3 for the client, the
	 * date and the POSM types. Returns null when there are no POSM types or the count is 0.
	 */
	public static String getPosmVisitEffectiveness(int clientId, Date date)
	{
		int[] documentTypes = getDocTypes();
		if (documentTypes.length > 0)
		{
			int docCount = Documents.getDocumentCount(clientId, date, documentTypes);
			if(docCount > 0)
			{
				StringBuilder string = new StringBuilder();
				string.append(String.format("%s: %d", 
						"POSM", 
						docCount));
				return string.toString();
			}
		}
		
		return null;
	}
}
