/*
 * Builds product filters for document screens and decides which filter kinds a document offers.
 * Static factory methods choose a predicate class from document-type and person attributes. The
 * document-item factories share a private helper that tries the given person first and then the
 * current agent. The Type enum ties attribute-value ids to filter kinds; each kind checks whether
 * it is available for a document and creates its filter. getFilterTypes reads the configured
 * values, sorts them and keeps only the kinds that are available. The Mml and Focus kinds call
 * back into mmlFilter and powerPeriodFilter, which look up document types 207 and 200.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.PosmDocument;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.mappers.AttributesValuesMapper;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.tree.INode;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ProductFilters {
	private static final String KEY_DOCUMENT = "key_document";
	private static final String KEY_TRIMMING = "key_trimming";
	private static final String KEY_WAREHOUSE = "key_warehouse";
	private static final String KEY_VAN = "key_van";
	private static final String KEY_MATRIX = "key_matrix";
	private static final String KEY_MML = "key_mml";
	private static final String KEY_FOCUS = "key_focus";
	
	// Filter types are taken from the document type, then from the agent, then from all values of attribute 1129
	public static List<Type> getFilterTypes(ComplexDocument<?> doc) {
		DocumentType type = doc.type();
		
		// A level is used only if it still yields a non-empty list after unknown and unavailable
		// kinds are dropped, so a document type that lists only unavailable kinds falls through to
		// the agent.
		List<Type> result = getFilterTypes(doc, type.attributes().valuesOf(Attributes.ID.ATTR_PROD_ITEMS_AVAILABLE_FILTERS));
		
		if (result.isEmpty()) {
			Person agent = doc.getAgent();
			result = getFilterTypes(doc, agent.attributes().valuesOf(Attributes.ID.ATTR_PROD_ITEMS_AVAILABLE_FILTERS));
		}
		
		if (result.isEmpty()) {
			// If attribute 1129 is not in the database, the method returns the empty list from the
			// earlier steps.
			Attribute attr = PersistentFacade.getInstance().get(
					Attribute.class, 1129);
			
			if (attr != null) {
				result = getFilterTypes(doc, attr.values());
			}
		}
		
		return result;
	}
	
	/**
	 * Works on a sorted copy, so the caller's list keeps its order. The result follows
	 * AttributeValue's natural ordering. Values matching no Type, or kinds unavailable for the
	 * document, are skipped. Duplicate values give duplicate kinds.
	 */
	private static List<Type> getFilterTypes(ComplexDocument<?> doc, List<AttributeValue> values) {
		if (values.isEmpty()) {
			return Collections.emptyList();
		}
		values = new ArrayList<AttributeValue>(values);
		Collections.sort(values);
		ArrayList<Type> result = new ArrayList<Type>(values.size());
		for (int i = 0; i < values.size(); i++) {
			Type type = Type.valueOf(values.get(i));
			if (type != null && type.isAvailable(doc)) {
				result.add(type);
			}
		}
		return result;
	}

	/**
	 * The mode value's id is itself used as an attribute id on the person. If neither the given
	 * person nor the current agent has that attribute, or its value list is empty, the result is
	 * the unrestricted IsDocumentItemPredicate. The agent is only dereferenced when mode is
	 * non-null.
	 */
	private static IProductFilter documentItemFilter(int docType, AttributeValue mode, Person agent) {
		if (mode != null) {
			int mlType = mode.id();
			
			PersonAttributes attrs = agent.attributes();
			if (!attrs.contains(mlType)) {
				attrs = Persons.getAgent().attributes();
				if (!attrs.contains(mlType)) {
					attrs = null;
				}
			}
			
			if (attrs != null) {
				List<AttributeValue> ids = attrs.valuesOf(mlType);
				if (!ids.isEmpty()) {
					return new IsDocumentItemRestrictivePredicate(docType, agent, mlType, ids);
				}
			}
		}
		return new IsDocumentItemPredicate(docType);
	}
	
	/**
	 * A null document type gives IProductFilter.Empty. A null agent leaves mode null, so the
	 * helper returns the plain IsDocumentItemPredicate without touching the agent.
	 */
	private static IProductFilter serviceDocumentItemFilter(DocumentType docType, Person agent) {
		if (docType == null) {
			return IProductFilter.Empty;
		}
		AttributeValue mode = null;
		if (agent != null) {
			// MML types read the value through getAttributeValue; other types take the first value
			// from their attribute list.
			mode = (docType.isMml()) ? 
					docType.getAttributeValue(Attributes.ID.OFID_MML_ATTR_ID) : 
					docType.attributes().getFirstValue(Attributes.ID.OFID_MML_ATTR_ID);
		}
					
		return documentItemFilter(docType.id(), mode, agent);
	}
	
	/**
	 * A null agent is rejected here, because the helper dereferences it whenever the type carries
	 * a mode value.
	 */
	public static IProductFilter documentItemFilter(DocumentType docType, Person agent) {
		if (agent == null) {
			throw new IllegalArgumentException("Client must be not null");
		}
		
		AttributeValue value = docType.attributes().getFirstValue(Attributes.ID.OFID_MML_ATTR_ID);
		return documentItemFilter(docType.id(), value, agent);
	}
	
	/**
	 * Filters by the document's group type. When there is no document at all, the group type 225
	 * is used without restriction.
	 */
	public static IProductFilter documentItemFilter(ComplexDocument<?> doc) {
		if (doc == null) {
			return new IsDocumentItemPredicate(225);
		}
		DocumentType irgDocType = doc.documentTypeGroup();
		// Logged, then the group type 225 is used as when there is no document.
		if (irgDocType == null) {
			Logger.error("ProductFilters",
					"There is no document type 225 in database");
			return new IsDocumentItemPredicate(225);
		}
		
		AttributeValue value = irgDocType.attributes().getFirstValue(Attributes.ID.OFID_MML_ATTR_ID);
		
		// Falls back to the document's own type only when that type differs from the group type
		// and the group type has no mode value. The restriction is then applied to the document's
		// client.
		if (!irgDocType.equals(doc.type()) && value == null) {
			value = doc.type().attributes().getFirstValue(Attributes.ID.OFID_MML_ATTR_ID);
		}
		
		return documentItemFilter(irgDocType.id(), value, doc.getClient());
	}
	
	public static IProductFilter mmlFilter(Person agent) {
		DocumentType mml = DocumentType.get(207);
		return serviceDocumentItemFilter(mml, agent);
	}
	
	public static IProductFilter powerPeriodFilter(Person agent) {
		DocumentType powerMerging = DocumentType.get(200);
		return serviceDocumentItemFilter(powerMerging, agent);
	}
		
	/**
	 * The agent must be non-null, because its id is read immediately.
	 */
	public static IProductFilter matrixFilter(ProductsTree products, Person agent) {
		return new MatrixPredicate(products, agent.id());
	}
	
	/**
	 * Type 225 is used both for a null document and for a missing group type, but only the missing
	 * group type is logged.
	 */
	public static IProductFilter documentTypeFilter(ComplexDocument<?> doc) {
		int tmpType = 225;
		
		if (doc != null) {
			DocumentType irgDocType = doc.documentTypeGroup();
			if (irgDocType == null) {
				Logger.warn("ProductFilters",
						"There is no group document type in database. " +
						"Check %d type in DocTypes", tmpType);
			} else {
				tmpType = irgDocType.id(); 
			}
		}
		
		return new DocumentTypePredicate(tmpType);
	}
	
	/**
	 * Returns null for system document types, so callers must handle a missing filter.
	 */
	public static IProductFilter assortimentFilter(ComplexDocument<?> doc) {
		if (RecognitionHelper.isSystemType(doc.type())) {
			return null;
		}
		
		List<DocumentAttribute> attributes = doc.getDocumentAttributesManager()
				.getAttributes();
		
		IProductFilter filter = new AssortmentPredicate(doc, attributes);
		// The excluding predicate is built around the assortment predicate. If create returns
		// null, the plain assortment predicate is kept.
		if (doc.type().isExcludingAssortmentUses()) {
			ExcludingAssortmentPredicate nestedPredicate = ExcludingAssortmentPredicate.create(
					doc.getClient(), (AssortmentPredicate) filter);
			if (nestedPredicate != null) {
				filter = nestedPredicate;
			}
		}
		return filter;
	}
	
	public static IProductFilter attributesFilter(int attrId, int attrValueId, Person agent) {
		return new AttributesFilter(attrId, attrValueId, agent);
	}

	/**
	 * Products having any of the values attrValueIds of the attribute, for the document's client.
	 */
	public static IProductFilter attributesFilter(int attrId, List<Integer> attrValueIds, Document doc) {
		// One AttributesFilter is created per value id and the results are OR-ed. An empty id list
		// therefore gives a filter that matches nothing.
		final List<IProductFilter> filters = new ArrayList<IProductFilter>();
		for (int attrValueId : attrValueIds)
			filters.add(new AttributesFilter(attrId, attrValueId, doc.getClient()));
		return new IProductFilter() {
			@Override
			public boolean match(ProductTreeNode node) {
				for (IProductFilter filter : filters)
					if (filter.match(node))
						return true;
				return false;
			}
		};
	}

	public static IProductFilter pointsAttributesFilter(int attrId, int attrValueId, Person agent) {
		return new PointsAttributesFilter(attrId, attrValueId, agent);
	}
	
	public static IProductFilter partialTradeRestrictionFilter(boolean allowed) {
		int value = allowed ? Attributes.Value.ATTRV_ONLY_PRODUCTS : Attributes.Value.ATTRV_ONLY_PARTS; 
		return new PartialTradeRestrictionPredicate(value);
	}
	
	/**
	 * Returns null when the agent attribute reads 0. Otherwise each call builds a new
	 * ProductPartsPredicate, which loads its allowed ids from the database.
	 */
	public static IPredicate<INode<ProductTreeItem>> productPartsFilter() {
		int attrValueId = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PARTS_OBLIGATORY_FILTER_CRITERIA);
		IPredicate<INode<ProductTreeItem>> filter = null;
		if (attrValueId != 0) {
			filter = new ProductPartsPredicate(attrValueId);
		}
		return filter;
	}
	
	public static IProductFilter documentPartsFilter(final ItemsDocument doc) {
		return new IProductFilter() {
			@Override
			public boolean match(ProductTreeNode node) {
				// The node must be a part whose parent node holds the product. It matches when the
				// document has an item for that product with a positive partial amount for this
				// part's id.
				int productId = node.getParent().getData().id();
				DocumentItem item = doc.getItems().getById(productId);
				return item != null && item.getPartialAmount(node.getData().id()) > 0;
			}
		};
	}
	
	public static IProductFilter getInDocumentFilter(ComplexDocument<?> doc, int value) {
		// The value is an ordinal of DocumentPredicate.Values. A value outside 0 to
		// values().length - 1 throws ArrayIndexOutOfBoundsException.
		DocumentPredicate.Values values = DocumentPredicate.Values.values()[value];
		
		return new DocumentPredicate(doc, values);
	}

    public static IProductFilter posmFilter(PosmDocument doc) {
        return new PosmPredicate(doc);
    }
    
    public static IProductFilter promotionFilter(int promotionId) {
    	return new PromotionPredicate(promotionId);
    }
    
    /**
     * Each constant's id is a value id of attribute 1129; toString looks up that same pair. For
     * Document, Trimming, Warehouse and Van, createInstance returns null when the kind is
     * unavailable.
     */
    public enum Type {
		Document (40000063){
			@Override
			public IProductFilter createInstance(ComplexDocument<?> document) {
				// The document itself serves as the filter when it implements IProductFilter.
				return isAvailable(document) ? (IProductFilter)document : null;
			}

			@Override
			public String getBundleKey() {
				return KEY_DOCUMENT;
			}

			@Override
			public boolean isAvailable(ComplexDocument<?> doc) {
				if (doc.type().isMerchandisingWorksheet()) {
					return false;
				}

				return doc instanceof IProductFilter;
			}
		},
		Trimming (40000067){
			@Override
			public String getBundleKey() {
				return KEY_TRIMMING;
			}

			@Override
			public IProductFilter createInstance(ComplexDocument<?> document) {
				return isAvailable(document) ? 
						Products.itemTrimmedPredicate((Order)document) : null;
			}

			@Override
			public boolean isAvailable(ComplexDocument<?> doc) {
				// The && ensures the cast to Order only happens for documents with getType() 0.
				return doc.getType() == 0 && 
						((Order)doc).isTrimmingFilterAvailable();
			}
		},
		Warehouse (40000065) {
			@Override
			public String getBundleKey() {
				return KEY_WAREHOUSE;
			}
			
			@Override
			public IProductFilter createInstance(ComplexDocument<?> document) {
				return isAvailable(document) ? 
						((ItemsDocument)document).storage() : null;
			}

			@Override
			public boolean isAvailable(ComplexDocument<?> doc) {
				// For type 81, sales modes 2, 4 and 5 enable Warehouse, while Van uses 1, 3 and 5,
				// so mode 5 enables both.
				if (doc.getType() == 81) {
					// Agent attribute 145 holds the sales mode
					final int salesMode = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOZAGSHOWSTORE);
					
					switch(salesMode) {
					case 2:
					case 4:
					case 5:
						return true;
					default:
						return false;
					}
				}
				
				return doc.type().isWarehouseUses();
			}
		}, 
		Van (40000066) {
			@Override
			public String getBundleKey() {
				return KEY_VAN;
			}

			@Override
			public IProductFilter createInstance(ComplexDocument<?> document) {
				// The document's van is returned even when isAvailable is false; storage is used
				// only as a fallback.
				if (document.getVan() != null) {
					return document.getVan();
				} else if (isAvailable(document)) {
					return ((ItemsDocument) document).storage();
				}
				
				return null;
			}

			@Override
			public boolean isAvailable(ComplexDocument<?> doc) {
				if (doc.getType() == 81) {
					// Agent attribute 145 holds the sales mode
					final int salesMode = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOZAGSHOWSTORE);
					switch (salesMode) {
					case 1:
					case 3:
					case 5:
						return true;
						
					default:
						return false;
					}
				}
				
				// Outside type 81, Van and Warehouse are never both available.
				return doc instanceof ItemsDocument && !Type.Warehouse.isAvailable(doc);
			}
		},
		Mml (40000061){
			@Override
			public IProductFilter createInstance(ComplexDocument<?> document) {
				return mmlFilter(document.getClient());
			}

			@Override
			public String getBundleKey() {
				return KEY_MML;
			}

			@Override
			public boolean isAvailable(ComplexDocument<?> doc) {
				return true;
			}
		},
		Matrix (40000062){
			@Override
			public IProductFilter createInstance(ComplexDocument<?> document) {
				return matrixFilter(Products.getProductHierarchy(), document.getClient());
			}

			@Override
			public String getBundleKey() {
				return KEY_MATRIX;
			}
			
			@Override
			public boolean isAvailable(ComplexDocument<?> doc) {
				return true;
			}
		},
		Focus (40000064){
			@Override
			public IProductFilter createInstance(ComplexDocument<?> document) {
				return powerPeriodFilter(document.getClient());
			}

			@Override
			public String getBundleKey() {
				return KEY_FOCUS;
			}
			
			@Override
			public boolean isAvailable(ComplexDocument<?> doc) {
				return true;
			}
		};
		
		private int _id;
		
		private Type(int id) {
			_id = id;
		}
		
		@Override
		public String toString() {
			// Reads the name from the database on every call, and returns "" when the value is
			// missing.
			AttributesValuesMapper.AttrValueID id = new AttributesValuesMapper.AttrValueID(1129, _id);
			AttributeValue value = PersistentFacade.getInstance().get(
					AttributeValue.class, id);
			return (value == null) ? "" : value.name();
		}
		
		/**
		 * Overloads the enum's built-in valueOf(String). It is a linear scan that returns null for
		 * unknown ids, and value must be non-null.
		 */
		static Type valueOf(AttributeValue value) {
			Type[] types = values();
			for (Type t : types) {
				if (t._id == value.id()) {
					return t;
				}
			}
			return null;
		}
		
		public abstract String getBundleKey();
		public abstract boolean isAvailable(ComplexDocument<?> doc);
		public abstract IProductFilter createInstance(ComplexDocument<?> document);
	}
}
