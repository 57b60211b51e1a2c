/*
 * Shows any field that is not a checkbox or a photo as text: enumerations, dates, and other values
 * with an optional unit. Colour, background and an icon show the field's state. getView chooses an
 * editable or read-only layout from the read-only flag at inflation time and then calls
 * updateView. updateView sets the text, styling, history row and click behaviour each time the
 * field changes. In editable mode a tap calls the editor listener. In read-only mode a tap shows a
 * toast with the column name and its value.
 */
package ru.pelraro.android.optimum.core.doceditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;

public class EditorValue extends AbstractEditor {

	private TextView _edit;
	private TextView _histView;

	public EditorValue(Context context, ProductContentInfo info, IField field,
			boolean isReadOnly, boolean isHistoryVisible) {
		super(context, info, field, isReadOnly, isHistoryVisible);
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		// The layout is chosen only here, so changing the read-only flag after inflation does not
		// switch layouts.
		View view = inflater
				.inflate(!_isReadOnly ? R.layout.view_editor_value :
						R.layout.view_editor_readonly, parent, false);
		_edit = (TextView) view.findViewById(R.id.edit);
		_histView = (TextView) view.findViewById(R.id.history);
		updateView(_info, _field);
		return view;
	}
	
	private void setHistoryInfoText() {
		if (_isHistoryVisible) {
			String histText = _info.getStringHistoryFor(_field);
			_histView.setText(histText);
			_histView.setVisibility(View.VISIBLE);
		} else {
			_histView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null or empty value list gives an empty string.
	 */
	private String value() {
		List<AttributeValue> values = _field.getValues();
		if (values != null && values.isEmpty() == false) {
			switch (_field.column().type()) {
				// Enumerations join every selected name. For example, values named "Red" and
				// "Blue" become "Red, Blue".
				case Enumerable: StringBuilder res = new StringBuilder();
								 Iterator<AttributeValue> iter = values.iterator();
								 while(iter.hasNext()) {
									 AttributeValue av = iter.next();
									 res.append(av.name());
									 if (iter.hasNext()) {
										 res.append(", ");
									 }
								 }
								 return res.toString();
				case Date:
				// Dates use only the first value.
				case DateTime: return ToString.date(values.get(0).getDate());
				// When units are in use, a non-empty value gets the unit signature appended, so
				// "5" with a unit signed "kg" becomes "5 kg". An empty value stays empty, so no
				// unit appears alone.
				default: if (_info.isUnitsUses()) {
							 if (_field.toString().length() > 0)
								 return _field.toString() + " " + _info.getUnit().signature();
							 else {
								 return "";
							 }
						 }
						 else {
							 return _field.toString();
						 }
			}
		} else {
			return "";
		}		
	}

	/**
	 * A field that cannot be edited, or that blocks manual input, gets no icon, because a resource
	 * id of 0 means no drawable.
	 */
	private int icon() {
		if (_field.isEditable() && !_field.isManualInputDisabled()) {
			switch (_field.column().type()) {
			    case Enumerable: return R.drawable.editor_enumerable;
			    case DateTime: 
			    case Date: return R.drawable.editor_datetime;
			    case Text: return R.drawable.editor_text;
			    default: return R.drawable.editor_number;
			}
		}
		return 0;
	}
	
	@Override
	public void updateView(ProductContentInfo info, IField field) {
		super.updateView(info, field);
		
		_edit.setText(value());
		// The text is red when the field has an error; otherwise it uses the column's colour if
		// one was set, and black if not.
		_edit.setTextColor((_field.error() != null) ? 
				_context.getResources().getColor(R.color.red) :
					(_color != null ? _color : _context.getResources().getColor(R.color.black)));
		
		int resId = 0;
		// The background order is disabled first, then error or highlight, then auto-filled, then
		// normal. A disabled field therefore never shows the error style.
		if (!_field.isEditable() || _field.isManualInputDisabled()) {
		    resId = R.drawable.border_disable;
		} else if (_field.isErrorHighlight() || _isHighlighted) {
			resId = R.drawable.editor_clickable_bg_error;
		} else if (_auto) {
			resId = R.drawable.editor_clickable_bg_auto;
		} else {
			resId = R.drawable.editor_clickable_bg;
		}
		
		_edit.setBackgroundResource(resId);
		setHistoryInfoText();

		if (!_isReadOnly) {
		    _edit.setCompoundDrawablesWithIntrinsicBounds(icon(), 0, 0, 0);
			_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_field.isEditable() && !_field.isManualInputDisabled()) {
					    _listener.onEditorClick(_info, _field);
					}
				}
			});
		} else {
		    // The text and column name are captured at update time, so the toast shows the value
		    // as of the last update.
		    final String value = value();
		    final String name = getColumnName();
		    _edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty value shows no toast.
                    if (value != null && !value.isEmpty()) {
                        Toaster.showLongToast(_context, _context.getString(R.string.editor_hint, name, value));
                    }
                }
            });
		}
	}

	@Override
	public void setSelected(boolean isSelected) {
		// Selection is applied only in the editable layout.
		if (!_isReadOnly)
			_edit.setSelected(isSelected);
	}
}
