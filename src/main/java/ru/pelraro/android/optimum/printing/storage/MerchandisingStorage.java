/*
 * Presents a merchandising document as table rows, one for each distinct attribute key it holds,
 * in the order the document yields them. The constructor collects those keys and loads the product
 * hierarchy once. getValue splits a column name into a field name and an optional number, then
 * lets the matching Fields constant read the key for that row. Name and ShortName look up the
 * key's object in the hierarchy, while Attr pairs that object with the number from the column to
 * read the document's value.
 */
package ru.pelraro.android.optimum.printing.storage;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;

public class MerchandisingStorage implements IStorageTable {

	private Merchandising _doc = null;
	private ObjAttributeKey[] _itemIds = null;
	
	private ProductsTree _productTree = null;
	
	//регулярное выражение для поиска чисел в строки после естественно вначале
	private static final Pattern PATTERN = Pattern.compile("([a-zA-Z]+)([0-9]+)?");
 	
	MerchandisingStorage(Merchandising doc){
		_doc = doc;
		
		// LinkedHashSet drops repeated keys but keeps the order in which each first appears, so a
		// row number always names the same key within one storage.
		Set<ObjAttributeKey> set = new LinkedHashSet<ObjAttributeKey>();
		for(Map.Entry<ObjAttributeKey, AttributeValue> i : _doc.getItems()){
			set.add(i.getKey());
		}
		
		Object[] objs = set.toArray();
		_itemIds = new ObjAttributeKey[objs.length];
		for(int i = 0; i < objs.length; i++){
			_itemIds[i] = (ObjAttributeKey)objs[i];
		}
		
		_productTree = Products.getProductHierarchy();
	}
	
	@Override
	public Value getValue(String columnName, Value.Type type) {
		return null;
	}

	@Override
	public Value getValue(String columnName, Value.Type type, int tableIndex, int rowNum) throws IndexOutOfBoundsException {
		if(_doc == null)
			return null;
	
		//Ограничение выхода за лист
		if(rowNum >= getRowCount(tableIndex))
			throw new IndexOutOfBoundsException();
	
		// find() takes the first run of Latin letters in the name, plus the digits right after it;
		// "Attr12" gives "Attr" and 12, while "Name" leaves the number null.
		Matcher m = PATTERN.matcher(columnName);
		if(!m.find())
			return null;
		
		String enumName = m.group(1);
		String id = m.group(2);
		
		Integer attrId = null;
		if(id != null)
			attrId = Integer.parseInt(id);
		
		for(Fields field : Fields.values()){
			if(field.name().equalsIgnoreCase(enumName)){
				return field.value(_doc, _itemIds[rowNum], _productTree, attrId);
			}
		}
		
		return null;
	}

	@Override
	public int getRowCount(int tableIndex) {
		// A null document gives no rows; otherwise there is one row per collected key.
		return _doc != null ? _itemIds.length : 0;
	}
	
	public static enum Fields{
		Name(){
			@Override
			public Value value(Merchandising doc, ObjAttributeKey key, ProductsTree tree, Integer attrIds) {
				ProductTreeNode node = tree.find(key.getObjId());
				String name = node.getData().fullName();
				
				return new Value(Value.Type.String, name);
			}
		},
		ShortName(){
			@Override
			public Value value(Merchandising doc, ObjAttributeKey key, ProductsTree tree, Integer attrIds) {
				ProductTreeNode node = tree.find(key.getObjId());
				String name = node.getData().name();
				
				return new Value(Value.Type.String, name);
			}
		},
		Attr(){
			@Override
			public Value value(Merchandising doc, ObjAttributeKey key, ProductsTree tree, Integer attrIds) {
				// The row's object id is combined with the attribute number from the column name
				// to form the lookup key.
				ObjAttributeKey oak = new ObjAttributeKey(attrIds, key.getObjId());
				AttributeValue val = doc.getItems().getValue(oak);
				
				return val != null ? new Value(Value.Type.String, val.getText()) : null;
			}
		};
		
		public abstract Value value(Merchandising doc, ObjAttributeKey key, ProductsTree tree, Integer attrIds);
	}
}
