/*
 * Shows a yes/no field as a checkbox that reflects the field's checked state, with a red border
 * when the field is locked or the editor is highlighted. Editing is not done in place: a tap on
 * the row goes to the shared click listener, which handles the change. getView must run before
 * updateView, because getView inflates the layout and stores the checkbox and history views that
 * updateView then refreshes.
 */
package ru.pelraro.android.optimum.core.doceditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;

public class EditorBoolean extends AbstractEditor {
	
	private TextView _histView;
	private CheckBox _checkbox;
	
	public EditorBoolean(Context context, ProductContentInfo info, IField field,
			boolean isReadOnly, boolean isHistoryVisible) {
		super(context, info, field, isReadOnly, isHistoryVisible);
	}
	
	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		
		View view = inflater.inflate(R.layout.view_editor_boolean, parent, false);

		_checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		_checkbox.setChecked(_field.isChecked());
		// Zero clears the background. A locked field takes precedence over highlighting.
		int resId = 0;
		if (_field.isLocked()) {
			resId = R.drawable.border_error;
		} else if (_isHighlighted){
			resId = R.drawable.border_error_highlight;
		}
		_checkbox.setBackgroundResource(resId);
		if (_isReadOnly) {
			// In read-only mode no click listener is attached, so the row never calls the
			// listener.
			_checkbox.setEnabled(false);
		} else {
			_checkbox.setEnabled(_field.isEditable() && !_field.isManualInputDisabled());
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click checks the field's current state again, because the field may have
					// been swapped through updateView after the listener was attached.
					if (_field.isEditable() && !_field.isManualInputDisabled()) {
					    _listener.onEditorClick(_info, _field);
					}
				}
			});
		}
		_histView = (TextView) view.findViewById(R.id.history);
		setHistoryInfoText();

		return view;
	}
	
	/**
	 * A history row is shown only when history is enabled and the container has a value for this
	 * field; otherwise it is hidden.
	 */
	private void setHistoryInfoText() {
		if (_isHistoryVisible) {
			AttributeValue value = _info.getHistoryInfoFor(_field);
			if (value != null) {
				if (value.getBoolean()) {
					_histView.setText(R.string.btn_yes);
				} else {
					_histView.setText(R.string.btn_no);
				}
				_histView.setVisibility(View.VISIBLE);
			} else {
				_histView.setVisibility(View.GONE);
			}
		} else {
			_histView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void updateView(ProductContentInfo info, IField field) {
		super.updateView(info, field);

		_checkbox.setChecked(_field.isChecked());
		// This folds the read-only flag into one expression, so a later setReadOnly call takes
		// effect on the next update.
		_checkbox.setEnabled(!_isReadOnly && _field.isEditable() && !_field.isManualInputDisabled());
		int resId = 0;
		if (_field.isLocked()) {
			resId = R.drawable.border_error;
		} else if (_isHighlighted){
			resId = R.drawable.border_error_highlight;
		}
		_checkbox.setBackgroundResource(resId);
		setHistoryInfoText();
	}

}
