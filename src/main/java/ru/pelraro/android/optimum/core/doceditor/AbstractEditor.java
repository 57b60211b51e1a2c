package ru.pelraro.android.optimum.core.doceditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;

/**
 * Base for the per-field editors built by DocumentEditorFactory. Each editor keeps the field and
 * its container and builds a view in getView; updateView only swaps the data unless a subclass
 * also refreshes its widgets.
 */
public abstract class AbstractEditor {
	
	public static final String KEY_BOOLEAN = "key_boolean";
	public static final String KEY_UNITS = "key_units";
	
	protected Context _context;
	protected EditorClickListener _listener;
	protected IField _field;
	protected ProductContentInfo _info;
	protected boolean _isHighlighted = false;
	protected boolean _isReadOnly;
	protected boolean _isHistoryVisible;
	protected boolean _auto;
	protected Integer _color;
	
	/**
	 * Create a new empty editor.
	 * @param context context
	 * @param info container of field
	 * @param field a field with data
	 * @param isReadOnly flag that editor is in read-only state
	 * @param isHistoryVisible displaying of history data
	 */
	public AbstractEditor(Context context, ProductContentInfo info, IField field, boolean isReadOnly, boolean isHistoryVisible) {
		this._info = info;
		this._field = field;
		this._isReadOnly = isReadOnly;
		this._isHistoryVisible = isHistoryVisible;
		this._context = context;
	}
	
	/**
	 * Subclasses that override this touch widgets created in getView, so for them it must not run
	 * before getView.
	 */
	public void updateView(ProductContentInfo info, IField field) {
		this._field = field;
		this._info = info;
	}
	
	public void setReadOnly(boolean value) {
		this._isReadOnly = value;
	}
	
	public void setOnEditorListener(EditorClickListener listener) {
		this._listener = listener;
	}
	
	/**
	 * Needs a non-null field whose column is set.
	 */
	protected String getColumnName() {
		return _field.column().name();
	}
	
	/**
	 * Set the flag that editor is highlighted.
	 * @param isHighlighted - flag
	 */
	public void setHighlighted(boolean isHighlighted) {
		this._isHighlighted = isHighlighted;
	}
	
	/**
	 * Set the flag that editor value is shown as automatically filled.
	 * @param auto flag
	 */
	public void setAuto(boolean auto) {
		_auto = auto;
	}

	/**
	 * Set the colour of the shown value (from the column's colour rules).
	 * @param color colour
	 */
	public void setColor(int color) {
		_color = color;
	}
	
	 /**
	 * Get view from editor.
	 * @param inflater      layout inflater
	 * @param parent        parent container
	 */
	public abstract View getView(LayoutInflater inflater, ViewGroup parent);

	/**
	 * Set that editor is selected.
	 * @param isSelected selection flag
	 */
	public void setSelected(boolean isSelected) {}

	/**
	 * Fired when the user taps an editable editor. Read-only editors never get a listener from the
	 * factory, except the photo editor.
	 */
	public interface EditorClickListener {
		void onEditorClick(ProductContentInfo info, IField field);
	}
	
}
