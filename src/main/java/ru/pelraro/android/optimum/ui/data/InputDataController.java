/*
 * Holds the state for editing one product's attribute values inside a document. At init it takes
 * the document content controller, a product index and an optional unit cache, and builds a
 * ProductItemInfo for that index. Text, boolean, unit, enumerable and date edits are written
 * through the content controller, then initItemInfo refreshes _info before listeners redraw.
 * gotoLeft and gotoRight step the index through the content list and rebuild _info. Attribute
 * descriptions are fetched on demand and cached by column id until the product changes.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;

import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.ui.InputActivity;
import ru.pelraro.android.optimum.ui.common.IDateChooserContext;
import ru.pelraro.android.optimum.ui.common.IEditableColumn;
import ru.pelraro.android.optimum.ui.common.IEditorProvider;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.input.DelayedValidation;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public class InputDataController extends AbstractState implements IEditorProvider, DelayedValidation.LimitationExecutor {
	public final static String	KEY_SHOW_KEYBOARD	= "show_keyboard";

	private DocumentContentDataController.ProductItemInfo _info;
	private DocumentContentDataController _items;
	private SparseArray<String> _descriptions;
	private int _index = 0;
	private boolean _showKeyboard;
	private DocumentUnitsCache _unitCache = null;
	
	public int getItemCount() {
		// Rows are the attribute values of the single current product; getItem returns the same
		// info for every position.
		return _info.values.length;
	}
	
	public DocumentContentDataController.ProductItemInfo getItem(int position) {
		return _info;
	}
	
	@Override
	protected Class<? extends Activity> activityClass() {
		return InputActivity.class;
	}
	
	@Override
	protected void initState(DataContainer data) {
		_items = (DocumentContentDataController) data.get(IDataSource.class);
		// Unboxed directly, so the container must hold an Integer index.
		_index = (Integer) data.get(Integer.class);
		_showKeyboard = data.getBool(KEY_SHOW_KEYBOARD, false);
		_unitCache = (DocumentUnitsCache) data.get(DocumentUnitsCache.class);
		
		init(_index);
	}
		
	private void init(int index) {
		
		_info = _items.createProductItemInfoInstance(index);
		
		// Cached descriptions belong to one product, so they are dropped whenever the index
		// changes.
		_descriptions = null;
	}
	
	public String productName() {
		return _info.item.toString();
	}
	
	public Dialog getEditor(Context c, int id) {
		Dialog dialog = null;
		// The dialog id is used as an index into the value array, so it must be a row position.
		AttributeColumn column = (AttributeColumn)_info.values[id].column(); 
		switch (column.type()) {
		case Enumerable:
			dialog = Dialogs.cancelableSingleChoiceDialog(c, 
					new EnumerableAttributeEditor(_info.item, column));		
			break;
		// Date and DateTime share one chooser; the attribute decides whether time is shown.
		case Date:
		case DateTime:
			dialog = Dialogs.datetimeDialog(c, new DateChooserContext(_info.item, column));
		default:
			break;
		}
		
		return dialog;
	}
	
	public boolean handleTextValueChange(IEditableColumn column, String newRawText) {
		boolean success = _items.setValue(_info.item, column, newRawText);
		// _info is refreshed only when the value was accepted.
		if (success) _items.initItemInfo(_info, _info.item);
		
		return success;
	}
	
	public void handleBooleanValueChange(IEditableColumn column, boolean isChecked) {
		// The info is refreshed whatever the result, but the list is redrawn only when setValue
		// returns true.
		boolean invalidate = _items.setValue(_info.item, column, isChecked);
		_items.initItemInfo(_info, _info.item);
		if (invalidate) fireListChanged();
	}

	public void handleUnitChange() {
		if (_unitCache != null) {
			ProductUnits units = _unitCache.getUnits(_info.item);
			if (units != null) {
				// Needs both a unit cache and units for the product; it stores the unit that
				// follows _info._unit as the modified unit, then refreshes and redraws.
				_unitCache.putModifiedUnit(_info.item,
										   units.getNextUnit(_info._unit));
				invalidateList();
			}
		}		
	}
	private void invalidateList() {
		_items.initItemInfo(_info, _info.item);
		fireListChanged();
	}
	
	public boolean isReadOnly() {
		return _items.isReadOnly();
	}
	
	private class EnumerableAttributeEditor extends EnumerableAttributeValueChooser {
		private EnumerableAttributeEditor(ProductTreeItem item, AttributeColumn column) {
			super(item.objectId(), column.attribute(), column.items());
		}
						
		/**
		 * Sends the chooser's hooks to the content controller and to invalidateList, so an
		 * enumerable pick refreshes _info before the redraw.
		 */
		protected void checkMerDelay() {
			_items.checkMerDelay();
		}
		
		protected void fireListChanged() {
			InputDataController.this.invalidateList();
		}
	}
	
	public boolean handleEditorDescriptionClick(IEditableColumn column) {
		String description = getDescription(column);

		if (description == null) {
			description = _items.getItemDescription(_info.item, column);
			// An empty description counts as none and is not cached, so the next click asks again.
			if (description.length() == 0) {
				description = null;
			} else {
				if (_descriptions == null) {
					// The cache is sized to the number of values and created only when a first
					// description is stored.
					_descriptions = new SparseArray<String>(_info.values.length);
				}
				_descriptions.put(column.id(), description);
			}
		}

		return description != null;
	}
	
	public String getDescription(IEditableColumn column) {
		return _descriptions == null ? null : _descriptions.get(column.id());
	}

	private final class DateChooserContext implements IDateChooserContext {
		private ObjAttributeKey _oak;
		private AttributeColumn _column;
		
		private DateChooserContext(ProductTreeItem item, AttributeColumn column) {
			_oak = new ObjAttributeKey(column.attribute().id(), item.objectId());
			_column = column;
		}
		public String description() {return "";}
		
		public Date date() {
			// Ignores the stored value: today's date for date-only attributes, otherwise the
			// current moment.
			return dateOnly() ? DateUtil.nowDate() : DateUtil.now();
		}
		
		public boolean dateOnly() {
			return _column.attribute().isDate();
		}
		
		public boolean isUndefinable() {return false;}
		
		public void choose(Date date) {
			// The value is stored in the column's item store under the attribute id and the
			// product's object id.
			_column.items().setValue(_oak, new AttributeValue(date));
			_items.checkMerDelay();
			invalidateList();
		}
	}
	
	public void gotoLeft() {
		if (isMoreLeft()) {
			init(--_index);
		}
	}
	
	public void gotoRight() {
		if (isMoreRight()) {
			init(++_index);
		}
	}
	
	public boolean isMoreLeft() {
		return _index > 0;		
	}
	
	public boolean isMoreRight() {
		// Valid indexes are 0..count-1; with 3 items, index 2 gives false.
		return _index < _items.getItemCount() - 1;
	}

	public boolean isNeedKayboard() {
		return _showKeyboard;
	}

	@Override
	public String limitAmount(ProductTreeItem item) {
		return _items.limitAmount(item);
	}
	
	public DelayedValidation getValidation(OptimumActivity activity) {
		// Validation exists only for items documents; otherwise the caller gets null.
		return _items.isItemsDocument() ? new DelayedValidation(activity, this) : null; 
	}
}
