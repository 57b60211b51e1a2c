/*
 * Builds and refreshes in-place row editors for list adapters: createEditor picks a numeric field,
 * check box, choice button, date button, text field or plain label from the column type, and
 * attaches the listeners that callers set beforehand. Listeners are read only when an editor is
 * created, so the set...Listener methods must run before the first row is built.
 * buildItemEditorsLayout lays out one editor per field, setEditorContent later fills the editors
 * with their change listeners detached, and isEditorMatchType tells whether an existing editor can
 * be reused. The focused editor is kept as a Focus (list position, editor index and text
 * selection), which can be saved in a Parcel.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.common.IColumn;
import ru.pelraro.android.optimum.ui.common.NumericEditText;
import ru.pelraro.android.optimum.ui.common.Selection;
import ru.pelraro.android.optimum.ui.data.IField;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

/**
 * Основа поведения строк редактирования в заказах, отгрузках и т.п.
 *
 */
public abstract class EditableItemsListAdapter extends IconizedItemListAdapter {
    /**
     * Receives text changes from numeric and text editors; it is detached while the adapter itself
     * changes text, so it hears only user input.
     */
    private TextWatcher _inputHandler = null;
    /**
     * Set on numeric editors at creation and re-attached after each programmatic text update.
     */
    private View.OnFocusChangeListener _focusChangeListener = null;
    private View.OnTouchListener _editorTouchListener = null;
    /**
     * Called from a text editor's touch handling, and only while that editor is enabled.
     */
    private View.OnTouchListener _textEditorTouchListener = null;
    private View.OnClickListener _enumerableClickListener = null;
    private CompoundButton.OnCheckedChangeListener _checkedChangeListener = null;
    private View.OnClickListener _dateClickListener = null;
    /**
     * Used as the precision of Amount editors and of any other numeric type that has no value of
     * its own.
     */
    private final int _amountEditWidth;

    /**
     * Identifies one editor in the list as a pair of list position (first) and editor index
     * (second), plus the cursor selection at the moment it was taken.
     */
    public static class Focus extends Pair<Integer, Integer> implements Parcelable{
        public Selection selection = null;
        
        /**
         * Rebuilds a Focus from a Parcel written by writeToParcel.
         */
        public static final Parcelable.Creator<Focus> CREATOR 
        = new Parcelable.Creator<Focus>() 
        {
            public Focus createFromParcel(Parcel in) 
            {
                return new Focus(in);
            }

            public Focus[] newArray(int size)
            {
                return new Focus[size];
            }
        };  
        
        public Focus (Integer position, Integer index)
        {
            super(position, index);
        }
        
        /**
         * Reads the fields in the order writeToParcel writes them: position, index, then
         * selection.
         */
        private Focus(Parcel p)
        {
            this(p.readInt(), p.readInt());
            selection = p.readParcelable(Selection.class.getClassLoader());
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(first);
            dest.writeInt(second);
            // A null selection is written with flags 0 and is read back as null.
            if (selection != null)
                dest.writeParcelable(selection, selection.describeContents());
            else
                dest.writeParcelable(selection, 0);
        }

        public String toString() {
        	return "Position: "+String.valueOf(first)+", Index: "+String.valueOf(second);
        }
    };
    
    /**
     * Current focus; while it is null, isEditorFocused is false for every cell.
     */
    private Focus _focus;
    
    public EditableItemsListAdapter(Context context, IDataSource datasource, int amountEditWidth) {
        super(context, datasource);
        _amountEditWidth = amountEditWidth;
    }

    /**
     * Stored listeners reach only editors created afterwards, so these setters must be called
     * before rows are built.
     */
    public void setEditorListeners(TextWatcher inputHandler, View.OnFocusChangeListener focusChangeListener, View.OnTouchListener editorTouchListener)
    {
        _inputHandler = inputHandler;
        _focusChangeListener = focusChangeListener;
        _editorTouchListener = editorTouchListener;
    }

    public void setTextEditorListeners(View.OnTouchListener textEditorTouchListener) {
    	_textEditorTouchListener = textEditorTouchListener;
    }

    public void setEnumerableEditorClickListener(View.OnClickListener enumerableClickListener) {
        _enumerableClickListener = enumerableClickListener;
    }

    public void setBooleanEditorChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        _checkedChangeListener = checkedChangeListener;
    }

    public void setDateEditorClickListener(View.OnClickListener dateClickListener) {
        _dateClickListener = dateClickListener;
    }

    public void setFocus(Focus selection) {
        _focus = selection;
        
        Logger.debug("setFocus", _focus == null ? "NONE" : _focus.toString());
    }

    public Focus getFocus() {
        return _focus;
    }

    /**
     * The view must be an EditText carrying Integer TAG_LIST_POSITION and TAG_EDITOR_INDEX tags.
     * Its current selection start and end are stored with the new focus.
     */
    public void setFocusedEditor(View focusedEditor) {
        EditText edit = (EditText) focusedEditor; 
        Focus focus = new Focus((Integer)focusedEditor.getTag(R.id.TAG_LIST_POSITION), (Integer)focusedEditor.getTag(R.id.TAG_EDITOR_INDEX));
        focus.selection = new Selection(edit.getSelectionStart(), edit.getSelectionEnd());

        setFocus(focus);
    }
    
    /**
     * Creates one editor per field, in field order, and adds each to the layout; for three fields
     * the editors get ids 0, 1 and 2.
     */
    protected TextView[] buildItemEditorsLayout(LinearLayout layout, IField[] columns, int maxEditWidth)
    {
        TextView[] list = new TextView[columns.length];
        for (int index = 0; index < list.length; index++) {
            list[index] = newEditor(columns[index], maxEditWidth);
            list[index].setId(index);
            // The default tag holds the column. The index tag replaces the 0 that newEditor sets,
            // so it matches the editor's place in the row.
            list[index].setTag(columns[index].column());
            list[index].setTag(R.id.TAG_EDITOR_INDEX, index);
            layout.addView(list[index]);
        }

        return list;
    }

    /**
     * Creates TextView (or its subclass) as an inplace editor.
     * Sets tags:
     * {@link R.id.TAG_EDITOR_COLUMN} with field IColumn value, {@link R.id.TAG_EDITOR_INDEX} with zero,
     * {@link R.id.TAG_EDITOR_TYPE} with created editor type.
     *
     * @param field {@link IField} for using with created editor.
     * @param maxEditWidth The maximum width of text editors for enumerables (buttons).
     * @return Created editor as TextView.
     */
    protected TextView newEditor(IField field, int maxEditWidth)
    {
        TextView editor = createEditor(field, maxEditWidth);
        editor.setTag(R.id.TAG_EDITOR_COLUMN, field.column());
        editor.setTag(R.id.TAG_EDITOR_INDEX, 0);
        return editor;
    }

    /**
     * Creates TextView (or its subclass) as an inplace editor for {@link IField}.
     * Field type of IColumn is using for choosing editor type.
     *
     * @param field {@link IField}, for which editor will be created.
     * @param maxEditWidth The maximum width of text editors for enumerables (buttons).
     * @return Created editor.
     */
    private TextView createEditor(IField field, int maxEditWidth) {
        final int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;

        TextView result = null;
        IColumn.Type columnType = field.column().type();
        // Buttons and plain labels use wrap-content width and match-parent height.
        ViewGroup.LayoutParams matchParentLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, matchParent);
        if (columnType.isNumeric()) {
            // Precision by numeric type: Integer gets 4, Double and Money get 6, and Amount and
            // any other numeric type get the amount width from the constructor.
            int precision = _amountEditWidth;
            switch (columnType) {
                case Double:
                    precision = 6;
                    break;
                case Amount:
                	precision = _amountEditWidth;
                    break;
                case Integer:
                    precision = 4;
                    break;
                case Money:
                    precision = 6;
                    break;
                default:
                    break;
            }
        	NumericEditText numericText = NumericEditText.createInplaceEditor(getContext(), precision);
        	result = numericText;
            // Decimal fields accept fractional input; other fields accept whole numbers only.
            if (field.isDecimal()) {
                numericText.setFloatType();
            }
            else {
            	numericText.setIntType();
            }
        	numericText.addTextChangedListener(_inputHandler);
        	numericText.setOnFocusChangeListener(_focusChangeListener);
        	numericText.setOnTouchListener(_editorTouchListener);
        	// Keeps the error message shown while keys are handled.
        	numericText.setOnKeyListener(new View.OnKeyListener() {
				
				// The error text is saved on the first key-down and restored on every later event
				// of that key, such as repeats and the key-up.
				private CharSequence _message = null;
				
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					if (view instanceof EditText) {
						
						if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
							EditText edit = (EditText) view;
							_message = edit.getError();
						}
						else {
							EditText edit = (EditText) view;
							edit.setError(_message);
						}
					}
					// Returning false lets the editor handle the key normally after the error is
					// saved or restored.
					return false;
				}
			});
			// The tag records the type the editor was built for; isEditorMatchType compares
			// against it.
			numericText.setTag(R.id.TAG_EDITOR_TYPE, columnType);
        }
        else {
			switch (columnType) {
				case Boolean: {
				    CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox_view, null);
				    checkBox.setTag(R.id.TAG_EDITOR_TYPE, columnType);
				    checkBox.setOnCheckedChangeListener(_checkedChangeListener);
				    // Not focusable in touch mode, so a tap reaches the listener without first
				    // moving focus to the view.
				    checkBox.setFocusableInTouchMode(false);
				    result = checkBox;
				    break;
				}

				case Enumerable: {
				    // Создаем кнопку для вызова диалога выбора.
				    Button enumerableBtn = (Button) getLayoutInflater().inflate(R.layout.enumerable_view, null);
				    enumerableBtn.setTag(R.id.TAG_EDITOR_TYPE, columnType);
				    // Enumerable buttons are fixed at maxEditWidth.
				    enumerableBtn.setMaxWidth(maxEditWidth);
				    enumerableBtn.setWidth(maxEditWidth);
				    enumerableBtn.setOnClickListener(_enumerableClickListener);
				    enumerableBtn.setLayoutParams(matchParentLP);
				    enumerableBtn.setFocusableInTouchMode(false);
				    result = enumerableBtn;
				    break;
				}

				// Date and DateTime columns share one button layout, but the tag keeps which of
				// the two it is, so each editor matches only its own type.
				case Date: case DateTime: {
				    Button dateBtn = (Button) getLayoutInflater().inflate(R.layout.datetime_view, null);
				    dateBtn.setTag(R.id.TAG_EDITOR_TYPE, columnType);
				    dateBtn.setLayoutParams(matchParentLP);
				    dateBtn.setOnClickListener(_dateClickListener);
				    dateBtn.setFocusableInTouchMode(false);
				    result = dateBtn;
				    break;
				}

				case Text: {
				    // Создаем стандартный редактор текста.
				    EditText textEditor = new EditText(getContext()) {
				        @Override
				        public boolean onTouchEvent (MotionEvent event ) {
				            // Focus is requested before the base handling, so a tap always focuses
				            // the field.
				            requestFocus();
				            boolean result = super.onTouchEvent(event);
				            // The input handler is detached while the touch listener runs, so text
				            // changes made by that listener are not reported as user input. It is
				            // re-attached before returning.
				            removeTextChangedListener(_inputHandler);
				            if (this.isEnabled() && _textEditorTouchListener != null) {
				            	_textEditorTouchListener.onTouch(this, event);
				            }
				            addTextChangedListener(_inputHandler);
				            return result;
				        }
				    };
				    textEditor.setTag(R.id.TAG_EDITOR_TYPE, columnType);
				    textEditor.setMaxWidth(maxEditWidth);
				    textEditor.setWidth(maxEditWidth);
				    textEditor.setGravity(Gravity.RIGHT);
				    // Plain text input with suggestions turned off.
				    textEditor.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
				    textEditor.setTextColor(ThemeResources.getColorStateList(R.attr.numericEditTextColor));
				    result = textEditor;
				    break;
				}

				// Any other type gets a read-only label tagged Null, so it matches only columns of
				// type Null.
				default: {
					result = new TextView(getContext());
					result.setTag(R.id.TAG_EDITOR_TYPE, IColumn.Type.Null);
					result.setLayoutParams(matchParentLP);
					break;
				}
			}
        }
        return result;
    }

    /**
     * True only when a focus is set and both its position and its index equal the arguments.
     */
    protected boolean isEditorFocused(int position, int index)
    {
        return _focus != null ? _focus.first == position && _focus.second == index : false;
    }

    /**
     * Проверяет, что editor — это редактор для поля {@link IField}.
     *
     * @param editor Редактор.
     * @param field {@link IField} для которого создавался редактор.
     * @return true, если тип редактора совпадает с типом поля.
     */
    protected boolean isEditorMatchType(TextView editor, IField field) {
        boolean result = false;

        if (editor !=  null) {
            IColumn.Type type = field.column().type();
            // Types are compared as exact enum values: a Double editor does not match a Money
            // field, although both are numeric.
            IColumn.Type editorType = (IColumn.Type) editor.getTag(R.id.TAG_EDITOR_TYPE);

            // Если редактор создан корректно для его типа.
            if (editorType == type) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Update TextView (or its subclass) as an inplace editor.
     * @param editor TextView
     * @param field {@link IField} for which editor was create.
     */
    protected void setEditorContent(TextView editor, IField field) {
    	// Check boxes and edit texts are updated through safeUpdateView, so filling the row does
    	// not fire the change listeners; any other view just gets the text.
    	if (editor instanceof CheckBox) {
            safeUpdateView((CheckBox) editor, field.isChecked());
    	}
    	else if (editor instanceof EditText) {
    	    EditText editText = (EditText) editor;
    	    safeUpdateView(editText, field.toString());
        	editText.setHint(field.hint());
        	// The previous error is cleared before the field's own error is applied.
        	editText.setError(null);
        	editText.setError(field.error());
    	}
        else {
            editor.setText(field.toString());
        }
		// The enabled state is reset from the field's editability on every update.
		editor.setEnabled(field.isEditable());
    }
    
	/**
	 * Detaches the focus and input listeners around setText and then restores them, so text loaded
	 * from data is not reported as an edit. The listeners restored are the adapter's current ones.
	 */
	private void safeUpdateView(EditText view, String text) {
		view.setOnFocusChangeListener(null);
		view.removeTextChangedListener(_inputHandler);
		view.setText(text);
		view.addTextChangedListener(_inputHandler);
		view.setOnFocusChangeListener(_focusChangeListener);
	}
	
	/**
	 * Works the same way for check boxes: the checked listener is removed while the value is set.
	 */
	private void safeUpdateView(CheckBox view, boolean value) {
		view.setOnCheckedChangeListener(null);
		view.setChecked(value);
		view.setOnCheckedChangeListener(_checkedChangeListener);
	}
	
    /**
     * Lets an existing numeric editor serve an Amount field by switching it between decimal and
     * whole-number input. Returns false and changes nothing for other column types or other
     * editors.
     */
    protected boolean makeCompatibleAmountEditor(TextView editor, IField field) {
    	boolean result = false;
        if (field.column().type() == IColumn.Type.Amount 
        		&&
        		editor instanceof NumericEditText) {
        	NumericEditText ne = (NumericEditText)editor;
            if(field.isDecimal()) {
            	ne.setFloatType();
            }
            else {
            	ne.setIntType();
            }
            result = true;
        }
        return result;
    }
}
