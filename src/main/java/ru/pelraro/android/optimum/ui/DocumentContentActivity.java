/*
 * Shows the product rows of one document as an editable list and writes every edit back through
 * DocumentContentDataController, the controller returned by getDataController. The inner Adapter
 * asks the controller for each row's ProductItemInfo and builds in-place editors, caching each
 * row's views in a DocumentViewHolder. Listeners built in initListeners and createAdapter route
 * taps, focus changes and typed text back to the controller, mostly through onValueChanged and
 * onCreateDialog. Setup can wait for the controller's asynchronous initialization:
 * initialzieActitvity runs either from onCreate or later from onInitializationComplete. Focus and
 * scroll positions are cached in the controller and reapplied by restoreFocus. onResume attaches
 * the scanners, listeners, auto-save and last-distribution task, and onPause detaches them.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.app.SystemId;
import ru.pelraro.android.optimum.common.SelectDialogItem;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.PresentationController;
import ru.pelraro.android.optimum.logic.PromoProductsManager;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.scanner.ScannerListener;
import ru.pelraro.android.optimum.scanner.ScannerManager;
import ru.pelraro.android.optimum.ui.common.CalculatorDialog;
import ru.pelraro.android.optimum.ui.common.IColumn;
import ru.pelraro.android.optimum.ui.common.IColumn.Type;
import ru.pelraro.android.optimum.ui.common.IEditableColumn;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.InputMethod;
import ru.pelraro.android.optimum.ui.common.Selection;
import ru.pelraro.android.optimum.ui.common.StripedListAdapter;
import ru.pelraro.android.optimum.ui.common.TextEditorActivity;
import ru.pelraro.android.optimum.ui.data.DocumentContentDataController;
import ru.pelraro.android.optimum.ui.data.DocumentContentDataController.DiscountRange;
import ru.pelraro.android.optimum.ui.data.DocumentContentDataController.ProductItemInfo;
import ru.pelraro.android.optimum.ui.data.DocumentContentDataController.RecommendedAmountsListener;
import ru.pelraro.android.optimum.ui.data.DocumentContentDataController.UnitChooserDialogContext;
import ru.pelraro.android.optimum.ui.data.DocumentContentDataController.UnitLevelChooserContext;
import ru.pelraro.android.optimum.ui.data.IField;
import ru.pelraro.android.optimum.ui.data.LastDistrAsyncTask;
import ru.pelraro.android.optimum.ui.data.LastDistrAsyncTask.LastDistrTaskListener;
import ru.pelraro.android.optimum.ui.input.DelayedValidation;
import ru.pelraro.android.optimum.ui.listitems.EditableItemsListAdapter;
import ru.pelraro.android.optimum.ui.listitems.EditableItemsListAdapter.Focus;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.states.initialization.IAsyncInitializationListener;
import ru.pelraro.android.optimum.ui.util.CustomNumKeyboard;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.ThemeResources;
import ru.pelraro.android.optimum.ui.util.Toaster;

/**
 * The three listener interfaces let the controller call back when asynchronous initialization
 * finishes, when promo products change and when recommended amounts change. The last two are
 * attached in onResume and set to null in onPause, so those callbacks only reach a visible
 * activity.
 */
public class DocumentContentActivity extends DocumentEditActivity 
								implements IAsyncInitializationListener,  														
								           PromoProductsManager.Listener,
								           RecommendedAmountsListener 
{
	/**
	 * Broadcast action sent by one device's built-in scanner, and the extra that carries the
	 * scanned text. Only the receiver created in registerReceiverForScanner uses them.
	 */
	private static final String
		BROADCAST_MOTOROLA_BROADCAST = "ru.pelraro.android.optimum.MOTOROLA_BARCODE",
		BROADCAST_MOTOROLA_DATA = "com.motorolasolutions.emdk.datawedge.data_string";

	/**
	 * Dialog ids passed to makeDialog and dispatched in onCreateDialog. Any id not matched there
	 * goes to the superclass, so a new id must not reuse a value the superclass or the R.id dialog
	 * ids already handle.
	 */
	private static final int DIALOG_ITEM_LONG_CLICK   = 38;
	private static final int DIALOG_UNIT_CHOOSER      = 37;
	private static final int DIALOG_ATTRIBUTE_VALUE_CHOOSER = 36;
	private static final int DIALOG_CHOOSE_DATE       = 35;
	private static final int DIALOG_CHANGE_UNIT_LEVEL = 33;
	private static final int DIALOG_PRICE_LIST 		  = 34;
	private static final int DIALOG_GOTO              = 40;
	private static final int DIALOG_MESSAGE_ITEM_NOT_FOUND = 41;
	private static final int DIALOG_DISCOUNT          = 42;

	// operation codes
	private static final int MENU_SHOW_ITEM_INFO = 30;
	/**
	 * These codes go into SelectDialogItem.first in getSelectDialogItems, and itemLongClickDialog
	 * switches on them. They belong to a separate number space from the dialog ids, so 33 here
	 * does not clash with DIALOG_CHANGE_UNIT_LEVEL.
	 */
	private static final int MENU_PRICE_LIST     = 31;
	private static final int MENU_EDIT_DOCUMENT_ITEM = 32;
	private static final int MENU_PRESENTATION       = 33;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState for the
	 * adapter focus, the last selected editor and _productId.
	 */
	private static final String KEY_FOCUSED_EDITOR       = "ListFocusedEditor";
	private static final String KEY_LAST_SELECTED_EDITOR = "ListLastSelectedEditor";
	private static final String KEY_PRODUCT_UNIT_CHANGED = "key_product_unit_changed";

	/**
	 * Set by makeDialog(int, View) from the view that opened a dialog. onCreateDialog uses first
	 * as the list position and second as the index into that row's values. notifyDataChanged
	 * resets it to null, so dialogs that need a row then return no dialog.
	 */
	private Selection _selectedEditor;
	
	private LinearLayout _listHeader;
	
	/**
	 * Read from preferences in initialzieActitvity, with true as the default. When true, tapping a
	 * unit button steps straight to the next unit through the chooser context's onNext. When
	 * false, the tap opens DIALOG_UNIT_CHOOSER.
	 */
	private boolean _unitSelectionMethod;

    /**
     * Assigned only in bindNumKeyboard, and only for the Keyboard and ExtendedKeyboard input
     * methods. It stays null for the other input methods, so every method that touches it checks
     * for null first.
     */
    private CustomNumKeyboard _customInput;
	
	/**
	 * Id of the product whose unit button was tapped last. It stays -1 until the first tap and
	 * survives recreation through the instance state bundle.
	 */
	private int _productId = -1;

	/**
	 * Created in each onResume when the controller shows last-distribution info and supplies a
	 * format string, and cancelled in onPause. While it is null, startLastDistrTask does nothing
	 * and the scroll listener skips its idle refresh.
	 */
	private LastDistrAsyncTask _lastDistrTask;
	/**
	 * Exists only for items documents. While it has pending work, hasPendingValidation makes
	 * onBackPressed, onNavigationRight and onShowScriptMenu do nothing.
	 */
	private DelayedValidation   _validation;

	private TextView _statusBar;
	private LinearLayout _filterLayout;
	/**
	 * Last scroll state the list reported. Finished last-distribution lookups repaint rows only
	 * while this is SCROLL_STATE_IDLE, so rows are not repainted during a fling.
	 */
	private int _listScrollState = 0;

	/**
	 * Registered with ScannerManager in onResume and removed in onPause. Each received code is
	 * wrapped in a one-element list because searchBarcode takes a list of codes.
	 */
	private ScannerListener.IListener _listenerScanner = new ScannerListener.IListener() {
		@Override
		public void onReceived(String str) {
			ArrayList<String> tmp = new ArrayList<String>();
			tmp.add(str);		
			searchBarcode(tmp);
		}
		
		@Override
		public void onIOException() {
			Toaster.showLongToast(DocumentContentActivity.this, R.string.barcode_connection_exception);
		}
	};

	/**
	 * Starts the camera capture screen through scanBarcode. The result comes back in
	 * onActivityResult.
	 */
	private OnClickListener _listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			scanBarcode();
		}
	};

	/**
	 * Handles the Next button in script mode. It clears its own listener before going back, so
	 * repeated taps cannot queue more onBackPressed calls. initNavigationListeners puts the
	 * listener back on resume and before each dialog.
	 */
	private OnClickListener _listenerNext = new OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setOnClickListener(null);
			onBackPressed();
		}
	};

    /**
     * Narrows the superclass controller to the document-content controller. Every method here
     * relies on that concrete type.
     */
    public DocumentContentDataController getDataController() {
		return (DocumentContentDataController) super.getDataController();
	}

    /**
     * dc.findProducts returns the first matching position, or -1 when no code matches. The first
     * field whose type is numeric or Text supplies the column to focus. For example, if the first
     * field of a row is a Date field and the second is numeric, the second field's column is
     * chosen. The row is queued for the highlight animation and scrolled to, and focus and
     * selection are cached for restoreFocus. In a shipment document each hit also increments the
     * item and may close the screen once shipping is complete.
     */
    protected void searchBarcode(ArrayList<String> tmp) 
    {
		DocumentContentDataController dc = getDataController();
   
		int firstIndex = dc.findProducts(tmp);
		if (firstIndex != -1) {
			IEditableColumn column = null; 
	   
			for (IField field : dc.getProductItemInfo(firstIndex).values) {
				Type type = field.column().type();
				 
				if (type.isNumeric() || type == Type.Text) {
					column = field.column();
					break;
				}
			}

			dc.setAnimatePosition(firstIndex);
			setListViewSelection(firstIndex);
			if (column != null) {
				dc.setCacheFocusPosition(firstIndex, column);
			}
			// Selection is cached even when no column qualified; restoreFocus only needs the
			// position from it.
			dc.setCacheSelectionPosition(firstIndex, column);
			
			if (dc.isShipmentDocument()) {					
				dc.incement(dc.getItem(firstIndex));
				validateShipmentCompleteness();					
			}
				 
			// Applies the cached focus now, because the caching calls above only store it.
			restoreFocus();
		} else {
			Toaster.showShortToast(this, R.string.MSG_PRODUCT_NOT_FOUND);
		}
   	
    }

	// ////////////////////////////////////////////////////////////////////////
	// Activity callback
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With the calculator or numpad input methods, or in read-only mode, the soft keyboard is
		// always hidden. Otherwise it starts hidden only when SDK_INT is above 10, so older
		// devices keep their default behaviour.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_content);			
		
		DocumentContentDataController dc = getDataController();
		
		InputMethod inputType = OptimumApplication.app().getInputMethod();
		
		if (isReadOnly() 
			||  inputType == InputMethod.Calculator
			||  inputType == InputMethod.Numpad) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} else {			
			if (android.os.Build.VERSION.SDK_INT > 10) {
			    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}
   	
		_statusBar = (TextView) findViewById(R.id.statusBar);

		_listHeader = (LinearLayout) findViewById(R.id.productInformationHeader);

		_buttonArea = (LinearLayout) findViewById(R.id.buttonArea);
			
		// Building the UI needs the controller's data. If loading is still running, the activity
		// registers as a listener and onInitializationComplete finishes the setup.
		if (dc.isAsyncInitializationComplete()) {
			initialzieActitvity();
		} else {
			dc.addListener(this);
		}
			
		// The listener does three things on each scroll-state change. When the list goes idle it
		// refreshes last-distribution text, it stores the first visible position as the cached
		// selection so restoreFocus returns there, and it moves validation error popups along with
		// the list.
		getListView().setOnScrollListener(new OnScrollListener() {
			// Holds editor error texts keyed by editor index. They are saved when a touch scroll
			// starts and re-applied on the next state change, and holder remembers the last
			// focused row seen.
			SparseArray<String> _messages = new SparseArray<String>();
			DocumentViewHolder holder = null;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {				
				_listScrollState = scrollState;			
				if (_listScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (_lastDistrTask != null ) {
						updateVisibleView();
					}
				}
				dc.setCacheSelectionPosition(getListView().getFirstVisiblePosition(), null);
				
				if (dc.isValuesValidating())
					fixValuesValidatingPopup(scrollState);				
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					  			
			}
			
			// Acts only on the focused row. If that row is visible, errors are saved on a touch
			// scroll and cleared then re-set otherwise, which redraws each popup at the editor's
			// new place. An editor with nothing saved gets a null error, so its popup is removed.
			// If the row has scrolled out, all errors on the last remembered holder are cleared.
			private void fixValuesValidatingPopup(int scrollState) {
 
				Adapter adapter = getListAdapter();
				if (adapter != null ) {
					EditableItemsListAdapter.Focus focus = adapter.getFocus();
					if (focus != null) {
						int position = focus.first;
						int first = getListView().getFirstVisiblePosition();	
						int last  = getListView().getLastVisiblePosition();
						if (position >= first && position <= last) {
							// List children cover only the visible rows, so the child index is the
							// position minus the first visible position. For example, position 15
							// with first visible 10 is child 5.
							View v = getListView().getChildAt(position - first);
							holder = (DocumentViewHolder) v.getTag();	
							
							for (int i = 0; i < holder.editors.length; i++ ) {
								if (holder.editors[i] instanceof EditText) {
									EditText _edit = (EditText) holder.editors[i];							
									
									if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
										_messages.append(i, (String) _edit.getError());
									} else {
										_edit.setError(null);
										_edit.setError(_messages.get(i));
										_messages.remove(i);									
									}
								}
							}
											
						} else {
							if (holder != null) {							
								for (int i = 0; i < holder.editors.length; i++ ) {
									if (holder.editors[i] instanceof EditText) {
										EditText _edit = (EditText) holder.editors[i];																	
										_edit.setError(null);								
									}
								}
							}
						}				
					}	   
				}
			}
		});
	}
	
	/**
	 * Runs once the controller's data is ready, either from onCreate or from
	 * onInitializationComplete. The order matters: initListeners must fill the listener fields
	 * before the filter layout, the button bar and the adapter's rows use them. The header is
	 * prepared before the adapter is set.
	 */
	private void initialzieActitvity() {
		
		createActivityCaption(getActivityCaption(), 1, 0);
		
		DocumentContentDataController dc = getDataController();
		
		if (dc.inScript()) {
			ImageButton button = (ImageButton) findViewById(R.id.buttonNext);
			if (button != null) {
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(_listenerNext);
			}
		}
    	
    	SharedPreferences preferences = OptimumApplication.app().getSharedPreferences();
		// Both preferences default to true when unset: the barcode button is shown, and unit taps
		// step to the next unit.
		boolean isShowBarcode = preferences.getBoolean(getString(R.string.pref_key_barcode), true);   	
		_unitSelectionMethod = preferences.getBoolean(getString(R.string.pref_usm_key), true);
		    	
    	ImageButton btnSearch = (ImageButton) findViewById(R.id.buttonSearch);
    	btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
		
    	btnSearch.setVisibility(View.VISIBLE);
    	
		if (isShowBarcode) {
			
			ImageButton btn = (ImageButton) findViewById(R.id.button);
			btn.setOnClickListener(_listener);
			btn.setVisibility(View.VISIBLE);
		}
    	
		// hide right pages marker
		TextView rightPageMarker = (TextView) findViewById(R.id.rightPagesMarker);
		rightPageMarker.setVisibility(View.GONE);
   	
		if (!(dc.isItemsDocument() || dc.isMerchandising())) {
			_statusBar.setVisibility(View.GONE);			
		}
   	
		// Must come before the filter layout and adjustUserInterface. Otherwise
		// _filterClickListener, _filterLongClickListener and _columnButtonClickListener would
		// still be null when they are attached.
		initListeners();
		_filterLayout = createFilterLayout(R.id.commonFilter, dc.getFilter());
		_filterLayout.setOnClickListener(_filterClickListener);
		_filterLayout.setOnLongClickListener(_filterLongClickListener);

		ImageButton btnClearSearch = (ImageButton) findViewById(R.id.btnClearSearch);
		btnClearSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSearchQuery();
			}
		});
	   
		adjustUserInterface();

		initizlizeListHeader();
	   
		setListAdapter(createAdapter(dc));
		
		if (dc.isItemsDocument()) {
			// Delayed validation is used only for items documents. For other types
			// hasPendingValidation is always false.
			_validation = new DelayedValidation(this, getDataController());
		}
		
		// The presentation button appears only when the controller supplies a path and the layout
		// has that view.
		String path = dc.getPresentationPath();
		if (path != null) {
			View view = findViewById(R.id.presentation);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						dc.gotoPresentationMaterials();
					}
				});
			}
		}

		// The status bar is not refreshed when the controller reports it has already been
		// destroyed.
		if (!dc.isDestoyed()) {
			refreshStatusBar();
		}
		restoreFocus();
	}

	 /**
	  * Builds the list adapter and wires its editor listeners for the current input method.
	  * Merchandising documents use their own row layout. The amount editor width passed to the
	  * adapter is 6 when fractional amounts are allowed and 4 otherwise. Calculator and numpad
	  * modes open the calculator on touch. Keyboard modes show the custom keypad and keep error
	  * popups only on the focused editor.
	  */
	 private Adapter createAdapter(DocumentContentDataController dc) {
    	int layoutId;  
    	
    	if (dc.isMerchandising()) {
    		layoutId = R.layout.document_content_list_item_merch;
    	} else {
    		layoutId = R.layout.document_content_list_item;
    	}
    	
    	int amountEditWidth = dc.canInputFloatAmount(null) ? 6 : 4;
    	
		// One watcher is shared by every editor, so it cannot tell which editor changed.
		TextWatcher watcher = new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}

			@Override
			public void afterTextChanged(Editable s) 
			{
				// It therefore forwards the text of the currently focused EditText, and only when
				// that editor is tagged with a ProductTreeItem as getView tags row editors. Text
				// changes in editors without focus are not sent to onValueChanged.
				View view = getCurrentFocus();
				if (view != null && view instanceof EditText) {
					Object tag = view.getTag();
					if (tag instanceof ProductTreeItem) {
						onValueChanged((EditText)view, s.toString());
					}
 
				}
			}
		};
     
		final Adapter adapter = new Adapter(this, layoutId, amountEditWidth, dc);
     
		InputMethod method = OptimumApplication.app().getInputMethod();
     
		if (method == InputMethod.Calculator || method == InputMethod.Numpad) {
			adapter.setEditorListeners(
					watcher,
					new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							handleFocusChange(v, hasFocus);
						}
					}, 
					new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// On touch-down, a product with actions opens its action editor
							// through handleActionProduct. Otherwise the calculator dialog opens
							// for this editor. Returning false lets the touch continue, so the
							// editor still takes focus.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (!handleActionProduct(v)) {								
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										makeDialog(R.id.SHOW_CALCULATOR, v);										
									}
								}
							}
							return false;
						}
					});
		} else {
			adapter.setEditorListeners(watcher, new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// getView tags every editor with TAG_CUSTOM_INPUT from its column's
					// isCustomInputUses, so the value is always set here. When the editor gains
					// focus, the keypad's period key is updated for that product.
					boolean isCustomInputUses = (Boolean) v.getTag(R.id.TAG_CUSTOM_INPUT);
		 
					if (hasFocus && isCustomInputUses) {
						updateCustomInput((ProductTreeItem) v.getTag());
					}
					
					handleFocusChange(v, hasFocus);
					// An existing error is cleared on every focus change and set again only when
					// focus is gained. This redraws its popup at the editor, and the message is
					// dropped when the editor loses focus.
					EditText edit = (EditText) v;
					String err = (String)edit.getError();
					if(err != null){
						edit.setError(null);
						if(hasFocus){
							edit.setError(err);
						}
					}
				}
			}, 
			new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stores the caret and selection in the adapter's focus record. getView then
					// reapplies them, clamped to the text length, when the row is rebound.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						if(!handleActionProduct(v)) {							
							if(getListAdapter() instanceof  Adapter && v instanceof EditText){
								 Adapter adapter = getListAdapter();
								 if(adapter.getFocus() != null){
									 EditText edit = (EditText) v;
									 adapter.getFocus().selection =
											 new Selection(edit.getSelectionStart(), edit.getSelectionEnd()); 
								 }
							 }
						}
					}
					return false;
				}
			});
		}
     
		// In merchandising documents a touch-down on a text editor opens the full-screen text
		// editor instead. The editor's tag, the row's ProductTreeItem as set in getView, is turned
		// into a string for the hint arguments. The result is written back and sent to
		// onValueChanged. Returning true consumes the touch, so the in-place editor does not start
		// editing.
		adapter.setTextEditorListeners(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean handled = false;
				DocumentContentDataController dc = getDataController();

				if (dc.isMerchandising()) {					  
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						final EditText text = (EditText) v;
						final String hint = text.getTag().toString();
						
						TextEditorActivity.edit(DocumentContentActivity.this,
									0,        hint,
									text.getText().toString(),
									hint,
									new TextEditorActivity.ITextEditingListener() {
										
										@Override
										public void onTextEditingResult(int key, String value) {
											text.setText(value);
											Object tag = text.getTag();		  
											if (tag instanceof ProductTreeItem) {
												onValueChanged(text, value);
											}										
										}
									},
									isReadOnly());										  
						handled = true;
					}
				} 
				
				return handled;
			 }
		 });
		    	
    	// Checkbox editors read the item, column and position from the tags set in getView and
    	// write the boolean through setValue. The column's history cell is then revealed, and
    	// every row is rebound to show derived values.
    	adapter.setBooleanEditorChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				ProductTreeItem item = (ProductTreeItem) buttonView.getTag();
				IEditableColumn column = (IEditableColumn) buttonView.getTag(R.id.TAG_EDITOR_COLUMN);
				int position = (Integer) buttonView.getTag(R.id.TAG_LIST_POSITION);

				DocumentContentDataController dc = getDataController();
				
				dc.setValue(item, column, isChecked);
				showCacheHistoryAfterEnter(position, column.id());
				adapter.notifyDataSetChanged();
			}
		});
		    	
    	adapter.setDateEditorClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				makeDialog(DIALOG_CHOOSE_DATE, v);
			}
		});

    	adapter.setEnumerableEditorClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				makeDialog(DIALOG_ATTRIBUTE_VALUE_CHOOSER, v);				
			}
		});
		
    	return adapter;
    }
	 
	 /**
	  * Configures the column header above the list; initialzieActitvity, the view-mode toggle and
	  * onResume call it. Merchandising documents get cells built from the item-info columns. Other
	  * documents toggle the fixed columns according to the controller's flags. The recommended,
	  * reserved and OOS columns are only ever made visible here, never hidden again.
	  */
	 private void initizlizeListHeader() {
			DocumentContentDataController dc = getDataController();
			  
			if (dc.isListHeaderVisible()) {
				_listHeader.setVisibility(View.VISIBLE);
				if (dc.isMerchandising()) {	    
					buildItemInfoLayout(_listHeader, true);			
				} else {
		   
					TextView column = (TextView) _listHeader.findViewById(R.id.itemStorageAmount);
						if (dc.isStorageAmountVisible()) {
							column.setVisibility(View.VISIBLE);
							column.setText(dc.storageColumnDescription());
						} else {
							column.setVisibility(View.GONE);
						}

						if (dc.showRecommendedAmounts()) {
							_listHeader.findViewById(R.id.itemRecommendedAmount).setVisibility(View.VISIBLE);
						}

						if (dc.isTrimmingUses()) {
							_listHeader.findViewById(R.id.itemReservedAmount).setVisibility(View.VISIBLE);
						}
						  
						// Outside pricing documents the price column is hidden. The sum column is
						// relabelled as the sale-action limit in sale-action documents and hidden
						// otherwise.
						if (!dc.isPricingDocument()) {
							_listHeader.findViewById(R.id.itemInformation).setVisibility(View.GONE);
							TextView view = (TextView) _listHeader.findViewById(R.id.itemSum);
							if (dc.isSaleActionDocument())
								view.setText(R.string.MENU_ITEM_NEW_SALE_ACTION);
							else
								view.setVisibility(View.GONE);
						}
						  
						if (dc.isPricingDocument()) {
							if (dc.showItemPriceColumn())
								_listHeader.findViewById(R.id.itemInformation).setVisibility(View.VISIBLE);
							else
							{
								_listHeader.findViewById(R.id.itemInformation).setVisibility(View.GONE);
							}
						}					
						
						if (dc.showOOSValues()) {
							_listHeader.findViewById(R.id.itemOOS).setVisibility(View.VISIBLE);
						}	    
					}
						_listHeader.invalidate();
				}
		}	   
   
	 /**
	  * createAdapter always installs an Adapter, so this cast holds once the adapter is set.
	  * Before that, the result is null.
	  */
	 @Override
	 public final Adapter getListAdapter() {
		 return (Adapter) super.getListAdapter();
	 }
    
    /**
     * Worksheet documents get no column button bar, only the optional keypad.
     */
    private void adjustUserInterface() {    	
    	bindNumKeyboard();
 
    	if (!getDataController().isWorksheetDocument()) {    		
    		createButtonBar();
    	}
    }

	 @Override
	 protected void onDestroy() {
	
		 // The activity unregisters from the controller so that no asynchronous callback reaches
		 // it after destruction.
		 DocumentContentDataController dc = getDataController();
		 dc.removeListener(this);
		 
		 getListView().getViewTreeObserver().removeGlobalOnLayoutListener(_listenerGlobalLayout);
		 _listenerGlobalLayout = null;
		 
		 super.onDestroy();
	 }

	 /**
	  * Callers may be on any thread, so the work is posted to the UI thread. The call is skipped
	  * while asynchronous initialization is still running. In merchandising documents the button
	  * bar is rebuilt because the set of editable columns can change. _selectedEditor is cleared
	  * so that a later dialog cannot use a position from before the change.
	  */
	 @Override
	 public void notifyDataChanged() {

		 runOnUiThread(new Runnable() {

			 @Override
			 public void run() {
				  DocumentContentDataController dc = getDataController();
				  if (!dc.isAsyncInitializationInProgress()) {				  
					  if (dc.isMerchandising() && !dc.isWorksheetDocument()) {
						  createButtonBar();
					  }
					  updateFilterLayout(_filterLayout, dc.getFilter());
					  refreshStatusBar();										 
					  DocumentContentActivity.super.notifyDataChanged();
					  _selectedEditor = null;
				  }
			 }
		 });
	 }
	 
	 /**
	  * The clear-search button is shown only while a search narrows the list.
	  */
	 @Override
	 protected void updateFilterLayout(LinearLayout layout, IFilter filter) {	
		 super.updateFilterLayout(layout, filter);
		 ImageButton btnClearSearch = (ImageButton) findViewById(R.id.btnClearSearch);
		 
		 if (isSearchActive()) {
			 btnClearSearch.setVisibility(View.VISIBLE);
		 } else {
		 	btnClearSearch.setVisibility(View.GONE);
		 }
	 }

	 /**
	  * Does not leave while delayed validation is pending. Returning false tells the caller that
	  * the move was not taken.
	  */
	 @Override
	 protected boolean onNavigationRight() {	
		if (hasPendingValidation()) {
			return false;
		}
		getDataController().goBack();
		return true;
	 }

	 /**
	  * The two search items are always removed. The view-mode toggle, clean-document and
	  * presentation items are removed when the controller does not support them for this document.
	  */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 DocumentContentDataController dc = getDataController();
		
		 getMenuInflater().inflate(R.menu.document_content_activity_menu, menu);
		 		
		 menu.removeItem(R.id.idm_open_search);
		 menu.removeItem(R.id.idm_cancel_search);
		
		 if (!dc.canToggleViewMode()) {
			 menu.removeItem(R.id.idm_view_product_parts);
		 }
		 if (!dc.isItemsDocument()) {
			 menu.removeItem(R.id.idm_clean_document);
		 }
		 if (!dc.isPresentationAvailable()) {
			 menu.removeItem(R.id.idm_presentation);
		 }
		 
		 return super.onCreateOptionsMenu(menu);
	 }

	 /**
	  * The toggle item may have been removed in onCreateOptionsMenu, hence the null check. Its
	  * title and icon name the mode it switches to: products while parts are shown, parts
	  * otherwise.
	  */
	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) {
		 DocumentContentDataController dc = getDataController();
			
		 menu.findItem(R.id.idm_sort).setVisible(dc.isSortEditable());
		 menu.findItem(R.id.idm_promo_actons).setVisible(dc.usePromoActions());
		 menu.findItem(R.id.idm_assign_recommended_amounts).setVisible(dc.showAssignRecommendedMenuItem());
		 menu.findItem(R.id.idm_discount).setVisible(dc.showDiscountMenuItem());
		
		 MenuItem mi = menu.findItem(R.id.idm_view_product_parts);
		 if (mi != null) {
			 if (dc.isProductPartsUses()) {
				 mi.setTitle(R.string.MENU_ITEM_VIEW_PRODUCTS);
				 Drawable box32 = ThemeResources.getDrawable(R.attr.box32Image);
				 mi.setIcon(box32);
			 } else {
				 mi.setTitle(R.string.MENU_ITEM_VIEW_PARTS);
				 Drawable boxdownload32 = ThemeResources.getDrawable(R.attr.boxdownload32Image);
				 mi.setIcon(boxdownload32);
			 }
		 }		
		 return super.onPrepareOptionsMenu(menu);
	 }

	 /**
	  * 
	  * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // handled starts as true. Only the promo-actions case and the fallback to the superclass
		 // can make it false.
		 boolean handled = true;
		 DocumentContentDataController dc = getDataController();
		 switch (item.getItemId()) {
		 case R.id.idm_goto:
			makeDialog(DIALOG_GOTO);
			break;
		case R.id.idm_sort:
			dc.gotoSortControl();
			break;
		case R.id.idm_promo_actons:
			handled = dc.showPromoActions();
			break;
		case R.id.idm_assign_recommended_amounts:
			dc.assignRecommendedAmounts();
			break;
		case R.id.idm_view_product_parts:
			// Adapter focus is cleared before switching modes because the focused position belongs
			// to the old list. The header and caption are then rebuilt for the new mode.
			getListAdapter().setFocus(null);
			dc.toggleViewMode();
			initizlizeListHeader();
			updateActivityCaption(getActivityCaption(),	1, 0);
			break;

		case R.id.idm_clean_document:
			dc.cleanDocument();
			break;
		case R.id.idm_presentation:
			dc.gotoPresentation();
			break;
		case R.id.idm_discount:
			makeDialog(DIALOG_DISCOUNT);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}	 

	/**
	 * 
	 * @return true if completed
	 */
	public boolean validateShipmentCompleteness() {
		// Returns true and starts closing the screen when the controller reports the shipment
		// complete. A toast with the master number is shown first. A background task waits 500 ms
		// and then calls onBackPressed on the UI thread, so the toast is seen before leaving, and
		// pending validation can still stop the exit. onValueChanged uses a true result to skip
		// repainting the row.
		boolean result = true;
		DocumentContentDataController dc = getDataController();
		if (dc.isShipmentComplete()) {
			Toaster.showLongToast(this, getString(R.string.fully_shipped, dc.getMasterNumber()));
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void value) {
					onBackPressed();
				}
			};
			
			task.execute();
		} else {
			result = false;
		}
		
		return result;
	}	
   
	/**
	 * The request code is R.id.IDM_SCAN_BARCODES, which onActivityResult matches to read the
	 * captured codes.
	 */
	private void scanBarcode() {
		Intent intent = new Intent(this, com.google.zxing.client.android.CaptureActivity.class);
		startActivityForResult(intent, R.id.IDM_SCAN_BARCODES);
	}   
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are read only when the capture ended with RESULT_OK and returned data. A null or
		// empty code list is ignored, so no not-found toast appears.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case R.id.IDM_SCAN_BARCODES:
				ArrayList<String> tmp = data.getStringArrayListExtra("key_capture_codes");
   						
				if (tmp != null && tmp.size() > 0) {
					searchBarcode(tmp);
				}
				break;
			}
		}
	}

    /**
     * Shows the keypad only for columns that use custom input, for example after a column button
     * is tapped.
     */
    private void showCustomInput(IEditableColumn c) {
    	if (_customInput != null) { 	
    		int i = c.isCustomInputUses() ? View.VISIBLE : View.GONE;
        	_customInput.setVisibility(i);
    	}
    }
    
    /**
     * The period key appears only when the controller allows fractional amounts for this product.
     * The keypad is always made visible here.
     */
    private void updateCustomInput(ProductTreeItem pti) {
    	if (_customInput != null) {
    		_customInput.showPeriodButton(getDataController().canInputFloatAmount(pti));
    		_customInput.setVisibility(View.VISIBLE);
    	}
    }
    
	/**
	 * Finds the column the user is working in for a row. With nothing focused, a row with one
	 * value yields that value's column and a row with several yields null. For example, two values
	 * and no focus give null. With a focused view, its TAG_EDITOR_COLUMN tag is returned, which
	 * may belong to a different row.
	 */
	private IEditableColumn getActiveColumn(ProductTreeItem item) {
        View focused = getCurrentFocus();
        IEditableColumn column;
        if (focused == null) {
        	IField[] values = getDataController().getProductItemInfo(item).values;
        	column = (values.length > 1) ? null : values[0].column();
        } else {
    	    column = (IEditableColumn) focused.getTag(R.id.TAG_EDITOR_COLUMN);
        }

        return column;
    }

    /**
     * Buttons of visible columns use the column-button colour and the rest use the title-bar
     * colour. The column click handler repaints every button, since a click can change which
     * columns are visible.
     */
    private void setColumnButtonBackground(TextView button, IEditableColumn column)
    {
        Integer color;
        if (column.isVisible()) {
            color = ThemeResources.getColor(R.attr.columnButtonBackground);
        } else {
            color = ThemeResources.getColor(R.attr.titleBarColor);
        }
		
		button.setBackgroundColor(color);    	
    }
    
    /**
     * The tag carries the column so that _columnButtonClickListener can get it back. The view id
     * is set to the column id.
     */
    private View makeButtonFor(IEditableColumn column) 
    {    	 	
        TextView button = (TextView) getLayoutInflater().inflate(R.layout.column_button, _buttonArea, false);

        setColumnButtonBackground(button, column);
        
        button.setOnClickListener(_columnButtonClickListener);
        button.setText(column.toString());
        button.setTag(column);
        button.setId(column.id());

        return button;
    }   
    
    /**
     * Rebuilds the whole bar from the controller's editable columns, and the bar is hidden when no
     * button was added. The first visible column's button is scrolled into view after a 50 ms
     * delay, giving layout time to set its left edge first.
     */
    private void createButtonBar() {
        View active = null;
        _buttonArea.removeAllViews();
        
        DocumentContentDataController dc = getDataController();

        if (dc.showFieldsBar()) {
	        for (IEditableColumn column : dc.getEditableColumns()) {        	
	           View button = makeButtonFor(column);
	           
	           if (active == null && column.isVisible()) {
	              active = button;
	           }	           	           
	           _buttonArea.addView(button);        
	        }
        }
        _buttonArea.setVisibility((_buttonArea.getChildCount() > 0) ? View.VISIBLE : View.GONE);

        if (active != null) {
           final HorizontalScrollView scrollView = (HorizontalScrollView) _buttonArea.getParent();
           final View activeButton = active;
           scrollView.postDelayed(new Runnable() {			
              
        	  @Override
              public void run() {
                  scrollView.scrollTo(activeButton.getLeft(), activeButton.getTop());
              }
           }, 50);
        }	
    }
    
    /**
     * Status messages are HTML, so they are parsed with Html.fromHtml before display.
     */
    private void refreshStatusBar() {
        String message = null;
        DocumentContentDataController dc = getDataController();
        
        if (dc.isItemsDocument()) {
           message = dc.getItemsDocumentStatus();         
        } else if (dc.isMerchandising()) {         
           message = dc.getMerchDocumentStatus();
        }
        
        // Documents that are neither items nor merchandising leave the message null; the status bar
        // is hidden for them in initialzieActitvity.
        if (message != null) {
            Spanned spanned = Html.fromHtml(message);
            _statusBar.setText(spanned);
        }
    }
    
    /**
     * Only the two keyboard input methods get the on-screen keypad. Each key's tag is a key code.
     * A key press gives haptic feedback and sends a single key-down event (action 0) to the
     * focused EditText. When no EditText has focus the press does nothing.
     */
    private void bindNumKeyboard() 
    {    	
        LinearLayout layout = (LinearLayout) findViewById(R.id.inputArea);
        InputMethod inputType = OptimumApplication.app().getInputMethod();
        
        if (inputType == InputMethod.Keyboard || inputType == InputMethod.ExtendedKeyboard) {
            OnClickListener clickListener = new OnClickListener() {
               @Override
               public void onClick(View v) {
                  View currFocus = getCurrentFocus();
                  if (currFocus instanceof EditText) {
                     v.performHapticFeedback(0);
                     currFocus.dispatchKeyEvent(new KeyEvent(0, (Integer) v.getTag()));
                  }
               }
            };
            
            _customInput = new CustomNumKeyboard(layout, clickListener, getDataController().isMerchandising());
            _customInput.makeKeyboard(inputType);
            
            updateCustomInput();
        }
    }
    
    /**
     * initNavigationListeners runs first so the Next button works again after a dialog. info is
     * the row behind _selectedEditor, or null when there is none. Dialogs that need a row then
     * leave dialog null. The long-click menu is built only when the item's dictId() is 1.
     */
    @Override
    protected Dialog onCreateDialog(int id) { 
    	Dialog dialog = null;    	 
    	initNavigationListeners();
    	 
    	DocumentContentDataController dc = getDataController();
    	
        ProductItemInfo info = (_selectedEditor == null) ?
        						null :
                                dc.getProductItemInfo(_selectedEditor.first);
                
        switch (id) {
            case DIALOG_ITEM_LONG_CLICK:
                if (info != null && info.item.dictId() == 1) {                	
                    dialog = itemLongClickDialog(info.item);
                }
                break;
            case DIALOG_UNIT_CHOOSER:
            	if (info != null)
            		dialog = unitChooserDialog(info.item);
                break;            
            case DIALOG_ATTRIBUTE_VALUE_CHOOSER:
            	if (info != null) {
            		IField value = info.values[_selectedEditor.second];
            		dialog = Dialogs.cancelableSingleChoiceDialog(this, dc.createAttributeValueChooser(info.item, value));
            	}
            	break;
            case DIALOG_CHANGE_UNIT_LEVEL:
            	dialog = (info == null) ? null : changeCurrentUnitLevel(info.item);
            	break;
            case DIALOG_CHOOSE_DATE:
            	if (info != null) {
            		dialog = Dialogs.datetimeDialog(this,
            				dc.createDateChooserContext(info.item, info.values[_selectedEditor.second]));        		
            	}
                break;
            case DIALOG_PRICE_LIST:
            	if (info != null) {
            		dialog = Dialogs.cancelableSingleChoiceDialog(this, dc.createItemPriceListChooserContext(info.item));
            	}
            	break;
            case DIALOG_GOTO:
            	// A found position scrolls the list there. A miss shows a message whose OK reopens
            	// the goto dialog, so the user can retry until an item is found or the dialog is
            	// cancelled.
            	Dialogs.IGotoStringEditorListener listener = new Dialogs.IGotoStringEditorListener() {
					@Override
					public void onStringEntered(String str, int docPosition) {
						int index = getDataController().getPositionToGotoByString(str, docPosition);
						if (index >= 0) {
							getListView().setSelection(index);
						} else {
							makeDialog(DIALOG_MESSAGE_ITEM_NOT_FOUND);
						}
					}
				};
            	
            	dialog = Dialogs.createGotoStringEditorDialog(this, listener);            	
            	break;
            case DIALOG_MESSAGE_ITEM_NOT_FOUND:
            	ISimpleCallback callback = new ISimpleCallback() {
					@Override
					public void callback() {
						makeDialog(DIALOG_GOTO);
					}
				};
				
			    dialog = Dialogs.createOkMsgBox(this, getString(R.string.dialog_goto_msg_item_not_found), callback);
            	break;
            case DIALOG_DISCOUNT:
            	// The chosen discount is applied to the whole document, and the rows are rebound
            	// so sums update. The dialog starts from the controller's discount range.
            	Dialogs.IDiscountEditorListener discountListener = new Dialogs.IDiscountEditorListener() {
					@Override
					public void onDiscountChoose(double percent, boolean isSetMax) {
						getDataController().setDocumentDiscount(percent, isSetMax);
						getListAdapter().notifyDataSetChanged();
					}
				}; 

				DiscountRange defaultPercent = getDataController().getDiscountRange();
				dialog = Dialogs.createDiscountEditorDialog(this, defaultPercent, discountListener);

            	break;
            case R.id.DIALOG_WAIT:
                dialog = Dialogs.createWaitDialog(this);
            	break;
            case R.id.SHOW_CALCULATOR:
            	// Needs both a row and an editor index. Without the index it logs and falls
            	// through to the superclass.
            	if (info != null && _selectedEditor.second != null) {
            		final IField field = info.values[_selectedEditor.second];
            		boolean isDecimal = field.isDecimal();
            		CalculatorDialog calculator = new CalculatorDialog(this, isDecimal, field.hint());            		
            		calculator.setTitle(info.item.name());
            		Double value = field.getDouble();           	
            		if (value != null) {
            			calculator.setInitialValue(value);
            		}
            		// The result goes to whichever EditText has focus when the calculator closes.
            		// It then reaches onValueChanged through the shared TextWatcher. A null or
            		// negative result clears the text. For example, -3 writes "" and 2.5 writes
            		// the column's format of 2.5.
            		calculator.setResultListener(new CalculatorDialog.ResultListener() {						
						@Override
						public void onGetResult(Double value) {
							View view = getCurrentFocus();
							if (view instanceof EditText) {
								EditText edit = (EditText) view;
                                String text = (value == null || value < 0) ?
                                		"" : field.column().format(value);  
                                
								edit.setText(text);
							}							
						}
					});
            		
            		dialog = calculator;
            		break;
            	}
                Logger.debug("DocumentContentActivity", "Input Index unspecified.");
                // no input index: falls back to the default handling
            default:
            	dialog = super.onCreateDialog(id);
                break;
        }
        return dialog; 
    }

    // ////////////////////////////////////////////////////////////////////////
    // DIALOG_CHANGE_UNIT_LEVEL
    private Dialog changeCurrentUnitLevel(final ProductTreeItem pti) {
        // Builds the unit-level chooser for a product. A choice is applied through the context's
        // onOK. The keypad is then refreshed so the period key matches what canInputFloatAmount
        // reports for the product's new unit.
        final DocumentContentDataController dc = getDataController();
        final UnitLevelChooserContext dlg = dc.createUnitLevelChooserContext(pti);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {		
               @Override
               public void onClick(DialogInterface dialog, int itemIndex) {
                  dlg.onOK(itemIndex);
                  updateCustomInput(pti);
               }
        };
        
        return Dialogs.cancelableSingleChooserDialog(this, getString(R.string.select_unit), dlg.items(), clickListener);
    }
	// ////////////////////////////////////////////////////////////////////////
	// DIALOG_UNIT_CHOOSER
    private Dialog unitChooserDialog(final ProductTreeItem pti) 
    {
        // Builds the unit chooser with the current unit preselected at dlg.position(). The dialog
        // is cancelled before the choice is applied, and the keypad is then refreshed for the
        // product.
        final DocumentContentDataController dc = getDataController();
   	
        final UnitChooserDialogContext dlg = dc.createUnitChooserDialogContext(pti);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int itemIndex) {
              dialog.cancel();
              dlg.onOK(itemIndex);
              updateCustomInput(pti);
           }
        };
        
        return Dialogs.singleChooserDialog(this, null, dlg.items(), dlg.position(), listener);
    }

    /**
     * The show-info entry is always in the list. When it is the only entry, it runs at once and
     * null is returned, so no menu appears. For example, in a read-only document with no
     * presentation image a long press goes straight to the item info. clickListener ignores its
     * dialog argument, so passing null there is harmless.
     */
    private Dialog itemLongClickDialog(final ProductTreeItem item) {
        Dialog dialog = null;       

    	final ArrayList<SelectDialogItem> menuItems = getSelectDialogItems(item);

        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
           @Override public void onClick(DialogInterface dialog, int itemIndex) {
              
        	  final SelectDialogItem selectedItem = menuItems.get(itemIndex);
              int opId = selectedItem.first;
              final DocumentContentDataController dc = getDataController();
			  switch (opId) {
	              case MENU_SHOW_ITEM_INFO:
	                  dc.gotoItemInfo(item.objectId());
	                  break;
	              case MENU_PRICE_LIST:
	                  makeDialog(DIALOG_PRICE_LIST);
	                  break;
				case MENU_EDIT_DOCUMENT_ITEM:
					dc.gotoDocumentItemEdit(item.objectId());
					break;
				case MENU_PRESENTATION:
					Intent intent = PresentationController.getView(DocumentContentActivity.this, item);
					if (intent != null) {
						startActivity(intent);
					}
					break;
			}	     		
           }
        };
        
        if (menuItems.size() == 1) {
           clickListener.onClick(null, 0);
        } else {
           dialog = Dialogs.selectDialog(this, item.name(), menuItems, clickListener);
        }
     
        return dialog;
	}
    
	/**
	 * Lists the long-click operations allowed for an item. Editing and price lists are offered
	 * only in editable items documents whose line for this item exists and is not empty. Editing
	 * also needs discounts to be in use. The presentation entry is added at most once, when any
	 * image has attribute id 1558.
	 */
	private ArrayList<SelectDialogItem> getSelectDialogItems(final ProductTreeItem item) {
    	ArrayList<SelectDialogItem> items = new ArrayList<SelectDialogItem>();
    	
    	items.add(new SelectDialogItem(MENU_SHOW_ITEM_INFO, getString(R.string.show_item_info)));
    	
		DocumentContentDataController dc = getDataController();
		if (!isReadOnly() && dc.isItemsDocument()) {
			if (dc.docItemExistsAndNotEmpty(item)) {
				if (dc.useDiscounts()) {
					items.add(new SelectDialogItem(MENU_EDIT_DOCUMENT_ITEM,
							getString(R.string.edit_document_item_info)));
				}
				if (dc.canAppendPriceMenuItem()) {
					items.add(new SelectDialogItem(MENU_PRICE_LIST,
							getString(R.string.price_lists)));
				}
			}
		}
    	
		ObjectImagesCollection collection = item.getImages();
		if (collection != null) {
			Iterator<ObjectImage> iterator = collection.iterator();
			while (iterator.hasNext()) {
				ObjectImage image = iterator.next();
				if (image.getAttrId() == 1558) {
					items.add(new SelectDialogItem(MENU_PRESENTATION, getString(R.string.item_presentation)));
					break;
				}					
			}					
		}
		
		return items;
	}

    /**
     * Creates every listener field that initialzieActitvity, createButtonBar and the adapter's
     * rows attach. It must run before any of them, and the preference read here decides which
     * filter gesture opens what.
     */
    private void initListeners() {
        // Column button clicks hide the soft keyboard and drop all editor focus first, so no
        // editor keeps the old column. When the controller accepts the click, the header cells are
        // relabelled from the right end. Then all button colours are redrawn, the keypad is set
        // for the column, and the header listener is re-added to realign widths after layout.
        _columnButtonClickListener = new OnClickListener() {
    	   @Override
           public void onClick(View v) {

    		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    		  
	          View focused = getCurrentFocus();
	          if (focused != null) {
	             focused.clearFocus();
	          }
      
	          getListAdapter().setFocus(null);
	          DocumentContentDataController dc = getDataController();
	          IEditableColumn column = (IEditableColumn)v.getTag();
	          boolean success = dc.handleColumnButtonClick(column);
	                    	
	          if (success) {
	        	  if (dc.isListHeaderVisible()) {
	        		  IColumn[] columns = dc.getItemInfoColumns();
					  if (columns != null) {
						  // The column cells are the last children of the header. For example, a
						  // description cell plus 3 column cells and 3 columns gives an offset of
						  // 1.
						  int offset = _listHeader.getChildCount() - columns.length;
                          for (int i = 0; i < columns.length; i++) {
                        	  TextView title = (TextView) _listHeader.getChildAt(offset + i);
                              IColumn c = columns[i];
                              title.setTag(c);
                              title.setText(c.name());
                          }
      	        	}
		          }
		          notifyListChanged();
	          }         
	                       
	          restoreFocus();
	                
			  int count = _buttonArea.getChildCount();
			  for (int i = 0; i < count; i++) {
		            TextView button = (TextView)_buttonArea.getChildAt(i);		           
		            setColumnButtonBackground(button, (IEditableColumn)button.getTag());
		            button.invalidate();
			  }
			  			  
			  showCustomInput(column);
			  
			  if (dc.isListHeaderVisible()) {			  
				  getListView().getViewTreeObserver().addOnGlobalLayoutListener(_listViewGlobalListener);
			  }
		  }
      };
      
      _itemInfoHeaderClickListener = new OnClickListener() {

          @Override
          public void onClick(View v) {
              IColumn column = (IColumn) v.getTag();
              Toaster.showShortToast(DocumentContentActivity.this, column.name());
          }
      };

      // By default a tap on the filter bar opens the catalog and a long press opens the filters.
      // Setting the filter-access preference swaps the two gestures.
      SharedPreferences preferences = OptimumApplication.app().getSharedPreferences();
      String keyFilterAccess  = getString(R.string.pref_key_filter_access);  
      boolean filterFirst = preferences.getBoolean(keyFilterAccess, false);
      
      if (filterFirst) {
    	  _filterClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				openFilters(v);
			}
		};

    	  _filterLongClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				openCatalog(v);
				return true;
			}
		};		
      } else {
    	  _filterClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCatalog(v);
			}
		};
		
		_filterLongClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				openFilters(v);
				return true;
			}
		};		  
      }
      
      _unitDataLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			makeDialog(DIALOG_CHANGE_UNIT_LEVEL, v);
			return true;
		}
      };
      
      // Focus is cleared before the unit changes so no editor holds a value for the old unit. The
      // product's cached last-distribution text is removed, and the next getView then fetches it
      // again for the new unit.
      _unitDataClickListener = new OnClickListener() {		
          @Override
          public void onClick(View v) {
              View currFocus = DocumentContentActivity.this.getCurrentFocus();
              if (currFocus != null) {
                  currFocus.clearFocus();
              }

              DocumentContentDataController dc = getDataController();
              ProductTreeItem pti = (ProductTreeItem) v.getTag();
              if (!_unitSelectionMethod) {
	              dc.setSelectedItem(pti);
	              makeDialog(DIALOG_UNIT_CHOOSER, v);
              } else {
                  UnitChooserDialogContext context =  dc.createUnitChooserDialogContext(pti);
                  context.onNext();
                  updateCustomInput(pti);
              }
              
              _productId = pti.id();

             getDataController().removeLastDistrInfoFromCache(pti);
          }
      };

      // The description uses newlines, which HTML rendering collapses, so each is replaced with
      // <br> before the text is parsed. The column comes from getActiveColumn and may be null.
      _itemDataClickListener = new OnClickListener() {
    	  @Override
          public void onClick(View v) {
              ProductTreeItem item = (ProductTreeItem)v.getTag();
              IEditableColumn column = getActiveColumn(item);
              DocumentContentDataController dc = getDataController();

              String cs = dc.getItemDescription(item, column).replaceAll("(\\n)", "<br>");
              Spanned spanned = Html.fromHtml(cs);
              
              Toaster.showExtendedToast(DocumentContentActivity.this, item.fullName(), spanned);
          }
      };

      // Long presses on an activity that is finishing are only logged and not consumed. Otherwise
      // the press is always consumed, and the menu opens only when the controller's
      // handleListItemLongClick returns true.
      _itemDataLongClickListener = new OnLongClickListener() {
	    	  @Override
	          public boolean onLongClick(View v) {
	          boolean handled = false;		          
	          if (isFinishing()){
	        	  Logger.warn("DocContentActivity", "Long click on finished activity");
	          } else {
	        	  DocumentContentDataController dc = getDataController();	          
	        	  if (dc.handleListItemLongClick((ProductTreeItem) v.getTag())) {
	        		  makeDialog(DIALOG_ITEM_LONG_CLICK, v);
	        	  }
	        	  handled = true;
	          }
	            return (handled);
	          }
	      };

      // getView tags this button with the row position, and the controller receives that position.
      _itemExtendedInputButtonClickListener = new OnClickListener() {			
        @Override
        public void onClick(View v) {
            getDataController().handleExtendedInputButtonClick((Integer)v.getTag());
            }
        };
        
        // Row touches go to the activity's onTouchEvent, and its return value decides whether the
        // row consumes them.
        _descriptionAreaTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return DocumentContentActivity.this.onTouchEvent(event);
			}
        };
	}

	/**
	 * All of these are assigned in initListeners and stay null until it runs.
	 */
	private View.OnTouchListener _descriptionAreaTouchListener;
    private OnClickListener _itemInfoHeaderClickListener;	       
    private OnClickListener _columnButtonClickListener;
    private OnClickListener _itemExtendedInputButtonClickListener;
    private OnClickListener _filterClickListener;
    private OnLongClickListener _filterLongClickListener;
    private OnLongClickListener _itemDataLongClickListener;
    private OnClickListener _unitDataClickListener;
    private OnLongClickListener _unitDataLongClickListener;
    private OnClickListener _itemDataClickListener;
    
    /**
     * Reveals the stored history value of one column in a visible row after input, then records
     * that column and position as shown. getView's history check then keeps the value visible
     * after rebinding. Rows that are off screen are only recorded.
     */
    protected void showCacheHistoryAfterEnter(int position, int columnID) {
        DocumentContentDataController dc = getDataController();
        ListView lv = getListView();
        int first = lv.getFirstVisiblePosition();
        int last  = lv.getLastVisiblePosition();
        
        if (position >= first && position <= last) {
        	final View v = getListView().getChildAt(position - first);
        	DocumentViewHolder holder = (DocumentViewHolder) v.getTag();	
        	if (holder.itemInfoColumns != null) {
        		ProductItemInfo info = dc.getProductItemInfo(position);
        		if (info.history != null) {
        			int columnIndex = findColumnIndex(info.values, columnID);        		
        			IField field = info.values[columnIndex];
        			holder.itemInfoColumns[columnIndex].setText(field.column().format(info.history[columnIndex]));
        		}
        	}
        }        
        dc.addCacheShownHistory(columnID, position);
    }
       
    /**
     * A missing id falls back to 0. For example, value column ids [5, 7] give 1 for id 7 and 0 for
     * id 9.
     */
    private int findColumnIndex(IField[] values, int columnID) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].column().id() == columnID)
				return i;
		}
		return 0;
	}

	/**
	 * Returns true when the tapped editor's product has actions and their editor was opened. The
	 * touch listeners then skip the calculator or the selection capture.
	 */
	private boolean handleActionProduct(View view) {
    	final Object tag = view.getTag();
    	if(tag instanceof  ProductTreeItem){    		
    		ProductTreeItem item = (ProductTreeItem)tag;
   		 
    		DocumentContentDataController dc = getDataController();
    		if(dc.hasActions(item)){
    			dc.gotoActionEdit(item);
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Removes the view's long-click listener before leaving, so extra presses during the
     * transition do nothing. onResume puts the filter listeners back.
     */
    private void openFilters(View view) {
		view.setOnLongClickListener(null);
		getListAdapter().setFocus(null);
        getDataController().gotoFilter();
    }
    
    /**
     * Removes the view's click listener before opening the catalog, so extra taps during the
     * transition do nothing. onResume puts the filter listeners back.
     */
    private void openCatalog(View view) {
		view.setOnClickListener(null);
		getListAdapter().setFocus(null);
		getDataController().gotoCatalog();
    }

	/**
	 * Ignores focus changes while the controller runs an animation. It sets the row background to
	 * the focused selector or back to its stripe. On focus gain it records the adapter focus and
	 * caches it in the controller. When focus moves to another row and show-data-after-input is
	 * on, the previous row reveals the history of its first value. This happens only if that row
	 * is visible, has info columns and a non-empty first editor.
	 */
	private void handleFocusChange(View view, boolean hasFocus) {
		Adapter adapter = getListAdapter();
		if (adapter != null) {
			DocumentContentDataController dc = getDataController();
			if (dc == null || dc.isSomeAnimation()) {
				return;
			}			

			Focus prevFocus = adapter.getFocus();

			// getView tags every editor with TAG_LIST_POSITION, so this unboxing always finds a
			// value.
			int position = (Integer) view.getTag(R.id.TAG_LIST_POSITION);
			View row = rowView(view);

			int src = ThemeResources.getResId(R.attr.listSelectorFocused);
			if (!hasFocus) {
				src = adapter.getBackgroundResource(position);
			}
			row.setBackgroundResource(src);

			if (hasFocus) {
				IEditableColumn column = (IEditableColumn) view.getTag(R.id.TAG_EDITOR_COLUMN);
				adapter.setFocusedEditor(view);
				dc.setCacheFocusPosition(adapter.getFocus().first, column);

			} 

			if (prevFocus != null && prevFocus.first != position) {
				if (dc.isShowDataAfterInput()) {
					int prevPosition = prevFocus.first;
					final ListView lv = getListView();
					int first = lv.getFirstVisiblePosition();
					int last = lv.getLastVisiblePosition();

					if (prevPosition >= first && prevPosition <= last) {
						final View v = getListView().getChildAt(prevPosition - first);
						DocumentViewHolder holder = (DocumentViewHolder) v.getTag();

						if (holder.itemInfoColumns != null) {
							if (holder.editors[0].getText().length() > 0) {

								ProductItemInfo info = dc
										.getProductItemInfo(prevFocus.first);
								if (info.history != null) {
									IField field = info.values[0];
									holder.itemInfoColumns[0].setText(field.column()
											.format(info.history[0]));

									int columnID = ((IEditableColumn) view
											.getTag(R.id.TAG_EDITOR_COLUMN))
											.id();
									dc.addCacheShownHistory(columnID, prevPosition);
								}
							}
						}
					}
				}
			}
		}
	}
      
    /**
     * Depends on the row layout keeping exactly this three-level nesting. If the nesting changes,
     * handleFocusChange and onValueChanged would get the wrong view and its holder tag.
     */
    private final View rowView(View inplaceEditorView) {
        // grand-grand-parent is a list row view
    	// editor -> linlayout with editors -> row with one editorlayout and infolayout ->List row
        return (View) inplaceEditorView.getParent().getParent().getParent();
    }

    /**
     * The controller's setValue decides whether the new text is accepted. When it is accepted and
     * the shipment is not yet complete, the row is updated in place instead of rebinding the list.
     * The name colour, the pricing sum and price, and a validation 1000 ms later are all
     * refreshed. Focus is then requested back on the editor.
     */
    private void onValueChanged(EditText editControl, String newText) {
 	   
	   DocumentContentDataController dc = getDataController();
	   ProductTreeItem item = (ProductTreeItem) editControl.getTag();
	   IEditableColumn column = (IEditableColumn) editControl.getTag(R.id.TAG_EDITOR_COLUMN);
	   
       if (dc.setValue(item, column, newText)) {
    	   if (!validateShipmentCompleteness()) {
        	   ProductItemInfo info = dc.getProductItemInfo(item);
        	   View row = rowView(editControl);
        	   DocumentViewHolder holder = (DocumentViewHolder) row.getTag();
        	   holder.productName.setTextColor(getListAdapter().color(info));
        	   
               if (dc.isPricingDocument()) {
            	   holder.itemSum.setText(ToString.money(info.sum));
                  
            	   if (dc.showItemPriceColumn()) {
                      holder.itemInformation.setText(ToString.money(info.price));
            	   }
               }
                 
               if (_validation != null) { 
            	   _validation.executeAfter(item, 1000L);
               } 
               
               row.invalidate();
               Focus focus = getListAdapter().getFocus();
               // When the adapter has no focus record yet, this editor becomes it, so a later
               // rebind still restores focus to it.
               if (focus == null) {
                   getListAdapter().setFocusedEditor(editControl);
               }
    	   }
    	   editControl.requestFocus();
       }
    }
    
    private boolean hasPendingValidation() {
    	return _validation == null ? false : _validation.hasPending();
    }

    /**
     * Pressing back does nothing while delayed validation is pending. This also applies to the
     * Next button and to validateShipmentCompleteness.
     */
    @Override
    public void onBackPressed() {
    	if (!hasPendingValidation()) {
    		super.onBackPressed();
    	}
    }
    
    @Override
    protected void onShowScriptMenu() {
        if(!hasPendingValidation()){
        	super.onShowScriptMenu();
        }
    }

    /**
     * Completes the setup that onCreate postponed, dismisses the wait dialog from onResume and
     * starts auto-save when the document is editable.
     */
    @Override
    public void onInitializationComplete() {
        initialzieActitvity();
        removeDialog(R.id.DIALOG_WAIT);
        if (!isReadOnly()) {
            getDataController().startAutoSaveTask();
        } 
    }
    
    /**
     * Queues a lookup with the storage the controller gives for the item and column. Without a
     * running task the request is dropped, and getView asks again the next time the row is bound.
     */
    public void startLastDistrTask(ProductTreeItem item, IEditableColumn column) {
    	if (_lastDistrTask != null) {
            IStorage storage = getDataController().getDocumentInfoStorage(item, column);
            _lastDistrTask.addToStack(item, storage);
    	}
    }

    private void initNavigationListeners() {
    	if (getDataController().inScript()) {
    		ImageButton button = (ImageButton) findViewById(R.id.buttonNext);
    		if (button != null) {
    			button.setOnClickListener(_listenerNext);
    		}
    	}
    }

    /**
     * Re-attaches everything onPause detached. It shows the wait dialog while loading is still
     * running, and removes the listener before adding it so it is not registered twice.
     */
    @Override
    protected void onResume() {	
    	super.onResume();
        
        initNavigationListeners();
        
    	DocumentContentDataController dc = getDataController();    
		if (dc.isAsyncInitializationInProgress()) {
	    	showDialog(R.id.DIALOG_WAIT);
	    }		
		
		if (dc.isAsyncInitializationComplete()) {
			initizlizeListHeader();
		} else {
			dc.removeListener(this);
			dc.addListener(this);
		}
		
		if(_filterLayout != null){
			_filterLayout.setOnClickListener(_filterClickListener);
			_filterLayout.setOnLongClickListener(_filterLongClickListener);
		}
		if(getListAdapter() != null){
			Focus focus = getListAdapter().getFocus();			
			if (focus != null) {
				// A cached focus past the end of the list is dropped. For example, focus at row 30
				// with 20 rows is cleared.
				if (focus.first > getListAdapter().getCount()){
					getListAdapter().setFocus(null);
				}
			}
			restoreFocus();
		}
		dc.setPromoProductsListener(this);	
		dc.setRecommendedAmountsListener(this);
		if (_listenerGlobalLayout != null) {
			_listenerGlobalLayout.onGlobalLayout();
		}
		
		// The header-alignment listener is created once and re-added on each resume, since it
		// removes itself after its first run with a laid-out row.
		if (dc.isListHeaderVisible()) {
			if (_listViewGlobalListener == null) {			
				_listViewGlobalListener = createListViewGlobalListener();
			}
			
			getListView().getViewTreeObserver().addOnGlobalLayoutListener(_listViewGlobalListener);
		}	
		
		updateCustomInput();
		if (!isReadOnly()) {
		    dc.startAutoSaveTask();
		}    
	
		registerReceiverForScanner();
					
		// A scanner connection failure only shows a toast, and the rest of resume continues.
		try {
			ScannerManager manager = ScannerManager.getInstance();
			manager.connect();
			manager.addListener(_listenerScanner);
		} catch (IOException e) {
			Toaster.showLongToast(this, R.string.barcode_connection_exception);
		}
		
	    // A new last-distribution task starts on every resume. The one from the previous resume
	    // was cancelled in onPause.
	    if(dc.isLastDistrVisible()) {
	    	String format = dc.getItemInfoString(); 
	    	if (format != null) {
		        _lastDistrTask = new LastDistrAsyncTask(20, format);
    			_lastDistrTask.setListener(_lastDistrTaskListener);
    			_lastDistrTask.execute();
	    	}
        } 
    }

	/**
	 * Non-null only on the one device checked in registerReceiverForScanner, so onPause
	 * unregisters only then.
	 */
	private BroadcastReceiver _receiverBarcodeScanner = null;
	
	/**
	 * Registers a receiver only when the manufacturer and model match one handheld device. Its
	 * scanner delivers codes as broadcasts, and each one goes through searchBarcode.
	 */
	private void registerReceiverForScanner()
	{  
		if (android.os.Build.MANUFACTURER.equals("Motorola Solutions") 
				&& android.os.Build.MODEL.equals("TC55")) {
			_receiverBarcodeScanner = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String barcode = intent.getStringExtra(BROADCAST_MOTOROLA_DATA);
	
					ArrayList<String> tmp = new ArrayList<String>();
					tmp.add(barcode);		
					searchBarcode(tmp);
				}
			};
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(BROADCAST_MOTOROLA_BROADCAST);
			registerReceiver(_receiverBarcodeScanner, filter);
		}
	}
   
	/**
	 * Each finished lookup is stored in the controller's cache. Visible rows are repainted on the
	 * UI thread only while the list is idle. Otherwise the scroll listener repaints them when
	 * scrolling stops.
	 */
	private LastDistrTaskListener _lastDistrTaskListener = new LastDistrTaskListener() 
	{
		@Override
		public void onFinish(ProductTreeItem item, String value) 
		{
	    	getDataController().setLastDistrInfoToCache(item, value);
	    	if (_listScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
	        	runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						updateVisibleView();
					}
				});
	    	}
		}
	};

	/**
	 * Aligns the header's column widths with the first laid-out row. It removes itself once a row
	 * exists and is re-added by onResume and by column button clicks.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener _listViewGlobalListener;
    private ViewTreeObserver.OnGlobalLayoutListener createListViewGlobalListener() {
    	DocumentContentDataController dc = getDataController();
        // Merchandising non-POSM version. The offset skips any description cell before the column
        // titles, and that cell's width becomes the header width minus the editors area. For
        // example, a header 480 wide and editors 200 wide give 280. Each title then takes its
        // editor's width, plus the unit button's width for the last editor when that button is
        // shown, and shows its column name.
        return (dc.isMerchandising() && !dc.isPosmDocument()) ? new ViewTreeObserver.OnGlobalLayoutListener() {           
        	@Override
            public void onGlobalLayout() {
				View convertView = getListView().getChildAt(0);
				if (convertView != null) {
					getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					ViewGroup group = (ViewGroup)convertView;
					DocumentViewHolder holder = (DocumentViewHolder) group.getTag();
					LinearLayout editorsHolder = (LinearLayout) convertView.findViewById(R.id.editor);
					
					int offset = _listHeader.getChildCount() - holder.editors.length;
					if(offset > 0 ){
						View description = _listHeader.getChildAt(0);
						ViewGroup.LayoutParams p = description.getLayoutParams();
						p.width = _listHeader.getWidth() - editorsHolder.getWidth();
						description.setLayoutParams(p);
					}

					for (int i = 0; i < holder.editors.length; i++) {
						TextView title = (TextView) _listHeader.getChildAt(offset + i);
						TextView editor = holder.editors[i];
						ViewGroup.LayoutParams p = title.getLayoutParams();
						p.width = editor.getWidth();
						if (i ==  holder.editors.length - 1 && holder.unitButton.getVisibility() == View.VISIBLE) {
							p.width += holder.unitButton.getWidth();
						}	
						IColumn column = (IColumn) editor.getTag(R.id.TAG_EDITOR_COLUMN);								
						title.setText(column.name());
						title.setLayoutParams(p);
					}
				}
            }
        } : new ViewTreeObserver.OnGlobalLayoutListener() {           
            public void onGlobalLayout() {
				View convertView = getListView().getChildAt(0);
				if (convertView != null) {
					getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					ViewGroup group = (ViewGroup)convertView;											
					ViewGroup.LayoutParams p = _listHeader.getLayoutParams();
					
					View infoRow = group.findViewById(R.id.productInformationRow);	
					RelativeLayout.LayoutParams irp = (RelativeLayout.LayoutParams) infoRow.getLayoutParams(); 
				    // A rule value of -1 is RelativeLayout.TRUE, meaning the info row is aligned
				    // to the top of its parent. In that case the header takes the info row's
				    // width. Otherwise it takes the row's width minus the edit area.
				    if (irp.getRules()[RelativeLayout.ALIGN_PARENT_TOP] == -1){
						p.width = infoRow.getWidth();
					}else{
						View editArea = group.findViewById(R.id.editArea);
						p.width = group.getWidth() - editArea.getWidth(); 
					}
		            _listHeader.setLayoutParams(p);				
				}
            }
        };
    }
         
    /**
     * Shows or hides the keypad as a whole from the controller's current need. The
     * product-specific overload also sets the period key.
     */
    private void updateCustomInput() {
    	if (_customInput != null) {
    		if (getDataController().isNeedKayboard())
    			_customInput.setVisibility(View.VISIBLE);
    		else {
    			_customInput.setVisibility(View.GONE);   		
    		}  		
    	}
    }
    
    private ViewTreeObserver.OnGlobalLayoutListener _listenerGlobalLayout = null;
	private LinearLayout _buttonArea = null;
    
    /**
     * Rows flagged with TAG_INFO_LOADED set to true are still waiting for their lookup. When the
     * cache now holds text, it is shown and the flag is cleared so the row is not filled again.
     */
    private void updateVisibleView() {    
        for (int i = 0; i < getListView().getChildCount(); i++) {

        	final View view = getListView().getChildAt(i);
        	if (view != null) {
                final DocumentViewHolder dvh = (DocumentViewHolder) view.getTag();
                final TextView lastDistr = dvh.lastDistr;
                ProductTreeItem pti = (ProductTreeItem) lastDistr.getTag();
                
                final boolean loaded = (Boolean) lastDistr.getTag(R.id.TAG_INFO_LOADED);
                if (loaded) {
                    String s = getDataController().getLastDistrInfoFromCache(pti);
                    if (s != null) {
                            lastDistr.setText(s);
                            lastDistr.setTag(R.id.TAG_INFO_LOADED, false);                         
                    } 
                } 
        	}
        }
    }
    
    /**
     * Undoes onResume: the scanner, listeners, wait dialog, auto-save, receiver and
     * last-distribution task. The soft keyboard is forced hidden for whatever comes next.
     */
    @Override
    protected void onPause() {
    	ScannerManager manager = ScannerManager.getInstance();
    	manager.removeListener(_listenerScanner);
    	manager.disconnect();	
    	
    	getDataController().setPromoProductsListener(null);
    	getDataController().setRecommendedAmountsListener(null);
    	
    	removeDialog(R.id.DIALOG_WAIT);
        super.onPause();
        
        if (!isReadOnly()) {
            getDataController().stopAutoSaveTask();
	    }    
        
        if (_receiverBarcodeScanner != null)
        {
        	unregisterReceiver(_receiverBarcodeScanner);
        }
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        if ( _lastDistrTask != null ) {
        	_lastDistrTask.cancel(true);        	
        }
    }
    
	/**
	 * Search is refused until the controller finishes loading.
	 */
	@Override
	public boolean onSearchRequested() 
	{
		return getDataController().isAsyncInitializationComplete() ?
				super.onSearchRequested() : 
				false;
	}

    /**
     * Saves the adapter focus, which may be null, the last dialog editor when set, and _productId.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

		EditableItemsListAdapter adapter = getListAdapter();
        if (adapter != null) 
        {
			EditableItemsListAdapter.Focus focus = adapter.getFocus();
			outState.putParcelable(KEY_FOCUSED_EDITOR, focus);
        }
		
		if (_selectedEditor != null) {
			outState.putParcelable(KEY_LAST_SELECTED_EDITOR, _selectedEditor);
        }

        outState.putInt(KEY_PRODUCT_UNIT_CHANGED, _productId);
		
		super.onSaveInstanceState(outState);
    }
    
    /**
     * Focus is restored only when the adapter already exists. An adapter still waiting for
     * initialization drops it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        EditableItemsListAdapter.Focus focus = state.getParcelable(KEY_FOCUSED_EDITOR);
        EditableItemsListAdapter adapter = getListAdapter();
        if (focus != null && adapter != null)
        {
            adapter.setFocus(focus);
        }
        
        _selectedEditor  = (Selection) state.getParcelable(KEY_LAST_SELECTED_EDITOR);
        _productId = state.getInt(KEY_PRODUCT_UNIT_CHANGED);
        
        super.onRestoreInstanceState(state);
    }

	/**
	 * The first editor of each visible row is rechecked, since promo changes can change whether it
	 * is editable.
	 */
	@Override
	public void onPromoProductsChanged(PromoProductsManager manager) {
        ListView list = getListView();
        Adapter adapter = getListAdapter();

        int start = list.getFirstVisiblePosition();
        int last = list.getLastVisiblePosition();

		for (int i = start; i <= last; i++) {
			adapter.invalidateEditor(list.getChildAt(i - start), 0);
        }
	}

	/**
	 * The caption depends on whether parts or products are listed. Both variants include the
	 * document type name.
	 */
	private String getActivityCaption() {
		DocumentContentDataController dc = getDataController();
		return getString(dc.isProductPartsUses() ? 	R.string.document_content_header_parts
													: R.string.document_content_header, 
						dc.documentTypeName());
	}

	/**
	 * Fills the layout with one cell per item-info column, each tagged with its column, and
	 * returns those cells. For a header, a stretching item-name cell comes first, and each column
	 * cell shows its name in a toast when tapped.
	 */
	private TextView[] buildItemInfoLayout(LinearLayout layout, boolean isHeader) {

		final int cellLayoutId = isHeader ? R.layout.item_info_header_cell : R.layout.item_info_cell;

		DocumentContentDataController dc = getDataController();
		IColumn[] columns = dc.getItemInfoColumns();
		
		layout.removeAllViews();

		if (isHeader) {
			TextView description = (TextView) getLayoutInflater().inflate (cellLayoutId, layout, false);
			description.setText(getString(R.string.item_name));
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) description.getLayoutParams();
			p.weight = 1.0f;
			description.setLayoutParams(p);
			layout.addView(description);
		}
		
		TextView[] cells = new TextView[columns.length];		
		
		for (int i = 0; i < cells.length; i++) {
			cells[i] = (TextView) getLayoutInflater ().inflate (cellLayoutId, layout, false);
			cells[i].setTag (columns[i]);
			if (isHeader) {
				cells[i].setText(columns[i].toString());
				cells[i].setOnClickListener(_itemInfoHeaderClickListener);
			}
			layout.addView(cells[i]);
		}

		return cells;
	}

	/**
	 * Records the editor that opened the dialog so onCreateDialog can find its row and value. Any
	 * exception while showing the dialog is caught and ignored.
	 */
	private void makeDialog(int id, View view) {
		_selectedEditor = new Selection(view);
		try {
			makeDialog(id);
		} catch (Exception e) {
			 
		}
	}
	
	public void finish() {		
		super.finish();
	}
	
	/**
	 * Turns the cached column id into an index among the visible editable columns. For example,
	 * with A visible, B hidden and C visible, focus on C gives index 1. If no visible column has
	 * that id, the adapter focus is left unchanged. With no editable columns the index is 0. The
	 * cached selection then scrolls the list.
	 */
	private void restoreFocus() {

		DocumentContentDataController dc = getDataController();
		EditableItemsListAdapter adapter = getListAdapter();

		if (dc != null && adapter != null)
	    {
			Pair<Integer, Integer> focus = dc.getCacheFocusPosition();
			Pair<Integer, Integer> selection = dc.getCacheSelectionPosition();	

			if (focus != null) {
				int columnIndex = 0;
				List<IEditableColumn> columns = dc.getEditableColumns();
				if (columns.size() > 0) {
					for (IEditableColumn column : dc.getEditableColumns()) {
						if (column.isVisible()) {
							if (column.id() == focus.second.intValue()) {
								adapter.setFocus(new EditableItemsListAdapter.Focus(focus.first, columnIndex));
								break;
							}
							columnIndex += 1;
						}
					}
				} else {
					adapter.setFocus(new EditableItemsListAdapter.Focus(focus.first, 0));
				}
			}

			if (selection != null && adapter.getCount() >= selection.first.intValue()) {
				setListViewSelection(selection.first);
			}

	    }	
	}
	
    /**
     * Clears list focus first, then posts the selection so it is applied after any pending layout.
     */
    private void setListViewSelection(int position) {
        final ListView listView = getListView();
        listView.clearFocus();

        final int index = position;
        listView.post(new Runnable() { public synchronized void run() {
                    listView.setSelection(index);
            }
        });
    }
    
	/**
	 * Only the document filter is handled here. A value is stored and saved only when an
	 * in-document filter exists, and other types are ignored.
	 */
	@Override
	public void setFilterValue(ProductFilters.Type type, Object value) 
	{
		if(type == ProductFilters.Type.Document) {
			DocumentContentDataController controller = (DocumentContentDataController) getDataController();
			EnumerableFilter filter = controller.getFilter().getInDocumentFilter();

			if (filter != null) {
			    filter.setValue(value);
			    controller.saveFilters();
			}
		}
	}

	/**
	 * Only visible rows whose item is in the changed collection are refreshed. Rows off screen get
	 * new values when next bound.
	 */
	@Override
	public void onRecommendedAmountsChange(Collection<ProductTreeItem> items) {
		ListView list = getListView();
		Adapter adapter = getListAdapter();

		int start = list.getFirstVisiblePosition();
		int last  = list.getLastVisiblePosition();

		for (int i = start; i <= last; i++) {
			ProductTreeItem item = getDataController().getItem(i);
			if (items.contains(item)) {
				adapter.invalidateRecommendedAmount(list.getChildAt(i - start));
			}
		} 
	}
	
	/**
	 * Builds each product row from the controller's ProductItemInfo and alternates background
	 * stripes.
	 */
	private class Adapter extends EditableItemsListAdapter implements StripedListAdapter {
			
    	/**
    	 * Caches typefaces by style bits. Bold is preset to the application's bold typeface, and
    	 * the rest are created on demand.
    	 */
    	private final SparseArray<Typeface> _typefaces;
    	private final int _layoutId;
    	private final int _divider;

		Adapter(Context context, int layoutId, int amountWidth, IDataSource datasource) {
			super(context, datasource, amountWidth);
			
			// getView divides the parent's width by this to get each editor's maximum width.
			this._divider = context.getResources().getInteger(R.integer.EDITOR_SIZE_DIVIDER);
			this._layoutId = layoutId;
			
			_typefaces = new SparseArray<Typeface>(4);
			_typefaces.put(Typeface.BOLD, OptimumApplication.TYPEFACE_BOLD);
		}
		
		/**
		 * Uses the info's colour when set, and the adapter's default text colour otherwise.
		 */
		int color(ProductItemInfo info) {
			return info.color == null ? getDefaultTextColor() : info.color.intValue();
		}

		/**
		 * Rewrites the recommended amount, and the first editor when it edits an Amount column.
		 */
		void invalidateRecommendedAmount(View row) {
			DocumentContentDataController dc = (DocumentContentDataController) getDataSource();
			
			DocumentViewHolder holder = (DocumentViewHolder) row.getTag();
        	ProductTreeItem item = (ProductTreeItem) holder.productName.getTag();
        	ProductItemInfo info = dc.getProductItemInfo(item);
        	
            if (dc.showRecommendedAmounts()) {
                holder.itemRecommendedAmount.setText(ToString.amount(info.recommendedAmount));
    		}    
        	
            IField field = info.values[0];
        	if (field.column().type() == Type.Amount) {
        		setEditorContent(holder.editors[0], info.values[0]);
        	}
		}

		/**
		 * Refreshes an editor only when its enabled state no longer matches whether its field is
		 * editable.
		 */
		void invalidateEditor(View row, int editorIndex) {

			DocumentViewHolder holder = (DocumentViewHolder) row.getTag();
			ProductTreeItem item = (ProductTreeItem) holder.productName.getTag();
			ProductItemInfo info = ((DocumentContentDataController) getDataSource()).getProductItemInfo(item);

			EditText editor = (EditText) holder.editors[editorIndex];
			IField field = info.values[editorIndex];

			if (field.isEditable() != editor.isEnabled()) {
		    	setEditorContent(editor, info.values[0]);
				editor.invalidate();
			}
		}
		
		/**
		 * Combines the bold and italic flags into a style key. For example, both set give
		 * BOLD|ITALIC, which is 3. A missing style is derived from a cached NORMAL typeface, taken
		 * from the first view seen, and then cached under its key.
		 */
		private void setTypeface(TextView view, ProductItemInfo info) {
	    	int style = (info.bold ? Typeface.BOLD : Typeface.NORMAL) |
	    				 	    		(info.italic ? Typeface.ITALIC : Typeface.NORMAL);
	    	Typeface tf = _typefaces.get(style);
	    	
	    	if (tf == null) {
	    		Typeface normal = _typefaces.get(Typeface.NORMAL);
	    		if (normal == null) {
	    			normal = Typeface.create(view.getTypeface(), Typeface.NORMAL); 
					_typefaces.put(Typeface.NORMAL, normal);
				}
	    		
	    		tf = Typeface.create(normal, style);
	    		_typefaces.put(style, tf);
	    	}
	    	    	
	    	view.setTypeface(tf);
	    }
		
		/**
		 * Rebuilds the editor layout and holder when the row has none or its editors no longer fit
		 * the row's fields. Otherwise it puts the existing editors back. Each call then rebinds
		 * every value, tag, focus and highlight for the position.
		 */
		@Override 
		public View getView(final int position, View convertView, ViewGroup parent) {	
			// For example, a parent 720 wide with a divider of 4 allows editors up to 180.
			int maxEditWidth  = parent.getMeasuredWidth() / _divider; 
			
			DocumentViewHolder holder = (convertView == null) ? null : (DocumentViewHolder) convertView.getTag();
	        DocumentContentDataController dc = (DocumentContentDataController) getDataSource();
			ProductItemInfo info = dc.getProductItemInfo(position);
	            
			if (holder == null || isEditorsLayoutRebuildRequired(holder, info)) {
	            if (convertView == null) {
	            	convertView = getLayoutInflater().inflate(_layoutId, parent, false);
	            }	            	            	        
            	convertView.setOnTouchListener(_descriptionAreaTouchListener);
	
	            holder = new DocumentViewHolder();
	                
	            LinearLayout editorsHolder = (LinearLayout)convertView.findViewById(R.id.editor);
            	editorsHolder.removeAllViews();
	            holder.editors = buildItemEditorsLayout(editorsHolder, info.values, maxEditWidth);
	            
	            holder.productName = (TextView) convertView.findViewById(R.id.productName);	           
	            	         	            
	            if (dc.isLastDistrVisible()) {
	            	holder.lastDistr = (TextView) convertView.findViewById(R.id.lastDistr);
	            	holder.lastDistr.setVisibility(View.VISIBLE);	            
	            }
				// For one particular SystemId, product names get two lines and a marquee ellipsis.
				if (OptimumApplication.app().getSystemId() == SystemId.Henkel) { 

					holder.productName.setMaxLines(2);
					holder.productName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				}
				holder.productName.setOnClickListener(_itemDataClickListener);
				holder.productName.setOnLongClickListener(_itemDataLongClickListener);
				holder.productName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						OptimumApplication.app().getPositionTextSize());
				holder.productComment = (TextView) convertView.findViewById(R.id.productComment);
				
				if (holder.lastDistr != null) {
					holder.lastDistr.setOnClickListener(_itemDataClickListener);	            
					holder.lastDistr.setOnLongClickListener(_itemDataLongClickListener);
				}
	            
	            holder.icons = (ImageView) convertView.findViewById(R.id.productIcon);
	            if (!dc.isIconsPresent()) {
	            	holder.icons.setVisibility(View.GONE);
	            }
	            
	            holder.unitButton = (Button) convertView.findViewById(R.id.unitButton);
	            holder.unitButton.setOnClickListener(_unitDataClickListener);
	            holder.unitButton.setOnLongClickListener(_unitDataLongClickListener);
	            holder.unitButton.setBackgroundResource(R.drawable.button_background);
	            
	            if (dc.useExtendedInput()) {
	            	holder.extendedInputBtn = (Button) convertView.findViewById(R.id.extendedInputButton);
	            	holder.extendedInputBtn.setVisibility(View.VISIBLE);
	            	holder.extendedInputBtn.setOnClickListener(_itemExtendedInputButtonClickListener);
	            	holder.extendedInputBtn.setBackgroundResource(R.drawable.button_background);
	            }
	            
	            if (dc.isProductInformationVisible()) {
	                LinearLayout infoArea = (LinearLayout) convertView.findViewById(R.id.productInformationRow);
					infoArea.setOnClickListener(_itemDataClickListener);
					infoArea.setOnLongClickListener(_itemDataLongClickListener);
					infoArea.setVisibility(View.VISIBLE);
					holder.infoArea = infoArea;
	
					if (dc.isMerchandising() && !dc.isPosmDocument()) {
						holder.itemInfoColumns = buildItemInfoLayout(infoArea, false);
					} else {
						
						holder.itemStorageAmount = (TextView) convertView.findViewById(R.id.itemStorageAmount);
						
						if (dc.isPricingDocument()) {
							holder.itemInformation = (TextView) convertView.findViewById(R.id.itemInformation);
							holder.itemInformation.setVisibility(dc.showItemPriceColumn() ? View.VISIBLE : View.GONE);
							holder.itemSum = (TextView) convertView.findViewById(R.id.itemSum);
						}
						
						if (dc.isSaleActionDocument()) {
							holder.itemSum = (TextView) convertView.findViewById(R.id.itemSum);
						}	                    	                    
						
						if (dc.showRecommendedAmounts()) {
							holder.itemRecommendedAmount = (TextView) convertView.findViewById(R.id.itemRecommendedAmount);
							holder.itemRecommendedAmount.setVisibility(View.VISIBLE);						
						}
	
						if (dc.isTrimmingUses()) {
							holder.itemReservedAmount = (TextView) convertView.findViewById(R.id.itemReservedAmount);
							holder.itemReservedAmount.setVisibility(View.VISIBLE);
						}
						
						if (dc.isShipmentDocument()) {					
							holder.itemMasterAmount = (TextView) convertView.findViewById(R.id.itemMasterAmount);
							holder.itemMasterAmount.setVisibility(View.VISIBLE);
						}
						
						if (dc.showOOSValues()) {					
							holder.itemOOS = (TextView) convertView.findViewById(R.id.itemOOS);
							holder.itemOOS.setVisibility(View.VISIBLE);
						}
					}
	            }	        

				// POSM documents show only the POSM amount in the info row and hide the other info
				// columns.
				if (dc.isPosmDocument()) {
					LinearLayout infoArea = (LinearLayout) convertView.findViewById(R.id.productInformationRow);
					infoArea.setVisibility(View.VISIBLE);
					holder.itemPOSMAmount = (TextView) convertView.findViewById(R.id.itemPOSMAmount);				
					holder.itemPOSMAmount.setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.itemStorageAmount)).setVisibility(View.GONE);
					((TextView)convertView.findViewById(R.id.itemInformation)).setVisibility(View.GONE);
					((TextView)convertView.findViewById(R.id.itemSum)).setVisibility(View.GONE);
					((TextView)convertView.findViewById(R.id.itemReservedAmount)).setVisibility(View.GONE);
					((TextView)convertView.findViewById(R.id.itemRecommendedAmount)).setVisibility(View.GONE);
					((TextView)convertView.findViewById(R.id.itemMasterAmount)).setVisibility(View.GONE);
					((TextView)convertView.findViewById(R.id.itemOOS)).setVisibility(View.GONE);
				}

		        // Once the row has been laid out, each info cell is set to its editor's width so
		        // values sit under their editors. The listener then removes itself.
		        if (dc.isListHeaderVisible() && dc.isMerchandising() && holder.itemInfoColumns != null) {	
			    	final View cv = convertView;
			    	ViewTreeObserver.OnGlobalLayoutListener listener = 
					    new ViewTreeObserver.OnGlobalLayoutListener() {           
					    	  @Override
					          public void onGlobalLayout() {
					    		  cv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					    		  ViewGroup group = (ViewGroup)cv;
								  DocumentViewHolder holder = (DocumentViewHolder) group.getTag();

								  for (int i = 0; i < holder.editors.length; i++) {
										TextView editor = holder.editors[i];
										TextView value = holder.itemInfoColumns[i];
										ViewGroup.LayoutParams iicp = value.getLayoutParams();
										iicp.width = editor.getWidth();
										value.setLayoutParams(iicp);
						           }							 
					          }				
					    };
				    		    	
				    cv.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		        }

				convertView.setTag(holder);
	
			} else {
				// Reused rows get their editors put back, unless the container holds focus.
				// Removing the editor being typed into would drop its focus.
				LinearLayout editor = (LinearLayout) convertView.findViewById(R.id.editor);
				if (!editor.hasFocus()) {
					editor.removeAllViews();
					for (int i = 0; i < holder.editors.length; i++) {
						editor.addView(holder.editors[i]);
					}
				}
			}

			convertView.setBackgroundResource(getBackgroundResource(position));

			// The unit button is tagged with the position and shows the current unit only when the
			// row uses units.
			final boolean showUnitButton = info.isUnitsUses();

			holder.unitButton.setTag(R.id.TAG_LIST_POSITION, position);
			holder.unitButton.setText(showUnitButton ? info.unit() : "");
			holder.unitButton.setVisibility(showUnitButton ? View.VISIBLE : View.GONE);
			
			if (holder.extendedInputBtn != null) {
				holder.extendedInputBtn.setTag(position);
			}
			
			holder.productName.setTag(info.item);
			holder.productName.setTag(R.id.TAG_LIST_POSITION, position);
			holder.productName.setText(info.item.name());
			holder.productName.setTextColor(color(info));
			
			if (holder.lastDistr != null) {			
				holder.lastDistr.setTag(info.item);
				holder.lastDistr.setTag(R.id.TAG_LIST_POSITION, position);
				
				// A cache miss shows empty text, flags the row as waiting and queues a lookup.
				// updateVisibleView or a later bind fills the text in.
				String value = dc.getLastDistrInfoFromCache(info.item);
				if(value == null){
					holder.lastDistr.setText(null);					
					holder.lastDistr.setTag(R.id.TAG_INFO_LOADED, true);
					startLastDistrTask(info.item, getActiveColumn(info.item));
				} else {
					holder.lastDistr.setTag(R.id.TAG_INFO_LOADED, false);
					holder.lastDistr.setText(value);	
				}
			}
			// Tags the info area, unit button, name and last-distribution views with the item,
			// which their click listeners cast back.
			holder.setTag(info.item);
			setTypeface(holder.productName, info);
			if (holder.productComment != null) 
			{
				if (info.itemComment  != null ) 
				{
					holder.productComment.setText(info.itemComment);
					holder.productComment.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.productComment.setVisibility(View.GONE);
				}
			}
			
			if (dc.isProductInformationVisible()) {
				LinearLayout infoArea = (LinearLayout) convertView.findViewById(R.id.productInformationRow);					
				infoArea.setTag(info.item);
				infoArea.setTag(R.id.TAG_LIST_POSITION, position);
				
				if (!dc.isMerchandising()) {
							 
					if (dc.isStorageAmountVisible()) {
						holder.itemStorageAmount.setVisibility(View.VISIBLE);
						holder.itemStorageAmount.setText(info.amountStr);
					} else {
						holder.itemStorageAmount.setVisibility(View.GONE);
					}
	
					if (dc.isSaleActionDocument()) {
						holder.itemSum.setText(ToString.amount(info.limitAmount));				 
					}
					
					if (dc.isPricingDocument()) {			 
						if (dc.showItemPriceColumn()) {		
							holder.itemInformation.setText(ToString.money(info.price));						
						}
						holder.itemSum.setText(ToString.money(info.sum));
					}		 
					
					if (dc.showRecommendedAmounts()) {
		                holder.itemRecommendedAmount.setText(ToString.amount(info.recommendedAmount));
					}
					
					if (dc.isTrimmingUses()) {
						holder.itemReservedAmount.setText(ToString.amount(info.reservedAmount));
					}	
					
					// In shipment documents the master amount takes the place of the storage
					// amount.
					if (holder.itemMasterAmount != null) 	{
						holder.itemStorageAmount.setVisibility(View.GONE);
						holder.itemMasterAmount.setText(ToString.amount(info.masterAmount));
					}	

					if (dc.showOOSValues()) {
						holder.itemOOS.setVisibility(View.VISIBLE);
						double oosValue = dc.getProductOOSValue(info.item.id());
						holder.itemOOS.setText(ToString.money(oosValue));
					}
				}
			}

			if (dc.isPosmDocument()) {
				holder.itemPOSMAmount.setVisibility(View.VISIBLE);
				holder.itemPOSMAmount.setText(DocumentContentActivity.this.getString(R.string.posm_amount)
						+ ToString.amount(info.posmAmount));
			}		
		
	        // Only the first icon is shown, and the icon is cleared when there is none.
	        if (info.icons == null || info.icons.length == 0) {
	        	holder.icons.setImageDrawable(null);
	        } else {
	        	holder.icons.setImageDrawable(getIcon(info.icons[0]));
	        }
	        
	        for (int i = 0; i < holder.editors.length; i++)	{
	            TextView editor = holder.editors[i];
	            final IField field = info.values[i];
	            final IEditableColumn column = field.column();
	            // These tags are what the focus, touch, watcher and keypad listeners read back
	            // from an editor.
	            editor.setTag(info.item);
	            editor.setTag(R.id.TAG_EDITOR_COLUMN, field.column());
	            editor.setTag(R.id.TAG_CUSTOM_INPUT, column.isCustomInputUses());
	            editor.setTag(R.id.TAG_LIST_POSITION, position);

	            setEditorContent(editor, field); 	
	            
	            // Restores caret and selection on the focused editor unless the product has
	            // actions. Both ends are clamped to the text length. For example, a stored
	            // selection of 5 to 8 on a 3-character text becomes 3 to 3.
	            if (isEditorFocused(position, i)) {
	            	if (!dc.hasActions(info.item)) {
	                    Selection selection = getFocus().selection;
		                EditText edit = (EditText)editor;
		                int length = edit.getText().length();
		                int start  = selection == null ? 0 : selection.first;
		                int end = selection == null ? 0 : selection.second;
		                if (start > length) {
		                   start = length;
		                }
		                if (end > length) {
		                   end = length;
		                }
	            	    edit.requestFocus();                	   
	            	    edit.setSelection(start, end);
	            	}                
	            }
	    
				if (info.history != null) {
					TextView cell = holder.itemInfoColumns[i];
					int columnID = field.column().id();
					// History is shown when the document is read-only, when show-data-after-input
					// is off or when the cache marks it as already shown. Otherwise the cell holds
					// a single space so it keeps its place.
					if (dc.isReadOnly() || !dc.isShowDataAfterInput() ||
							dc.checkCacheShownHistory(columnID, position, editor)) {
						cell.setText(field.column().format(info.history[i]));
					} else {
						cell.setText(" ");
					}
				}
	        }        
	        
	        final View v = convertView;
	        // Highlights the row that searchBarcode queued. When the animation ends, the original
	        // background comes back, the queued position is cleared and the list is rebound so the
	        // row stops animating.
	        if (dc.isAnimatePosition(position)) {  
	        	final Drawable background = v.getBackground();	        	

	        	final DocumentContentDataController data = getDataController();

	            Animation anim = AnimationUtils.loadAnimation(DocumentContentActivity.this.getActivity(), R.anim.highlight_item);
	            anim.setAnimationListener(new AnimationListener() {					
					@Override
					public void onAnimationStart(Animation animation) {					
	                    v.setBackgroundColor(DocumentContentActivity.this.getResources().getColor(R.color.holo_orange_light));
	                }								
					@Override
					public void onAnimationRepeat(Animation animation) {}				
					@Override
					public void onAnimationEnd(Animation animation) {
						v.setBackgroundDrawable(background);
						data.clearAnimatePosition();
						getListAdapter().notifyDataSetChanged();	
					}
	           }); 
	            
	           v.startAnimation(anim);                  
	        }  else {
	        	v.clearAnimation();
	        }
	        	        
			return convertView;
		}		
		
		/**
		 * @param holder
		 * @param info
		 * @return true if layout has to be recreated
		 */
	    private boolean isEditorsLayoutRebuildRequired(DocumentViewHolder holder, ProductItemInfo info){
	    	
			// Returns true as soon as one editor cannot be made compatible with an Amount field,
			// has the wrong type for its field, or has focus. A single editor that fails any check
			// causes a rebuild.
			for (int i = 0; i < holder.editors.length; i++) {
				TextView editor = holder.editors[i];
				IField field = info.values[i];	    		
				boolean result = field.column().type() == Type.Amount 
										&& !makeCompatibleAmountEditor(editor, field); 
								 
				result = result || !isEditorMatchType(editor, field);	    			   
		        
				if (result  || editor.hasFocus()) { 		        	
					return true;
				}
	        }
			return false;
	    }
		
		@Override
		public int getBackgroundResource(int position)
		{
		    // Even positions use the theme's stripe selector and odd positions the default
		    // selector. For example, row 4 is striped and row 5 is not.
		    return position % 2 == 0 ? ThemeResources.getResId(R.attr.listSelectorStripe)
		                             : R.drawable.list_selector_background_defaut;
		}
	}	

	/**
	 * Holds the views of one row and is kept as the row view's tag. Fields for features that are
	 * off stay null, and setTag skips those.
	 */
	private static final class DocumentViewHolder {
		public void setTag(ProductTreeItem item) {
			if (infoArea != null) 	infoArea.setTag(item);
        	if (unitButton != null) unitButton.setTag(item);
        	if (productName != null)  productName.setTag(item);
        	if (lastDistr != null)       lastDistr.setTag(item);
		}
		TextView lastDistr;
		TextView itemSum;
		TextView productName;
		TextView[] editors;
		TextView itemInformation;
		TextView itemStorageAmount;
		TextView[] itemInfoColumns;
		TextView itemRecommendedAmount;
		TextView itemMasterAmount;
		TextView itemReservedAmount;
		TextView itemPOSMAmount;
		TextView itemOOS;
		
		TextView productComment;
		
		View infoArea;		
		Button unitButton;
		ImageView icons;
		Button extendedInputBtn;
	}
}
