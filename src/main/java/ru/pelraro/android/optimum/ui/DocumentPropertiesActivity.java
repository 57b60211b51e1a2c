/*
 * Shows a document's header properties as a list and lets the user edit them. Each row is a
 * PropertiesItem supplied by DocumentPropertiesDataController through PropertyListAdapter. A click
 * stores the row as the controller's selection and then does one of four things: opens an editor
 * dialog chosen by the row's id, opens the client or comment screens, or starts the barcode
 * scanner. Results go back through controller contexts, and the page is revalidated afterwards. In
 * script mode, next and previous buttons navigate between pages; their handlers are one-shot and
 * are reattached in onResume and onCreateDialog. Autosave runs between onResume and onPause unless
 * the document is read-only.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.ui.common.IAttributeEditorContext;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.TextEditorActivity;
import ru.pelraro.android.optimum.ui.data.DocumentPropertiesDataController;
import ru.pelraro.android.optimum.ui.data.DocumentStaticItems;
import ru.pelraro.android.optimum.ui.listitems.AttributeItem;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.PropertyListAdapter;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.Toaster;

public class DocumentPropertiesActivity extends DocumentEditActivity
	implements DocumentStaticItems
{
	/**
	 * Dialog ids passed to makeDialog or showDialog and dispatched in onCreateDialog; only the
	 * price-list one is public.
	 */
	private static final int DIALOG_ITEM_CLICK = 20;
	private static final int DIALOG_FIELD_VALUE_NOT_ASSIGNED = 21;
	private static final int DIALOG_NEW_SALES_ACTIONS_AVAILABLE = 22;
	public static final int DIALOG_PRICELIST_NOT_ALL_ITEMS = 23;
		
	private PropertyListAdapter adapter;
    
	/**
	 * Character limit handed to the string editor; only the amount field uses it.
	 */
	private static final int MAX_CHARS = 10; 
	
    /**
     * One-shot listener attached to the selected item in createItemDialog. On the first change it
     * detaches itself and revalidates the page, so the validation status reflects the new value.
     * createItemDialog attaches it again for every item dialog it builds.
     */
    private PropertiesItem.IChangeListener _listenerPropertieChanged = new PropertiesItem.IChangeListener() {
		
		@Override
		public void OnChanged(PropertiesItem item) {
			item.setOnChangeListener(null);
			getDataController().validateDocumentPropertiesPage();
		}
	};
    
	/**
	 * Handler for the script "next" button. It removes itself first, so further taps do nothing
	 * until initNavigationListeners puts it back. Plain documents go back; merchandising-photo or
	 * complex documents move forward through onNavigationLeft.
	 */
	private View.OnClickListener _listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setOnClickListener(null);
			DocumentPropertiesDataController dc = getDataController();
			if(!dc.isMerchendisingPhoto() && !dc.isComplexDocument())
				onBackPressed();
			else
				onNavigationLeft();
		}
	};
	
	/**
	 * Script "previous" button handler; like the next handler, it stays detached until
	 * initNavigationListeners reattaches it.
	 */
	private View.OnClickListener _listenerPrev = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setOnClickListener(null);
			getDataController().moveToPrevious();
		}
	};
	
	/**
	 * Narrows the base activity's controller to the properties controller; the cast assumes the
	 * base always holds that type here.
	 */
	@Override
	public DocumentPropertiesDataController getDataController() {
		
		return (DocumentPropertiesDataController)super.getDataController();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_properties);
		
		DocumentPropertiesDataController dc = getDataController();
		// Outside a script, the caption's last argument is 1 only for complex documents. Inside a
		// script it is 0, and the previous button is shown instead.
		if (!dc.inScript())
		{
			createActivityCaption(getString(R.string.docs_info_activity_header, dc.documentTypeName()), 0, dc.isComplexDocument() ? 1 : 0);
		}
		else
		{
			createActivityCaption(getString(R.string.docs_info_activity_header, dc.documentTypeName()), 0, 0);
			ImageButton prev = (ImageButton)findViewById(R.id.buttonPrev);
			if (null != prev)
			{
				prev.setVisibility(View.VISIBLE);
				prev.setOnClickListener(_listenerPrev);
			}
		}
		
		// The presentation link is made visible only when the controller reports a presentation
		// path.
		String path = dc.getPresentationPath();
		if (path != null)
		{
			View view = findViewById(R.id.presentation);
			view.setVisibility(View.VISIBLE);			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dc.gotoPresentationMaterials();
				}
			});
		}
		
		adapter = new PropertyListAdapter(this, dc);
		// The barcode button on a row behaves like a row click for editable items: select, open
		// the editor dialog, then revalidate.
		adapter.setListenerForBarcode(new PropertyListAdapter.OnBarcodeClickListener(){

			@Override
			public void onClick(PropertiesItem pi) {

				if (pi.isEditable())
				{			
					getDataController().selectItem(pi);
					makeDialog(DIALOG_ITEM_CLICK);				
					getDataController().validateDocumentPropertiesPage();//refresh validation status
				}
			}
		});
		setListAdapter(adapter);
		
		// If the page is already valid on entry, a merchandising document skips forward once.
		// Setting the auto-navigated flag before navigating keeps a later return to this page from
		// jumping forward again.
		if (dc.validateDocumentPropertiesPage())
		{
			if(!dc.isAutoNavigated() && dc.isMerchandising())
				{
					dc.setAutoNavigated(true);
					onNavigationLeft();
				}
		}
		
		if (dc.inScript())
		{
			ImageButton button = (ImageButton)findViewById(R.id.buttonNext);
			if (null != button)
			{
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(_listener);
			}
		}
		// Validation runs again at the end so the status reflects the list now bound to the
		// adapter.
		dc.validateDocumentPropertiesPage();//refresh validation status
	}
	
	/**
	 * Does nothing; this page does not refresh through this callback.
	 */
	@Override
	public void notifyDataChanged() {
	}
	
	/**
	 * Moves forward: to attachments for merchandising-photo documents, or to content for complex
	 * documents once the page validates. An invalid page shows the missing-field dialog instead.
	 * Returns false when no step was taken, e.g. a plain document, or a complex one with
	 * unassigned required fields.
	 */
	@Override
	protected boolean onNavigationLeft() {
		
		boolean ret = true;
		
		DocumentPropertiesDataController dc = getDataController();
		if(dc.isMerchendisingPhoto())
		{
			dc.gotoDocumentAttachments();
		}
		else if (dc.isComplexDocument() && validateDocumentPropertiesPage())
		{
			dc.gotoDocumentContent();
		}
		else
		{
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Call method getListAdapter().getItem(pos) to get selected listItem<br/>
	 * Call DocumentPropertiesDataController.selectItem() to store selected item
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos,
			long id) {
		
		// Rows come from the PropertyListAdapter, so each one is a PropertiesItem; clicks on
		// non-editable rows are ignored.
		PropertiesItem pi = (PropertiesItem) getListAdapter().getItem(pos);
		
		if (pi.isEditable())
		{
			if (pi instanceof SimpleItem)
			{
				SimpleItem si = (SimpleItem)pi;
				
				// Call other activities if required
				switch (si.id())
				{
				case PARTNER_ID:
					{
						DocumentPropertiesDataController dc = getDataController();
						dc.showClient();
					}
					return;
					
				case COMMENT_ID:
					editComment();
					return;
				}
			}
		
			// The selection must be stored before the scanner or dialog starts, because
			// onActivityResult and createItemDialog read it back from the controller.
			getDataController().selectItem(pi);
			if (pi instanceof AttributeItem) {
				
				AttributeItem ai = (AttributeItem) pi;
				
				// Barcode attributes open the scanner in single-decode mode; its result comes back
				// to onActivityResult under this same request code.
				if (ai.isBarcode()) {
					Intent intent = new Intent(this, CaptureActivity.class);
					intent.putExtra("key_single_decode", true);
					startActivityForResult(intent, R.id.IDM_SCAN_BARCODES);
					return;

				}
			}
			// Any other editable row gets the dialog that createItemDialog picks from the stored
			// selection.
			makeDialog(DIALOG_ITEM_CLICK);
			getDataController().validateDocumentPropertiesPage();//refresh validation status
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only the first scanned code is used. It is written to the attribute selected before the
		// scanner started, and editing is then closed through the editor context. A cancelled scan
		// or missing data changes nothing.
		if (requestCode == R.id.IDM_SCAN_BARCODES) {
			if(resultCode == RESULT_OK && data != null) {
				ArrayList<String> codes = data.getStringArrayListExtra("key_capture_codes");
				DocumentPropertiesDataController dc = (DocumentPropertiesDataController)getDataController();
				
				Item selectedItem = dc.getSelectedItem();
				if (selectedItem instanceof AttributeItem) {
					AttributeItem item = (AttributeItem) selectedItem;
					IAttributeEditorContext aec = dc.createAttributeEditorContext();
					aec.onSetValue(item.attrKey(), new AttributeValue(codes.get(0)));
					aec.onEndEdit();
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Reattaches the one-shot script navigation handlers every time a dialog is created.
		initNavigationListeners();
		
		final DocumentPropertiesDataController dc = (DocumentPropertiesDataController)getDataController();
		
        switch (id)
        {
        case DIALOG_ITEM_CLICK:
        	return createItemDialog();
        	
        case DIALOG_FIELD_VALUE_NOT_ASSIGNED:
        {
        	String errorMsg = dc.getValidationErrorMsg();
        	// Falls back to a generic text when the controller supplies no message.
        	if (null == errorMsg)
        		errorMsg = "Error!";
        	
        	return Dialogs.createOkMsgBox(this, errorMsg);
        }
        	
        case DIALOG_NEW_SALES_ACTIONS_AVAILABLE:
	        {
	        	// The single OK button runs this callback, which opens the new sale actions.
	        	ISimpleCallback yes = new ISimpleCallback()
	        	{
					@Override
					public void callback() {
						getDataController().showNewSaleActions();						
					}
	        	};
	        	
	        	String msg = getString(R.string.MSG_NEW_SALE_ACTIONS_AVAILABLE);
	        	return Dialogs.createOkMsgBox(this, msg, yes);	        	
	        }
	        
        case DIALOG_PRICELIST_NOT_ALL_ITEMS:
        {
        	String question = getString(R.string.MSG_PRICE_NOT_AVAILABLE);
        	String yesMsg = getString(R.string.btn_yes);
        	String noMsg = getString(R.string.btn_no);
        	// "Yes" applies the price list remembered in _priceListIndex; "no" clears that pending
        	// choice back to -1.
        	ISimpleCallback func1 = new ISimpleCallback(){

				@Override
				public void callback() {
					getDataController().getPriceListChooser().choose(_priceListIndex);
				}
        	};
        	ISimpleCallback func2 = new ISimpleCallback(){
				@Override
				public void callback() {
					_priceListIndex = -1;
				}
        	};
        	return Dialogs.createCommonTwoButtonsMsgBox(this, question, yesMsg, noMsg, func1, func2);
        }
        }
        return super.onCreateDialog(id);
	}
	
	private Dialog createItemDialog()
	{
		// Stays null when nothing is selected or the selected simple item's id has no case below.
		Dialog dialog = null;
		
		DocumentPropertiesDataController dc = getDataController();
		PropertiesItem pi = (PropertiesItem)dc.getSelectedItem();	
		
		if (null != pi)
		{
			// Attaching the change listener here makes any edit made through the dialog trigger
			// revalidation.
			pi.setOnChangeListener(_listenerPropertieChanged);
			if (pi instanceof SimpleItem)
			{
				final SimpleItem si = (SimpleItem)pi;
				
				switch (si.id())
				{
				case STOCK_ID:
					dialog = Dialogs.cancelableSingleChoiceDialog(this, dc.createStockChooserContext());
					break;
					
				case PRICE_LIST_ID:
				{
					// A chosen price list is checked before it is applied. If every document item
					// exists in it, it is applied at once and the pending index is cleared.
					// Otherwise the index is kept and the confirmation dialog decides. Example:
					// picking index 2 when some items are missing from that list sets
					// _priceListIndex to 2 and shows DIALOG_PRICELIST_NOT_ALL_ITEMS.
					IChooserContext<PriceListInfo> chooser = dc.getPriceListChooser();
					final ArrayList<PriceListInfo> items = chooser.items();
					dialog = Dialogs.cancelableSingleChoiceDialog(this, chooser.caption(),
							items, chooser.selection(), new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int index) {
							PriceListInfo priceList = items.get(index);
							if(dc.isAllItemsInPriceList(priceList))
							{
								_priceListIndex = -1;
								chooser.choose(index);
								dialog.dismiss();
							}
							else
							{
								_priceListIndex = index;
								showDialog(DIALOG_PRICELIST_NOT_ALL_ITEMS);
								dialog.dismiss();
							}
							
						}
					});
					break;	
				}
					
				case JUR_PERSON_ID:
					// The jur person and own firm choosers receive the row's current value.
					dialog = Dialogs.cancelableSingleChoiceDialog(this, dc.createJurPersonChooserContext(si.getValue()));
					break;
					
				case DATE_ID:
					dialog = Dialogs.datetimeDialog(this, dc.createShippingDateChooserContext());
					break;
					
				case END_DATE_ID:
					dialog = Dialogs.datetimeDialog(this, dc.createShippingDateEndChooserContext());
					break;
					
				case AMOUNT_ID:
					// The amount editor is the only one limited to MAX_CHARS characters.
					dialog = Dialogs.createStringEditor(this, dc.createSummEditContext(), MAX_CHARS);
					break;
					
				case BILL_NUMBER_ID:
					dialog = Dialogs.createStringEditor(this, dc.createBillNumberEditContext());
					break;
					
				case OWN_FIRM_ID:
					dialog = Dialogs.cancelableSingleChoiceDialog(this, dc.createOwnFirmChooserContext(si.getValue()));
					break;
					
				case PAYMENT_TYPE_ID:
					dialog = Dialogs.cancelableSingleChoiceDialog(this, dc.getPaymentTypeChooser());
					break;
					
				case RECOM_COEFF_ID:
					dialog = Dialogs.createStringEditor(this, dc.createRecomCoeffEditContext());
					break;	
					
				case NEXT_VISIT_DATE_ID:
					dialog = Dialogs.datetimeDialog(this, dc.createNextVisitDateChooserContext());
					break;															

				case SALE_ACTION_TYPE_ID:
					dialog = Dialogs.cancelableSingleChoiceDialog(this, dc.getSaleActionTypeChooser());
					break;
					
				case DOCUMENT_ID:
					dialog = Dialogs.cancelableSingleChoiceDialog(this, dc.createDocumentChooserContext());
					break;				
							
				case CONTRACT_DATE_START_ID:
					dialog = Dialogs.datetimeDialog(this, dc.createContractDateStartChooserContext());
					break;
				case CONTRACT_DATE_END_ID:
					dialog = Dialogs.datetimeDialog(this, dc.createContractDateEndChooserContext());
					break;				
				
				default:
					break;
				}
			}
			else if (pi instanceof AttributeItem)
				dialog = Dialogs.editAttribute(this, dc.createAttributeEditorContext());
		}
		
		
		return dialog;
	}
	
	/**
	 * Called when user clicks on the comment field.
	 */
	private void editComment()
	{
		// Edits the comment in a separate text activity. A null result leaves the comment
		// unchanged, and the receiver ignores the request key 0 passed below.
		final DocumentPropertiesDataController dc = getDataController();
		
		TextEditorActivity.ITextEditingListener receiver = new TextEditorActivity.ITextEditingListener()
		{
			@Override
			public void onTextEditingResult(int key, String text)
			{
				if (null != text)
					dc.setComment(text);
			}
		};
		
		TextEditorActivity.edit(
				this,
				0,
				this.getString(R.string.docs_comment_activity_header, dc.documentTypeName()),
				dc.getComment(),
				this.getString(R.string.hint_enter_document_comment), receiver);
	}
	
	@Override
	public PropertyListAdapter getListAdapter() {
		
		return (PropertyListAdapter) super.getListAdapter();
	}
	
	/**
	 * Index of a price list awaiting confirmation, or -1 when none is pending. It is written into
	 * the saved instance state and read back on restore.
	 */
	private int _priceListIndex = - 1;
		
	/**
	 * Validates Document properties page and shows DIALOG_FIELD_VALUE_NOT_ASSIGNED if some of required fields
	 * is not assigned. Returns validation status.
	 */
	private boolean validateDocumentPropertiesPage()
	{
		boolean valid;
		// Unlike the controller's check, this wrapper also shows the missing-field dialog when
		// validation fails.
		if (!getDataController().validateDocumentPropertiesPage())
		{
			makeDialog(DIALOG_FIELD_VALUE_NOT_ASSIGNED);
			valid = false;
		}
		else 
		{
			valid = true;
		}
		
		return valid;
	}
    
    /**
     * Subscribes on navigation events
     */
    private void initNavigationListeners()
    {
    	DocumentPropertiesDataController dc = getDataController();
    	// Next and previous buttons are wired only in script mode.
    	if (dc.inScript())
    	{
	    	ImageButton button = (ImageButton)findViewById(R.id.buttonNext);
			if (null != button)
				button.setOnClickListener(_listener);
			ImageButton prev = (ImageButton)findViewById(R.id.buttonPrev);
			if (null != prev)
				prev.setOnClickListener(_listenerPrev);
    	}
    }
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		initNavigationListeners();
		
		DocumentPropertiesDataController dc = getDataController();
		
		//Add warning if new Actions exist
		if(dc.isNewSaleActionsAvailable())
			makeDialog(DIALOG_NEW_SALES_ACTIONS_AVAILABLE);		
		
		if(dc.isPriceListChanged()){
			Toaster.showLongToast(this, R.string.msg_pricelist_changed);
			}
		
		// Autosave starts only for editable documents; onPause stops it under the same read-only
		// test, so starts and stops stay paired.
		if (!isReadOnly())
			dc.startAutoSaveTask();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		if (!isReadOnly())
			getDataController().stopAutoSaveTask();
	}
	
	/////////////////////////////////////////////////////
	// Menu management
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Read-only documents get no document menu inflated here.
		if (!isReadOnly()) {
			
	        MenuInflater mi = this.getMenuInflater();
	        mi.inflate(R.menu.document_properties_activity_menu, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		DocumentPropertiesDataController dc = getDataController();
		
		// The editable-document items are looked up without null checks, so the inflated menu must
		// contain these ids.
		if (!isReadOnly()) {

			MenuItem miSessionNewDocument = menu.findItem(R.id.idm_session_new_document);
			miSessionNewDocument.setVisible(dc.canCreateMultiDoc());
			
			MenuItem miSessionDeleteDocument = menu.findItem(R.id.idm_session_delete_document);
			miSessionDeleteDocument.setVisible(dc.canDeleteDoc()); 
			
			//check whether new Action can be created
			MenuItem newSaleAction = menu.findItem(R.id.idm_session_new_action);
			newSaleAction.setVisible(dc.canCreateSaleAction());
		}
		
		MenuItem miOpenSearch = menu.findItem(R.id.idm_open_search);
		miOpenSearch.setVisible(false);
		MenuItem miCancelSearch = menu.findItem(R.id.idm_cancel_search);
		miCancelSearch.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Menu selections processing
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		DocumentPropertiesDataController dc = getDataController();
		
        switch (item.getItemId()) {
        
	    	// New and delete document call the controller and report the item as handled.
	    	case R.id.idm_session_new_document: // New document selected
	    		dc.addNewDocument();
	    		break;
	    		
	    	case R.id.idm_session_delete_document: // Delete current document
	    		dc.deleteDocument();
	    		break;
	    		
	    	case R.id.idm_session_new_action: // Create new sale action 
	    		dc.addNewSaleAction();
	    		
	    	default:
	    		result = super.onOptionsItemSelected(item);
        }
        
        return result;
	}
	
	/////////////////////////////////////////////////////
	
	private static final String KEY_PRICELIST = "key_price_list";
	
	/**
	 * Saves the pending price-list index so that, after recreation, the confirmation dialog's
	 * "yes" still applies the same list.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//PriceList switch selection
		outState.putInt(KEY_PRICELIST, this._priceListIndex);
		
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		this._priceListIndex = state.getInt(KEY_PRICELIST);
		
		super.onRestoreInstanceState(state);
	}
	@Override
	public void setSelection(int position) {
		// Scrolls the property list to the given row.
		getListView().setSelection(position);
	}
	
	/**
	 * Does nothing on this page.
	 */
	@Override
	public void setFilterValue(ProductFilters.Type type, Object object) {
	}
}
