package ru.pelraro.android.optimum.core.doceditor;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.document.IColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;

/**
 * Picks the editor class by column type: Boolean, Attachment or anything else. checkTypeForColumn
 * must follow the same mapping so that views can be reused.
 */
public class DocumentEditorFactory {
	
	
	private AbstractEditor.EditorClickListener _listener;
	private boolean _isHistoryVisible;
	private Context _context;
	
	
	public DocumentEditorFactory(Context context, AbstractEditor.EditorClickListener listener) {
		_listener = listener;
		_context = context;
	}

	/**
	 * Create a new editor.
	 * @param field One of the fields with data
	 * @param info Container for the field
	 * @param readOnly No interactions
	 * @return New editor with interface to display value from the field
	 */
	public AbstractEditor create(IField field, ProductContentInfo info, boolean readOnly) {
		AbstractEditor editor = null;
		// History visibility is read when the editor is created, so changing it later leaves
		// existing editors as they are.
		if (field.column().type() == IColumn.Type.Boolean) {
		    editor = new EditorBoolean(_context, info, field, readOnly, _isHistoryVisible);
		} else if (field.column().type() == IColumn.Type.Attachment) {
			editor = new EditorPhoto(_context, info, field, readOnly);
            // Photo editors always get the listener, even when read-only, so an existing
            // attachment can still be opened by tapping it.
            editor.setOnEditorListener(_listener);
		} else {
		    editor = new EditorValue(_context, info, field, readOnly, _isHistoryVisible);
		}
		if (!readOnly)
			editor.setOnEditorListener(_listener);
		return editor;
	}
	
	public AbstractEditor.EditorClickListener getListener() {
		return _listener;
	}

	public void setHistoryVisibility(boolean isVisible) {
		_isHistoryVisible = isVisible;
	}

	/**
	 * Function that defines whether current views layout correspond to
	 * the given fields.
	 * 
	 * @param parent			current views layout
	 * @param fields			fields to be displayed
	 * @return flag				present or not
	 */
	public boolean checkPreviousViews(LinearLayout parent, ArrayList<IField> fields) {
		if (parent.getChildCount() != fields.size()) {
			return false;
		} else {
			for (int i = 0; i < parent.getChildCount(); ++i) {
				View view = parent.getChildAt(i);
				IColumn.Type type = fields.get(i).column().type();
				boolean isType = checkTypeForColumn(type, view.getTag());
				if (!isType) {
					return false;
				}
			}
			return true;
		}
	}
	
	public void onPropertiesChanged() {}
	
	/**
	 * Check whether type of data is correct.
	 * @param fieldType type of field
	 * @param childTag tag of existence view
	 * @return whether type is correct
	 */
	public boolean checkTypeForColumn(IColumn column, Object childTag) {
		return checkTypeForColumn(column.type(), childTag);
	}

	private boolean checkTypeForColumn(IColumn.Type fieldType, Object childTag) {
		if (fieldType == IColumn.Type.Boolean) {
			return childTag instanceof EditorBoolean;
		} else if(fieldType == IColumn.Type.Attachment) {
			return childTag instanceof EditorPhoto;
		}else {
			return childTag instanceof EditorValue;
		}
	}
}
