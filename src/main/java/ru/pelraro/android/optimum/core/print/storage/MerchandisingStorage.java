/*
 * Serves merchandising document data to a print template as a table with one row per distinct key
 * of the document's items, in the order the keys first appear. getValue splits the requested name
 * into a field name and an optional number. It then picks the Fields constant by case-insensitive
 * name and passes it the document, the row's key, the product tree loaded at construction, and the
 * number.
 */
package ru.pelraro.android.optimum.core.print.storage;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.printing.printing.storage.IStorageTable;
import ru.pelraro.android.optimum.printing.printing.storage.Value;

/**
 * Provide interface for template to storage the data
 */
public class MerchandisingStorage implements IStorageTable {
	private Merchandising _doc = null;
	private ObjAttributeKey[] _itemIds = null;
	private ProductsTree _productTree = null;
	
	/**
	 * The document must be non-null here, since its items are read at once. Keys go into a
	 * LinkedHashSet so duplicates collapse and first-seen order is kept, then they are copied into
	 * an array that rows index directly.
	 */
	MerchandisingStorage(Merchandising doc) {
		_doc = doc;
		Set<ObjAttributeKey> itemIds = new LinkedHashSet<ObjAttributeKey>();
		
		for (Map.Entry<ObjAttributeKey, AttributeValue> item : _doc.getItems()) 
			itemIds.add(item.getKey());		
		
		Object[] ids = itemIds.toArray();
		_itemIds = new ObjAttributeKey[ids.length];
		for(int i = 0; i < ids.length; i++)
			_itemIds[i] = (ObjAttributeKey) ids[i];
		
		_productTree = Products.getProductHierarchy();
	}

	@Override
	public Value getValue(String name, Value.Type type, int tableId, int row)
			throws IndexOutOfBoundsException {
		if (_doc == null)
			return null;

		if (row >= getRowCount(tableId))
			throw new IndexOutOfBoundsException();

		// find() takes the first run of letters followed by optional digits. For example, "Attr12"
		// gives field "Attr" and id 12, while "Name" gives id null.
		Matcher m = PATTERN.matcher(name);
		if (m.find()) {
			String fieldName = m.group(1);
			String attrID = m.group(2);
			Integer id = null;
			if (attrID != null)
				id = Integer.parseInt(attrID);

			Fields[] fields = Fields.values();
			for (Fields field : fields)
				if (field.name().equalsIgnoreCase(fieldName))
					return field.value(_doc, _itemIds[row], _productTree, id);
		}
		return null;
	}

	@Override
	public int getRowCount(int tableId) {
		if (_doc != null)
			return _itemIds.length;
		else
			return 0;
	}

	private static final Pattern PATTERN = Pattern.compile("([a-zA-Z]+)([0-9]+)?");

	@Override
	public Value getValue(String name, Value.Type type) {
		return null;
	}

	public enum Fields {
		Name {
			@Override
			public Value value(Merchandising doc, ObjAttributeKey key,
					ProductsTree productTree, Integer attrID) {
				// Name and ShortName both return the visible name of the tree node found by the
				// key's object id.
				String name = productTree.find(key.getObjId()).getData().visibleName();
				return new Value(Value.Type.String, name);
			}
		},
		ShortName {
			@Override
			public Value value(Merchandising doc, ObjAttributeKey key,
					ProductsTree productTree, Integer attrID) {
				String name = productTree.find(key.getObjId()).getData().visibleName();
				return new Value(Value.Type.String, name);
			}
		},
		Attr {
			@Override
			public Value value(Merchandising doc, ObjAttributeKey key,
					ProductsTree productTree, Integer attrID) {
				// Looks up the requested attribute for the same object as the row's key, so this
				// field needs the numeric suffix to supply attrID.
				ObjAttributeKey filterKey = new ObjAttributeKey(attrID, key.getObjId());
				AttributeValue attrValue = doc.getItems().getValue(filterKey);
				if (attrValue != null)
					return new Value(Value.Type.String, attrValue.getText());
				return null;
			}			
		};
		
		public abstract Value value(Merchandising doc, ObjAttributeKey key, ProductsTree productTree, Integer attrID);		
	}	
}
