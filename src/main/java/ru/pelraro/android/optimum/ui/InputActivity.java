/*
 * Edits the field values of one product at a time from an InputDataController, shown as a list of
 * rows with left and right buttons that step to neighbouring products. Input reaches the
 * controller through listeners that InputAdapter attaches to each row's editor: text changes,
 * checkbox toggles, and taps on date or enumerable editors. Those taps open a dialog that the
 * controller builds for the row position. Numeric entry uses either an on-screen
 * CustomNumKeyboard, which sends key events to the focused EditText, or, when there is no such
 * keyboard, a CalculatorDialog that writes its result into the focused field. While a
 * DelayedValidation has pending checks, navigation and back are ignored.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.ui.common.CalculatorDialog;
import ru.pelraro.android.optimum.ui.common.IColumn;
import ru.pelraro.android.optimum.ui.common.IEditableColumn;
import ru.pelraro.android.optimum.ui.common.IEditorProvider;
import ru.pelraro.android.optimum.ui.common.InputMethod;
import ru.pelraro.android.optimum.ui.common.NumericEditText;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.common.Selection;
import ru.pelraro.android.optimum.ui.data.DocumentContentDataController;
import ru.pelraro.android.optimum.ui.data.IField;
import ru.pelraro.android.optimum.ui.data.InputDataController;
import ru.pelraro.android.optimum.ui.input.DelayedValidation;
import ru.pelraro.android.optimum.ui.listitems.EditableItemsListAdapter;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.CustomNumKeyboard;
import ru.pelraro.android.optimum.ui.util.Toaster;

public class InputActivity extends OptimumActivity {
	
	/**
	 * Bundle keys for the calculator row position and the focused editor with its selection.
	 */
	private static final String KEY_LAST_SELECTED_EDITOR = "ListLastSelectedEditor";
	private static final String KEY_FOCUSED_EDITOR = "ListFocusedEditor";
	
	private Button _btnLeft = null;
	private Button _btnRight = null;
	
	private DelayedValidation _validation;
	private CustomNumKeyboard _keyboard;
		
	/**
	 * List position of the row whose calculator was last opened, -1 until showCalculator sets it;
	 * onCreateDialog reads it to pick the field.
	 */
	private int _selectedEditor = -1;

    /** 
     * Called when the activity is first created. 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_activity);               
        // The overridden setTitle writes into a TextView of this title layout, so the layout must
        // be installed before setTitle is called below.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.input_activity_title_bar);
        
        InputDataController dc = getDataController();
		
		setTitle(dc.productName());
		
		setReadOnly(dc.isReadOnly());
		
		// bindNumKeyboard returns null unless the app's input method is one of the keyboard kinds.
		// A null _keyboard means calculator mode for the rest of the activity.
		if(dc.isNeedKayboard())
			_keyboard = bindNumKeyboard();	
		
		// An editable form with the custom keyboard only starts with the system keyboard hidden;
		// every other case keeps it hidden always.
		if(!isReadOnly() && _keyboard != null)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		else
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);			
		
		_validation = dc.getValidation(this);
		
		_btnLeft = (Button) findViewById(R.id.left);
		// Neither button does anything while validation is pending. The left button calls
		// onNavigationRight, which moves with gotoLeft, and the right button does the reverse.
		_btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasPendingValidation())
					InputActivity.this.onNavigationRight();
			}			
		});
		_btnRight = (Button) findViewById(R.id.right);
		_btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasPendingValidation())
					InputActivity.this.onNavigationLeft();
			}			
		});
		// Enables each button only when the controller has a neighbour in that direction.
		enableNavigation();
		
		InputAdapter adapter = new InputAdapter(this, dc, !isReadOnly());
		
		adapter.setDescriptionClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				IEditableColumn column = (IEditableColumn)tag;
				InputDataController dc = getDataController();
				// The toast shows only when the controller reports that it handled the click.
				if(dc.handleEditorDescriptionClick(column))
					Toaster.showShortToast(InputActivity.this, dc.getDescription(column));
			}
		});
		
		adapter.setUnitsClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				getDataController().handleUnitChange();				
			}
		});		
		// In read-only mode no editor listeners are attached, so edits, dialogs and row taps never
		// reach the controller.
		if (!isReadOnly())
			initAdapterEditorsListeners(adapter);
		setListAdapter(adapter);
    }
    
    @Override
	protected InputDataController getDataController() {
		return (InputDataController) super.getDataController();
	}
  
    private void initAdapterEditorsListeners(InputAdapter adapter) {
		// In calculator mode, touching an editor on ACTION_DOWN focuses it and opens the
		// calculator, and returns true so that the touch goes no further. With the custom keyboard
		// the touch listener stays null.
		View.OnTouchListener touchListener = null;
		if(_keyboard == null){
			touchListener = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.requestFocus();
						InputActivity.this.showCalculator(v);
						return true;
					}
					return false;
				}
				
			};
		}
		
		adapter.setEditorListeners(new TextWatcher() {				
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}				
			@Override
			public void afterTextChanged(Editable s) {
				// The watcher cannot tell which editor changed, so it uses the focused view, whose
				// tags hold the column and product item set in getView; with no focus the change
				// is dropped.
				View view = getCurrentFocus();
				if(view == null)
					return;
				
				IEditableColumn column = (IEditableColumn)view.getTag(R.id.TAG_EDITOR_COLUMN);
				// Validation is scheduled only when the controller accepts the new text, and it
				// runs 1000 ms later.
				if(getDataController().handleTextValueChange(column, s.toString())){
					if(_validation != null){
						ProductTreeItem item = (ProductTreeItem)view.getTag();				
						_validation.executeAfter(item, 1000L);
					}					
				}
			}
		}, new View.OnFocusChangeListener() {				
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Records the focused editor so getView can restore focus and selection when
					// rows are redrawn.
					getListAdapter().setFocusedEditor(v);					
				}
			}
		}, touchListener);
		
		adapter.setBooleanEditorChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IEditableColumn column = (IEditableColumn)buttonView.getTag(R.id.TAG_EDITOR_COLUMN);					
				getDataController().handleBooleanValueChange(column, isChecked);								
			}
		});
		
		adapter.setDateEditorClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// getView tags each editor with its row position, which serves as the dialog id
				// that onCreateDialog hands to the controller.
				int position = (Integer)v.getTag(R.id.TAG_LIST_POSITION);
				showDialog(position);				
			}
		});
		
		adapter.setEnumerableEditorClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag(R.id.TAG_LIST_POSITION);
				showDialog(position);				
			}
		});
		
		adapter.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputAdapter.ViewHolder h = (InputAdapter.ViewHolder)v.getTag();				
				// A row tap focuses a text editor; any other editor type gets a click, which
				// reaches its own listener.
				if(h.editor instanceof EditText){
					getListAdapter().setFocusedEditor(h.editor);				
					h.editor.requestFocus();
					// if in calc mode and tap on item, show calc
					if (h.editor instanceof NumericEditText && _keyboard == null)
						showCalculator(h.editor);
				}					
				else
					h.editor.performClick();				
			} 
		});
		
	}
    
    
    
	@Override
    public void onBackPressed() {
		// Back is swallowed while a validation is pending.
		if (!hasPendingValidation())
			super.onBackPressed();
    }
	
	private boolean hasPendingValidation() {
		return _validation != null && _validation.hasPending();
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putInt(KEY_LAST_SELECTED_EDITOR, _selectedEditor);
    	EditableItemsListAdapter adapter = getListAdapter();
    	if(adapter != null){
    		EditableItemsListAdapter.Focus focus = adapter.getFocus();    		
    		outState.putParcelable(KEY_FOCUSED_EDITOR, focus);
    	}
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	// getInt yields 0 when the key is absent.
    	_selectedEditor = state.getInt(KEY_LAST_SELECTED_EDITOR);    	
    	EditableItemsListAdapter.Focus focus = (EditableItemsListAdapter.Focus)state.getParcelable(KEY_FOCUSED_EDITOR);
    	EditableItemsListAdapter adapter = getListAdapter();    	
    	// onCreate sets the adapter and runs before onRestoreInstanceState, so the saved focus can
    	// be applied to it here.
    	if(focus != null && adapter != null){
    		adapter.setFocus(focus);
    	}
    	super.onRestoreInstanceState(state);
    }

    private CustomNumKeyboard bindNumKeyboard(){
    	InputMethod inputType = OptimumApplication.app().getInputMethod();
    	
    	CustomNumKeyboard keyboard = null;    	
    	if(inputType == InputMethod.Keyboard || inputType == InputMethod.ExtendedKeyboard)
    	{			
    		View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View currFocus = getCurrentFocus();
					if(currFocus instanceof EditText){
						v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
						// Each key button carries its key code as an Integer tag, and only an
						// ACTION_DOWN event is sent to the focused EditText.
						KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN, (Integer)v.getTag());
						currFocus.dispatchKeyEvent(e);
					}					
				}
			};
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.inputArea);
    		
    		keyboard = new CustomNumKeyboard(layout, clickListener, true);
			keyboard.makeKeyboard(inputType);			
    	}
    	
    	return keyboard;
    }
    
    private void enableNavigation() {
		InputDataController dc = getDataController();
		_btnLeft.setEnabled(dc.isMoreLeft());
		_btnRight.setEnabled(dc.isMoreRight());
		
	}
    
    @Override
	public void setTitle(CharSequence title) {		
		TextView view = (TextView)findViewById(R.id.inputActivityTitleBar);
		view.setText(title);
	}
    
	@Override
	public InputAdapter getListAdapter() {
		return (InputAdapter)super.getListAdapter();
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {		
		Dialog result = null;
		// The calculator id is handled here; every other id is a list position that the controller
		// turns into an editor dialog.
		if(id == R.id.SHOW_CALCULATOR)
		{
			IField field = getListAdapter().getField(_selectedEditor);
			CalculatorDialog calculator = new CalculatorDialog(InputActivity.this, field.isDecimal(), field.hint());			
			result = calculator;
			calculator.setTitle(field.column().name());
			// The calculator starts from the field's current number only when the field has one.
			Double value = field.getDouble();			
			if(value != null)
				calculator.setInitialValue(value);
			
			calculator.setResultListener(new CalculatorDialog.ResultListener() {				
				@Override
				public void onGetResult(Double value) {
					View view = getCurrentFocus();
					if(view instanceof EditText){
						EditText edit = (EditText)view;
						// A null or negative result clears the field; any other value is formatted
						// with ToString.real.
						edit.setText(value == null || value < 0.0 ? "" : ToString.real(value));						
					}						
				}
			});
		}
		else
		{		
			IEditorProvider ep = (IEditorProvider)getDataController();
	        result = ep.getEditor(this, id);
	        if(result != null)
		        result.setOnDismissListener(new DialogInterface.OnDismissListener() {			
					@Override
					public void onDismiss(DialogInterface dialog) {
						InputActivity.this.removeDialog(id);
					}
				});
		}
		
		return result;
	}
	
	private void showCalculator(View v){
		// Stores the row position so that onCreateDialog can find the field for the calculator.
		_selectedEditor = ((Integer)v.getTag(R.id.TAG_LIST_POSITION)).intValue();
		makeDialog(R.id.SHOW_CALCULATOR);
	}
	
	@Override
	protected boolean onNavigationLeft() {		
		InputDataController dc = getDataController();
		// Returns true even when there is no neighbour and only a toast is shown, so the gesture
		// always counts as handled.
		if (!dc.isMoreRight()){
			Toaster.showShortToast(this, R.string.no_element_at_right);
		} else {
			dc.gotoRight();				
			notifyListChanged();
			setTitle(dc.productName());
		}
		// The buttons are refreshed after either outcome.
		enableNavigation();
		return true;
	}	
	
	@Override
	protected boolean onNavigationRight() {
		InputDataController dc = getDataController();
		if (!dc.isMoreLeft()){
			Toaster.showShortToast(this, R.string.no_element_at_left);
		} else {
			dc.gotoLeft();				
			notifyListChanged();
			setTitle(dc.productName());
		}		
		enableNavigation();
		return true;
	}		
	
	/**
	 * Builds rows made of a description label, an editor inside an input container, and a units
	 * button. A recycled row is reused only when its editor matches the field's type; otherwise a
	 * new row is inflated.
	 */
	private static class InputAdapter extends EditableItemsListAdapter {
				
		private static final class ViewHolder {
			TextView description;
			TextView editor;
			Button units; 
			LinearLayout input;
		}
		
		private View.OnClickListener _unitDataClickListener;
		private View.OnClickListener _listItemClickListener;
		private View.OnClickListener _descriptionClickListener;
		
		/**
		 * Compares the row's stored editor, not the row view itself, with the field's type; a null
		 * view never matches.
		 */
		private boolean isEditorMatchType(View v, IField field) {
			if (v == null)
				return false;
			ViewHolder h = (ViewHolder)v.getTag();
			return super.isEditorMatchType(h.editor, field);
		}
		
		public InputAdapter(Context context, IDataSource datasource, boolean editable) {
			super(context, datasource, 6);			
		}
				
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
	        DocumentContentDataController.ProductItemInfo pii = (DocumentContentDataController.ProductItemInfo)getItem(position);
	        IField field = pii.values[position];
	        
	        ViewHolder h;
	        if (convertView != null && isEditorMatchType(convertView, field)) {
	        	h = (ViewHolder) convertView.getTag();
	        	// On reuse the input container is emptied and the same editor is put back into it.
	        	h.input.removeAllViews();
	        	h.input.addView(h.editor);
			} else {
				h = new ViewHolder();
			
				convertView = getLayoutInflater().inflate(R.layout.input_row, parent, false);
				h.description = (TextView)convertView.findViewById(R.id.valueDescription);
				h.description.setOnClickListener(_descriptionClickListener);
				h.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, OptimumApplication.app().getPositionTextSize());
				
				h.input = (LinearLayout) convertView.findViewById(R.id.input);
				h.units = (Button)convertView.findViewById(R.id.unit);
				
				// A new editor gets one third of the list's measured width.
				h.editor = newEditor(field, parent.getMeasuredWidth()/3);
				h.input.addView(h.editor);
				
				convertView.setTag(h);
				convertView.setOnClickListener(_listItemClickListener);	
			}
	        
	        // The plain tag carries the product item, which afterTextChanged passes to validation;
	        // the position tag drives the dialogs and the calculator.
	        h.editor.setTag(pii.item);
	        h.editor.setTag(R.id.TAG_LIST_POSITION, Integer.valueOf(position));
	        
	        IColumn column = field.column();
	        h.description.setTag(column);
	        h.description.setText(column.name());
	        
	        setEditorContent(h.editor, field);
	       
	        // Restores the saved focus and selection for this row, and assumes the focused editor
	        // is an EditText.
	        if (isEditorFocused(position, 0)) {
	        	Selection selection = getFocus().selection;
	        	
	        	EditText edit = (EditText) h.editor;
	        	final int length = edit.getText().length();
				// A missing selection puts the cursor at 0. For example, a stored 5..8 with text
				// of length 6 becomes 5..6 after the clamps below.
				int start = (selection == null) ? 0 : selection.first.intValue();
				int end = (selection == null) ? 0 : selection.second.intValue();
				
				// keep the stored selection within the current text
				if (start > length)
					start = length;
				if (end > length)
					end = length;
			
				edit.requestFocus();
				edit.setSelection(start, end);
			}
	        
	        // The units button shows only when both the product and this field use units.
	        if(pii.isUnitsUses() && field.isUnitsUses()) {
	        	h.units.setVisibility(View.VISIBLE);
	        	h.units.setText(pii.unit());
	        	h.units.setOnClickListener(_unitDataClickListener);	        	
	        } else { 
				// The units button is hidden here and shown again when a later row in the
				// recycled view uses units.
				h.units.setVisibility(View.GONE);
	        }
	        
			return convertView;
		}						

		/**
		 * Does the same lookup as getView; onCreateDialog uses it with _selectedEditor to find the
		 * calculator's field.
		 */
		public IField getField(int position) {
			DocumentContentDataController.ProductItemInfo pii = (DocumentContentDataController.ProductItemInfo)getItem(position);
	        return pii.values[position];
	    }
						
		public final void setUnitsClickListener(View.OnClickListener v)
		{
			_unitDataClickListener = v;
		}		
		
		public final void setItemClickListener(View.OnClickListener v)
		{
			_listItemClickListener = v;
		}

		public void setDescriptionClickListener(
			View.OnClickListener descriptionClickListener) {			
			_descriptionClickListener = descriptionClickListener;
		}
	}
}
