/*
 * Opens an editor for the attribute held by the IAttributeEditorContext and picks the dialog by
 * the attribute's kind. Enumerable attributes get a single-choice list, booleans are toggled at
 * once and confirmed with a message box, date kinds get a date/time picker, and anything else gets
 * a string editor. Each path reports the new value through onSetValue() with the item's key. It
 * signals the end of editing through onEndEdit(), either directly, from a dismiss listener, or
 * from the string editor context.
 */
package ru.pelraro.android.optimum.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.ui.listitems.AttributeItem;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public class AttributesEditor {

	
	public AttributesEditor(Context context, IAttributeEditorContext dataContext) {

		_context = context;
		_data = dataContext;
	}
	
	public Dialog edit() {
		
		final AttributeItem item = _data.getAttributeItem();
		final Attribute attr = item.getAttribute();
		final AttributeKey attrKey = item.attrKey();

		Dialog dlg = null;
		
		if (attr.isEnumerable()) {
			
			ArrayList<String> list = new ArrayList<String>();
			final List<AttributeValue> array = attr.values();

			// Index 0 is the not-set entry, so list positions are shifted by one against the
			// attribute's values. For example, picking position 2 selects values.get(1).
			list.add(_context.getString(R.string.not_set));
			for(AttributeValue value : array) {
				list.add(value.getText());
			}
			final int position = list.indexOf(item.getValue());

			dlg = Dialogs.cancelableSingleChoiceDialog(_context, attr.name(),
					list, position, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AttributeValue value;
							if (which == 0)
								value = null;
							else
								value = array.get(which - 1);
							
							_data.onSetValue(attrKey, value);
							// Cancelling dismisses the dialog, which fires the dismiss listener
							// attached below and so ends the edit.
							dialog.cancel();
						}
					});
			
		} else if (attr.isBoolean()) {
			
			AttributeValue value;
			// A checked item is cleared to null and an unchecked one is set to true. The edit ends
			// at once, so the returned box gets no dismiss listener.
			if (item.isChecked())
				value = null;
			else
				value = new AttributeValue(true);

			_data.onSetValue(attrKey, value);
			_data.onEndEdit();
			
			String msg = _context.getString(R.string.attr_value_changed, attr.name());
			return Dialogs.createOkMsgBox(_context, msg);
			
		} else if (attr.isDate() || attr.isDateTime()) {
			
			Date date;
			try {
				// Any exception while parsing the stored text falls back to the current time.
				date = new Date(item.getValue());
			} catch(Exception ex) {
				date = DateUtil.now();
			}
			
			DatetimeDialog.OnDateTimeSetListener callBack = 
					new DatetimeDialog.OnDateTimeSetListener() {
				
				public void onDateTimeSet(Date date) {
					_data.onSetValue(
							attrKey, 
							new AttributeValue(date));
				}
			};
			dlg = Dialogs.datetimeDialog(_context, false, callBack, date, attr.isDate());
			
		} else {
			IStringEditorContext stringEditor = new IStringEditorContext() {

				public boolean isPassword() {
					return false;
				}

				public int inputTypeFlags() {
					
					// Each check overwrites flags, so the last matching kind wins. A kind that is
					// neither integer, float nor string keeps TYPE_NULL.
					int flags = EditorInfo.TYPE_NULL;
					
					if (attr.isInteger())
						flags = EditorInfo.TYPE_CLASS_NUMBER;
					if (attr.isFloat())
						flags = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
					if (attr.isString())
						flags = EditorInfo.TYPE_CLASS_TEXT;
					
					return flags;
				}

				public String initialValue() {
					return item.getValue();
				}

				public String caption() {
					return item.name();
				}

				public void onStringEntered(String value) {
					
					AttributeValue valueNew = new AttributeValue();
					valueNew.setText(value);
					
					_data.onSetValue(attrKey, valueNew);
				}

				public void onEndEdit() {
					
					_data.onEndEdit();
				}
			};
			// Returned without the dismiss listener; the context's own onEndEdit() forwards the
			// end of editing.
			return Dialogs.createStringEditor(_context, stringEditor);
		}

		// Only the list and date dialogs reach here, and they end the edit however they are
		// dismissed.
		if (dlg != null) {
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					_data.onEndEdit();
				}
			});
		}
		
		return dlg;
	}

	private Context _context;
	private IAttributeEditorContext _data;
}
