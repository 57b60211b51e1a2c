/*
 * Exposes the items of a document as rows of a printing table and returns a typed Value for a
 * named column at a given row. The constructor copies the document's items and sorts them unless
 * the agent setting asks for no sorting; every column lookup then reads that sorted list. A column
 * name selects either a constant of the nested Fields enum, matched without regard to case, or a
 * product attribute by number when the name contains "Attr". Asking for a detail column switches
 * the storage into parts mode for good. In that mode each part of an item becomes its own row, and
 * getIndex maps a row back to an item and a part.
 */
package ru.pelraro.android.optimum.printing.storage;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.Part;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.ProductUnitsLoader;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemDetailsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ItemsStorage implements IStorageTable {

	/**
	 * Marker for attribute columns; the digits after it in the column name are the attribute id,
	 * so "Attr15" reads attribute 15.
	 */
	public static final String ATTR = "Attr";

	protected ItemsDocument _doc = null;
	//список всех элементов докуенна
	protected List<DocumentItem> _items = null;
	//количество строк в таблицы
	protected int _size = -1;
	protected int _index = 0;
	//режим счета спецификации
	protected boolean _isPartsMode = false;
	
	/**
	 * With a null document or a null item collection, _items stays null; a null document makes
	 * getRowCount return 0 and getValue return null.
	 */
	ItemsStorage(ItemsDocument doc){
		_doc = doc;
		
		if(_doc == null || _doc.getItems() == null)
			return;
		
		// The rows live in a new list, so the sort below reorders only this storage's view and not
		// the document's own collection.
		_items = new ArrayList<DocumentItem>();
		
		for(DocumentItem item : _doc.getItems()){
			_items.add(item);
		}
		
		//сортировка (5730001 - без сортировки)
		final int sortOrder = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOC_ITEMS_SORT, 5730000);
		// Any other setting value still sorts, but the switch leaves result 0 for every pair, and
		// because Collections.sort is stable the copied order is kept.
		if (sortOrder != 5730001) {
			Collections.sort(_items, new Comparator<DocumentItem>() {
				@Override
				public int compare(DocumentItem lSource, DocumentItem rSource) {
					Product lp = lSource.product();
					Product rp = rSource.product();
					int result = 0;
					switch (sortOrder) {
					// Ascending sortIndex, with ties broken by short name; sortIndex values 2 and
					// 5 give -1, so the index-2 item comes first.
					case 5730000:
						if (lp.sortIndex() == rp.sortIndex())
							result = lp.getShortName().compareTo(rp.getShortName());
						else
							result = lp.sortIndex() < rp.sortIndex() ? -1 : 1;
						break;
					case 40000219:
						result = lp.name().compareTo(rp.name());
						break;
					case 5730002:
						result = lp.getShortName().compareTo(rp.getShortName());
						break;
					}
					return result;
				}
			});
		}
	}
	
	/**
	 * Включаем режим подсчета маркировки
	 * и подсчитываем размер таблицы
	 */
	private void startPartMode(int tableIndex){
		// _size goes back to -1 before recounting because getRowCount returns any cached value
		// other than -1; without the reset the item count cached earlier would stay.
		_isPartsMode = true;
		_size = -1;
		_size = getRowCount(tableIndex);
	}
	
	@Override
	public Value getValue(String columnName, Value.Type type) {
		// No single-value columns are held here, so both branches return null.
		if(_doc == null)
			return null;
		
		return null;
	}

	@Override
	public Value getValue(String columnName, Value.Type type, int tableIndex, int rowNum) throws IndexOutOfBoundsException {
		// The bound is the row count cached at call time; a row past it throws instead of
		// returning null.
		if(_doc == null)
			return null;
	
		//Ограничение выхода за лист
		if(rowNum >= getRowCount(tableIndex))
			throw new IndexOutOfBoundsException();
		
		// A column without "Attr" is looked up among the Fields constants by case-insensitive
		// name; an unknown name falls through and yields null.
		if(!columnName.contains(ATTR)){
			Value val = null;
			for(Fields field : Fields.values()){
				if(field.name().equalsIgnoreCase(columnName)){
					// Detail columns need one row per part, so the table is recounted in parts
					// mode before the row is mapped; the mode then stays on for every later
					// column.
					if(field == Fields.DetailAmount
							|| field == Fields.DetailName
							|| field == Fields.DetailShortName){
						startPartMode(tableIndex);
					}
					PartIndex index = getIndex(_items, rowNum, _isPartsMode);
					//строка может быть пустой, только в том случаи если не нашли маркировку
					Data d = new Data(_items, index, type);
					val = field.value(d);
					break;
				}
			}
			return val;
			
		}else{
			// A bare "Attr" carries no id and yields null.
			if(columnName.length() <= ATTR.length()){
				return null;
			}else{
				String sId = columnName.substring(ATTR.length());
				try{
					// Any exception here, including a suffix that is not a number, is caught and
					// the method returns null.
					int id = Integer.parseInt(sId);
					// The row is mapped through getIndex, so in parts mode it names the item of
					// the part.
					return new Value(Value.Type.String, getAttribute(id,
							getIndex(_items, rowNum, _isPartsMode).getIndexItem()));
				}catch(Exception e){
				}
			}
		}
		return null;
	}

	@Override
	public int getRowCount(int tableIndex) {
		if(_doc == null)
			return 0;
		
		// The count is computed once and stays cached in _size until startPartMode resets it.
		if(_size != -1)
			return _size;

		// In parts mode each item contributes one row per entry in its parts array.
		if(_isPartsMode){
			DocumentItemsCollection items = _doc.getItems();
			_size = 0;
			for(DocumentItem i : items){
				ItemDetailsCollection d = i.details();
				
				int cnt = 0;
				if(d != null){
					SparseArray<Double> parts = d.getParts();
					cnt = parts.size();
				}
				// An item with no parts still takes one row, so it prints with null detail values.
				if(cnt == 0) cnt++;
				
				// _size starts at 0 here, so the sum is the number of rows; for two items with 2
				// and 0 parts it gives 3.
				_size += cnt;
			}
		
		}else
			_size = _doc.getItems().size();
		
		return _size;
	}
	
	/**
	 * Reads the text of the first value of attribute id on the product of the item at indexSource
	 * in the sorted list; a missing item, missing attributes or an empty value list each give
	 * null.
	 */
	protected String getAttribute(int id, int indexSource){
		if(_items == null || indexSource >= _items.size())
			return null;
			
		DocumentItem item = _items.get(indexSource);
		EntityAttributesCollection attr = item.product().attributes();
		if(attr == null){
			return null;
		}
		
		List<AttributeValue> list = attr.valuesOf(id);
		if(list == null || list.size() <= 0)
			return null;
		
		return list.get(0).getText();
	}

	/**
	 * Maps a table row to an item by subtracting each item's row count from the row number in
	 * turn, and in parts mode also to a part position.
	 */
	private static PartIndex getIndex(List<DocumentItem> items, final int index, boolean isPartsMode) {
		if(!isPartsMode){
			return new PartIndex(index);
		}
		
		int ind = index;
		
		int cntItems = items.size();
		for(int i = 0; i < cntItems; i++){
			DocumentItem di = items.get(i);
			
			ItemDetailsCollection details = di.details();
			
			// Items with no details collection take one row in this walk, as in getRowCount.
			int cnt = 0;
			SparseArray<Double> parts = details != null ? details.getParts() : null;
			if(parts != null)
				cnt = parts.size();
			
			if(cnt == 0)
				ind--;
			else
				ind -= cnt;
			
			// The loop stops at the first item whose rows bring the remainder below zero;
			// the part position is cnt + ind. Example: row 1 with a first item of 3 parts gives
			// ind = -2, so part 3 + (-2) = 1.
			if(ind < 0){
				// An item with no parts gets part index -1, which the detail fields read as having
				// no part.
				PartIndex pi;
				if(cnt == 0){
					pi = new PartIndex(i);
				}else{
					pi = new PartIndex(i, cnt + ind);
				}
				return pi;
			}
		}
		
		// Reached only when the row is at or past the total number of rows, because each item
		// subtracts at least one.
		Logger.error("ItemsSotrage Part Modex", "Something gose wrong!");
		return null;
	}
	
	/**
	 * Each constant computes one column from a Data holder through the mapped item index, so in
	 * parts mode all rows of one item show the same item values.
	 */
	public static enum Fields{
		Name(){
			@Override
			public Value value(Data data) {
				
				Product prod = getProduct(data.items, data.index.getIndexItem());
				return prod != null ? new Value(Value.Type.String, prod.name()) : null;
			}
		},
		ShortName(){
			@Override
			public Value value(Data data) {
				
				Product prod = getProduct(data.items, data.index.getIndexItem());
				return prod != null ? new Value(Value.Type.String, prod.getShortName()) : null;
			}
		}
		,UnitSign(){
			@Override
			public Value value(Data data) {
				
				Unit unit = getUnitCurrent(data.items, data.index.getIndexItem());
				return unit != null ? new Value(Value.Type.String, unit.signature()) : null;
			}
		},
		UnitName(){
			@Override
			public Value value(Data data) {
				
				Unit unit = getUnitCurrent(data.items, data.index.getIndexItem());
				return unit != null ? new Value(Value.Type.String, unit.name()) : null;
			}
		},
		/**
		 * Same value as UnitGost.
		 */
		UnitGostName(){
			@Override
			public Value value(Data data) {
				
				return UnitGost.value(data);
			}
		},
		UnitGost(){
			@Override
			public Value value(Data data) {
				
				Unit unit = getUnitCurrent(data.items, data.index.getIndexItem());
				return unit != null ? new Value(Value.Type.String, unit.gost()) : null;
			}
		},
		/**
		 * Level-based units come from the product's unit list by level, independent of the unit
		 * chosen on the item.
		 */
		UnitName1(){
			@Override
			public Value value(Data data) {
				
				Unit unit = getUnitByLevel(data.items, data.index.getIndexItem(), 1);
				return unit != null ? new Value(Value.Type.String, unit.name()) : null;
			}
		},
		UnitName2(){
			@Override
			public Value value(Data data) {
				
				Unit unit = getUnitByLevel(data.items, data.index.getIndexItem(), 2);
				return unit != null ? new Value(Value.Type.String, unit.name()) : null;
			}
		},
		Rate(){
			@Override
			public Value value(Data data) {
				
				Unit unit = getUnitCurrent(data.items, data.index.getIndexItem());
				return unit != null ? new Value(Value.Type.Double, unit.rate()) : null;
			}
		},
		Rate1(){
			@Override
			public Value value(Data data) {
				
				Unit unit = getUnitByLevel(data.items, data.index.getIndexItem(), 1);
				return unit != null ? new Value(Value.Type.Double, unit.rate()) : null;
			}
		},
		Rate2(){
			@Override
			public Value value(Data data) {
				
				Unit unit = getUnitByLevel(data.items, data.index.getIndexItem(), 2);
				return unit != null ? new Value(Value.Type.Double, unit.rate()) : null;
			}
		},
		/**
		 * The amount is expressed in the item's chosen unit; the Value type falls back to Double
		 * only when the caller passed none.
		 */
		Amount(){
			@Override
			public Value value(Data data) {
				
				return new Value(getType(Value.Type.Double, data), 
						getAmountInCurrentUnits(data.items, data.index.getIndexItem()));
			}
		},
		/**
		 * Converts the stored amount into the level-1 unit, so an amount of 24 with rate 12 gives
		 * 2.
		 */
		Amount1(){
			@Override
			public Value value(Data data) {
				
				double amount = getAmount(data.items, data.index.getIndexItem());
				Unit unit1 = getUnitByLevel(data.items, data.index.getIndexItem(), 1);
				return unit1 != null ? new Value(getType(Value.Type.Double, data), amount / unit1.rate()) : null;
			}
		},
		Amount2(){
			@Override
			public Value value(Data data) {
				
				double amount = getAmount(data.items, data.index.getIndexItem());
				Unit unit2 = getUnitByLevel(data.items, data.index.getIndexItem(), 2);
				return unit2 != null ? new Value(getType(Value.Type.Double, data), amount / unit2.rate()) : null;
			}
		},
		/**
		 * Returns the item's cost in roubles as stored; the bounds check guards the list lookup.
		 */
		Cost(){
			@Override
			public Value value(Data data) {

				if(data.items == null || data.index.getIndexItem() >= data.items.size())
					return null;
				
				DocumentItem item = data.items.get(data.index.getIndexItem());
				return new Value(Value.Type.Currency, item.getCostRoubles());
			}
		},
		/**
		 * Unit price without tax is the tax-free sum divided by the level-1 amount, so 100 over 4
		 * gives 25; a zero or negative amount gives null instead of a division.
		 */
		CostNonNds(){
			@Override
			public Value value(Data data) {
				
				Value amount = Amount1.value(data);
				Value sum = SumNonNds.value(data);
				
				return sum != null && amount != null && amount.getDouble() > 0 ? new Value(sum.getType(), sum.getDouble() / amount.getDouble()) : null ;
			}
		},
		/**
		 * Same value as CostNonNds.
		 */
		CostNonNdsU(){
			@Override
			public Value value(Data data) {
				return CostNonNds.value(data);
			}
		},
		Sum(){
			@Override
			public Value value(Data data) {
				
				return new Value(Value.Type.Currency, getSum(data.items, data.index.getIndexItem()));
			}
		},
		/**
		 * Removes the tax percent from the sum: 120 at 20 percent gives 120 / 1.2 = 100.
		 */
		SumNonNds(){
			@Override
			public Value value(Data data) {
				
				Product prod = getProduct(data.items, data.index.getIndexItem());
				if(prod == null)
					return null;
				
				double no = Sum.value(data).getDouble() / (1 + prod.getValueAddedTax() / 100.0);

				return new Value(Value.Type.Currency, no);
			}
		},
		Nds(){
			@Override
			public Value value(Data data) {
				
				Product prod = getProduct(data.items, data.index.getIndexItem());
				return prod != null 
						? new Value(Value.Type.Double, prod.getValueAddedTax()) 
								: null;
			}
		},
		/**
		 * The tax part is taken as the difference between Sum and SumNonNds; 120 at 20 percent
		 * gives 120 - 100 = 20.
		 */
		SumNds(){
			@Override
			public Value value(Data data) {
				
				Product prod = getProduct(data.items, data.index.getIndexItem());
				if(prod == null)
					return null;
				
				double sum = Sum.value(data).getDouble();
				double no = SumNonNds.value(data).getDouble();
				return new Value(Value.Type.Currency, sum - no);
			}
		},
		/**
		 * Country and Gtd fall back to the agent's attribute when the product has no value for the
		 * id.
		 */
		Country(){
			@Override
			public Value value(Data data) {
				
				AttributeValue val = getAttribute(data.items, data.index.getIndexItem(), Attributes.ID.OFID_ITEMCOUNTRY);
				return val == null ? null : new Value(Value.Type.String, val.getText());
			}
		},
		Gtd(){
			@Override
			public Value value(Data data) {
				
				AttributeValue val = getAttribute(data.items, data.index.getIndexItem(), Attributes.ID.OFID_ITEMGTD);
				return val == null  ? null : new Value(Value.Type.String, val.getText());
			}
		},
		Exid(){
			@Override
			public Value value(Data data) {
				
				Product prod = getProduct(data.items, data.index.getIndexItem());

				return prod != null
						? new Value(Value.Type.String, prod.exId())
							: null;
			}
		},
		Weight(){
			@Override
			public Value value(Data data) {
				
				Product prod = getProduct(data.items, data.index.getIndexItem());
				return prod != null 
						? new Value(Value.Type.Double, prod.getWeigth()) 
						: null;
			}
		},
		Id(){
			@Override
			public Value value(Data data) {
				
				Product prod = getProduct(data.items, data.index.getIndexItem());
				return prod != null 
						? new Value(Value.Type.String, prod.id()) 
						: null;
			}
		},
		DetailName(){
			@Override
			public Value value(Data data) {
				
				// Rows of items without parts carry part index -1 and give null here.
				if(data.index.getIndexPart() == -1)
					return null;
				
				DocumentItem di = data.items.get(data.index.getIndexItem());
				ItemDetailsCollection details = di.details();

				SparseArray<Double> parts = details.getParts();
				// The part id is the key at the row's part position, and the part record is loaded
				// by that id.
				int id = parts.keyAt(data.index.getIndexPart());

				Part part = PersistentFacade.getInstance().get(Part.class, id);
				
				if(part != null)
					return new Value(Value.Type.String, part.name());
				else
					return null;
		
			}
		},DetailShortName(){
			@Override
			public Value value(Data data) {
				
				if(data.index.getIndexPart() == -1)
					return null;
				
				DocumentItem di = data.items.get(data.index.getIndexItem());
				ItemDetailsCollection details = di.details();
				
				SparseArray<Double> parts = details.getParts();
				int id = parts.keyAt(data.index.getIndexPart());
				
				Part part = PersistentFacade.getInstance().get(Part.class, id);
				
				if(part != null)
					return new Value(Value.Type.String, part.shortName());
				else
					return null;
			}
		},DetailAmount(){
			@Override
			public Value value(Data data) {
				
				if(data.index.getIndexPart() == -1)
					return null;
				
				DocumentItem di = data.items.get(data.index.getIndexItem());
				ItemDetailsCollection details = di.details();

				if(details == null)
					return null;
				
				SparseArray<Double> parts = details.getParts();
				// Unlike the two name fields, this field checks for a missing details collection
				// or a parts array that is too short before it reads.
				if(parts == null || parts.size() <= data.index.getIndexPart())
					return null;
				
				// The array value at the part position is that part's amount.
				double amount = parts.valueAt(data.index.getIndexPart());
				return new Value(Value.Type.Double, amount);
			}
		};
		
		/**
		 * Returns null for a null list or an index past its end.
		 */
		private static Product getProduct(List<DocumentItem> items, int index) {
			Product prod = null;
			if(items != null && index < items.size()){
				DocumentItem item = items.get(index);
				prod = item.product();
			}
			
			return prod;
		}
		
		/**
		 * Builds a new loader and fetches the product's units on each call; nothing is cached
		 * here.
		 */
		private static ProductUnits getUnits(Product product) {
			ProductUnits units = null;
			if(product != null){
				ProductUnitsLoader pul = new ProductUnitsLoader();
				units = pul.getProductUnits(product.id());
			}
			return units;
		}
		
		private static Unit getUnitByLevel(List<DocumentItem> items, int index, int level) {
			Product prod = getProduct(items, index);
			ProductUnits units = getUnits(prod);
			
			return units != null ? units.getSafeUnitByLevel(level) : null;
		}
		
		/**
		 * The unit id stored on the item picks the unit; a product without units gives null.
		 */
		private static Unit getUnitCurrent(List<DocumentItem> items, int index) {
			Product prod = getProduct(items, index);
			ProductUnits units = getUnits(prod);
			
			Unit unit = null;
			if(units != null){
				int unitID = items.get(index).getUnitID();
				unit = units.getUnitById(unitID);
			}

			return unit;
		}
		
		/**
		 * Divides the stored amount by the rate of the item's unit, so 24 with rate 6 gives 4;
		 * without a matching unit the raw amount is returned.
		 */
		private static double getAmountInCurrentUnits(List<DocumentItem> items, int index){
			if(items == null || index >= items.size())
				return 0;
			
			DocumentItem item = items.get(index);
			
			ProductUnits units = getUnits(item.product());
			Unit unit = null;
			if(units != null){
				int unitID = item.getUnitID();
				unit = units.getUnitById(unitID);
			}
			
			if(item != null){
				double amount = item.getAmount();
				
				if(unit != null)
					amount /= unit.rate();
				
				return amount;
			}
			
			return 0;
		}
		
		private static double getAmount(List<DocumentItem> items, int index){
			if(items == null || index >= items.size())
				return 0;
			
			DocumentItem item = items.get(index);
			
			if(item != null)
				return item.getAmount();
			
			return 0;
		}
		
		/**
		 * The item's sum in roubles, or 0 when the index is out of range.
		 */
		private static double getSum(List<DocumentItem> items, int index){
			if(items == null || index >= items.size())
				return 0;
			
			DocumentItem item = items.get(index);
			
			if(item != null)
				return item.getSumRoubles();
				
			return 0;
		}
		
		private static AttributeValue getAttribute(List<DocumentItem> items, int index, int id){
			
			Product prod = getProduct(items, index);
			AttributeValue val = null;
			
			if(prod != null){
				EntityAttributesCollection attrs = prod.attributes();
				val = attrs.getFirstValue(id);
				
				if(val == null){
					val = Persons.getAgentAttribute(id);
				}
			}
			
			return val;
		}
		
		/**
		 * A type requested by the caller overrides the field's default.
		 */
		private static Value.Type getType(Value.Type defType, Data data){
			return data.type != null ? data.type : defType;
		}
		
		public abstract Value value(Data data);
	}
	
	/**
	 * Position of a row: the item index in the sorted list, plus the part position in that item's
	 * parts array, which is -1 when the row has no part.
	 */
	private static class PartIndex{
		private int _indexPart = -1;
		private int _indexItem = -1;

		public PartIndex(int indexItem, int indexPart){
			_indexItem = indexItem;
			_indexPart = indexPart;
		}
		
		public PartIndex(int indexItem){
			this(indexItem, -1);
		}
		
		public int getIndexPart(){
			return _indexPart;
		}

		public int getIndexItem(){
			return _indexItem;
		}
	}
	
	/**
	 * Carries the sorted list, the mapped index and the requested type to each field.
	 */
	private static class Data{
		List<DocumentItem> items = null;
		PartIndex index = null;
		Value.Type type;
		
		public Data(List<DocumentItem> items, PartIndex index, Value.Type type){
			this.items = items;
			this.index = index;
			this.type = type;
		}
	}
}
