/*
 * Drives the editable row list of a document screen as an abstract fragment. A subclass supplies
 * the list view, the adapter and scrolling, while the shared DocumentContentData in _data holds
 * the rows and the chosen row and column, and applies each edited value. Loading ends in
 * onLoadFinished, which resets the chosen editor, builds the keyboard and adapter, refreshes the
 * HTML info string and the menu, then warns about limited amounts. Keyboard input goes through
 * setValue into _data, may schedule a delayed validation for items documents, and then redraws
 * rows and the info string. Menus open dialogs and activities whose results return through
 * onActivityResult, keyed by request code. Barcode hits wait in _pendingSelection until onResume
 * turns them into values for the row.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.DocumentItemPropertiesListActivity;
import ru.pelraro.android.optimum.core.DocumentViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.DelayedValidation;
import ru.pelraro.android.optimum.core.data.DocumentContentData;
import ru.pelraro.android.optimum.core.dialogs.SingleChoiceDialogFragment;
import ru.pelraro.android.optimum.core.keyboard.IKeyboard;
import ru.pelraro.android.optimum.core.listitems.SearchableListAdapter;
import ru.pelraro.android.optimum.core.logic.PresentationController;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.document.IColumn;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * The methods here read _data, _adapter and _validation without creating them, so they must be
 * assigned before those methods run. Subclasses complete the screen through getItem, setSelection,
 * initViewAdapter and scrollUpViewToRow.
 */
public abstract class DocumentContentFragment extends DocumentEditorFragment
	implements DocumentContentData.DataChangeListener, DelayedValidation.LimitationExecutor, SaleActionsManager.Listener
{
	/**
	 * Shared document model. onActivityResult, setValue and the context menu handlers dereference
	 * it without a null check, while clearChoosedEditor, onPrepareOptionsMenu and
	 * onPropertiesChanged check it first.
	 */
	protected DocumentContentData _data;
	/**
	 * Used only for items documents: setValue and setValues schedule it for the edited row with a
	 * 1000 ms delay.
	 */
	protected DelayedValidation _validation;
	/**
	 * Optional header view. updateInfoString does nothing while it is null and hides it when the
	 * formatted text is blank.
	 */
	protected TextView     _infoString;
	/**
	 * Source of row positions for shiftToNextRow and for the barcode search in
	 * selectItemWithBarcode.
	 */
	protected SearchableListAdapter _adapter;
	/**
	 * Created by the first AsyncCopyPrevious and reused by later ones, so its title and flags are
	 * set only once.
	 */
	private ProgressDialog _waitDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Paired with the unsubscribe in onDestroyView, so the manager holds this fragment as a
		// listener only while its view exists.
		subscribeActionChanges();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		unsubscribeActionChanges();
		super.onDestroyView();
	}

	/**
	 * Returns null when no session manager is registered. The session returned by the manager is
	 * used without a null check.
	 */
	public @Nullable SaleActionsManager getSaleActionsManager()
	{
		SessionManager manager = Services.getSessionManager();
		return manager != null ? manager.getSession().getSaleActionsManager() : null;
	}

	private void subscribeActionChanges()
	{
		SaleActionsManager actionsManager = getSaleActionsManager();
		if (actionsManager != null)
		{
			actionsManager.addListener(this);
		}
	}

	private void unsubscribeActionChanges()
	{
		SaleActionsManager actionsManager = getSaleActionsManager();
		if (actionsManager != null)
		{
			actionsManager.removeListener(this);
		}
	}

	/**
	 * The keyboard is built only for editable documents. invalidateOptionsMenu makes
	 * onPrepareOptionsMenu run again now that data is loaded. The last call reopens the editor for
	 * the chosen row and column; when coming from onLoadFinished the choice was just cleared, so
	 * it returns at its null check.
	 */
	protected void initFragment()
	{
		if (!_data.isReadOnly())
			initKeyboard();
		initViewAdapter();
		updateInfoString();

		getActivity().invalidateOptionsMenu();

		updateScreenKeyboard();
	}

	@Override
	protected void onLoadFinished()
	{
		// Clearing first means the rebuilt adapter and keyboard start with no chosen row or
		// column.
		clearChoosedEditor();
		initFragment();
		checkAmountLimit();
	}

	private void checkAmountLimit()
	{
		// The two checks are independent, so both toasts can appear one after the other.
		if (_data.isAmountLimitForInputtedItems())
			Toaster.showLongToast(getActivity(), R.string.msg_amount_was_limited);

		if (_data.isPointsExistsForInputtedValues())
			Toaster.showLongToast(getActivity(), R.string.msg_points_not_exists);
	}

	private void initKeyboard()
	{
		super.initKeyboard(new IKeyboard.OnValueChangeListener()
		{
			@Override
			public void onValueChange(Bundle value)
			{
				// Keyboard values are applied only while the keyboard is in use. Enter moves
				// editing to the next row through shiftToNextRow.
				if (isUsingKeyboard())
					setValue(value);
			}
		},
		new IKeyboard.OnEnterClickListener()
		{
			@Override
			public void onEnterClick() {shiftToNextRow();}
		});
	}

	@Override
	public void onSaleActionsChanged(final boolean available)
	{
		// Skipped when the fragment is detached. The toast is posted through runOnUiThread so it
		// runs on the main thread whichever thread the manager notifies from.
		final Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toaster.showShortToast(activity,
										   available
										   ? R.string.MSG_SALE_ACTIONS_AVAILABLE
										   : R.string.MSG_SALE_ACTIONS_UNAVAILABLE);
				}
			});
	}

	protected void updateInfoString()
	{
		if (_infoString == null)
			return;

		String str = getDocumentInfoString();
		// A string of only whitespace counts as empty and hides the view. Otherwise the text is
		// parsed as HTML before display.
		if (str != null && str.trim().length() > 0)
		{
			Spanned spn = Html.fromHtml(str);
			_infoString.setText(spn);
			_infoString.setVisibility(View.VISIBLE);

		} else
			_infoString.setVisibility(View.GONE);
	}

	/**
	 * Only items and merchandising documents have a template attribute; every other type, and a
	 * missing document, yields null, so the header stays hidden. The formatter fills the template
	 * from getDocumentInfoStorage.
	 */
	private String getDocumentInfoString()
	{
		final Document document = getDocument();
		if (document == null)
			return null;

		String infoString = null;

		// template attributes of the info string for items and merchandising documents
		if (document.isItemsDocument())
			infoString = document.type().getAttributeString(Attributes.ID.OFID_INFO_FORMAT_DOC);
		else if (document.isMerchandising())
			infoString = document.type().getAttributeString(Attributes.ID.OFID_INFO_FORMAT_MERCH);

		if (infoString != null && infoString != "")
		{
			InfoStringFormatter formatter = new InfoStringFormatter(infoString);
			return formatter.makeInfoString(getContext(), getDocumentInfoStorage());
		}

		return null;
	}

	protected @Override IStorage getDocumentInfoStorage()
	{
		// Both arguments are null here; the storage comes entirely from _data.
		return _data.getDocumentInfoStorage(null, null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// No menu is inflated until a document is present, so onPrepareOptionsMenu's findItem
		// calls return null for these items then.
		if (getDocument() == null)
			return;

		inflater.inflate(R.menu.menu_document_content, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		FragmentActivity activity = getActivity();
		// Visibility rules apply only once data is initialized and the fragment is attached;
		// before that the items keep their inflated defaults.
		if (_data != null && _data.isInitialized() && activity != null)
		{
			SettingsManager manager = new SettingsManager(activity);

			MenuItem item = menu.findItem(R.id.idm_discount);
			if (item != null)
				item.setVisible(_data.isShowingDiscountMenuItem());

			item = menu.findItem(R.id.idm_assign_recommended_amounts);
			if (item != null)
				item.setVisible(_data.showAssignRecommendedMenuItem());

			item = menu.findItem(R.id.action_barcode);
			boolean showBarcode = manager.isBarcodeButtonVisible();
			// The barcode button needs both the user setting and a document type that is not a
			// recognition type.
			showBarcode = showBarcode && !(getDocument().type().isRecognition());
			if (item != null)
				item.setVisible(showBarcode);

			item = menu.findItem(R.id.idm_clean_doc);

			// Clearing the document is offered only for editable documents.
			menu.findItem(R.id.idm_clean_doc).setVisible(!_data.isReadOnly());

			MenuItem catalog = menu.findItem(R.id.action_switch_catalog);
			if (catalog != null)
				catalog.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// Copying from a previous document needs an editable ItemsDocument or Merchandising;
			// every other document class hides it.
			boolean copyPrevVisible = !_data.isReadOnly();
			if (copyPrevVisible)
			{
				Document document = getDocument();
				copyPrevVisible = document instanceof ItemsDocument || document instanceof Merchandising;
			}
			MenuItem copyPrev = menu.findItem(R.id.action_copy_prev);
			if (copyPrev != null)
				copyPrev.setVisible(copyPrevVisible);
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.idm_discount)
		{
			createDiscountDialog();
			return true;
		}

		if (id == R.id.action_barcode)
		{
			// Scanning waits for loaded positions, because scan results are matched against
			// adapter positions.
			if (_data != null && _data.isInitialized())
				ScannerCameraFragment.startScan(this, new Bundle(), true);
			else
				Toaster.showLongToast(getActivity(), R.string.msg_positions_not_loaded);
			return true;
		}

		if (id == R.id.idm_clean_doc)
		{
			// Confirmation dialog. Continue clears the document, drops the chosen editor and
			// redraws the rows and the info string; Cancel only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.MSG_ATTENTION)
				.setMessage(R.string.dialog_doc_clean_message)
				.setPositiveButton(R.string.btn_continue,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface builder, int which)
						{
							builder.dismiss();
							_data.clearDocument();
							clearChoosedEditor();
							updateViewsInList();
							updateInfoString();
						}
					})
				.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface builder, int which)
						{
							builder.dismiss();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}
		
		if (id == R.id.idm_assign_recommended_amounts)
		{
			// Visible rows are redrawn so the assigned amounts appear without reloading.
			_data.assignRecommendedAmounts();
			updateVisibleViews();
			Toaster.showLongToast(getActivity(), R.string.msg_recom_ammount_assigned);
			return true;
		}

		if (id == R.id.action_copy_prev)
		{
			AsyncCopyPrevious async = new AsyncCopyPrevious(getContext());
			// The thread pool executor runs this task in parallel instead of queueing it behind
			// other AsyncTasks on the default serial executor.
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the wait dialog in onPreExecute, runs the copy on a worker thread, then dismisses the
	 * dialog on the main thread, toasts either done or no data, and redraws rows only when
	 * something was copied.
	 */
	private class AsyncCopyPrevious extends AsyncTask<Void, Void, Boolean>
	{
		private Context context;

		public AsyncCopyPrevious(Context context)
		{
			this.context = context;
			if (_waitDialog == null)
			{
				_waitDialog = new ProgressDialog(context);
				_waitDialog.setCancelable(false);
				_waitDialog.setCanceledOnTouchOutside(false);
				_waitDialog.setTitle(R.string.copy_prev_doc_content_progress);
				_waitDialog.setIndeterminate(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Runs on a worker thread, so _data is called off the main thread here.
			return _data.copyDocumentContentFromPrevious();
		}

		@Override
		protected void onPostExecute(Boolean copied)
		{
			// Checked because dismissing a dialog that is not showing is avoided; the dialog is
			// reused across runs.
			if (_waitDialog.isShowing())
				_waitDialog.dismiss();

			int message = -1;

			if (copied)
			{
				message = R.string.copy_prev_doc_content_done;
				updateVisibleViews();
			}
			else
				message = R.string.copy_prev_doc_content_no_data;

			if (message != -1)
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

			super.onPostExecute(copied);
		}

		@Override
		protected void onPreExecute()
		{
			_waitDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * The keyboard is hidden even when _data is null, so this is usable before loading finishes.
	 */
	protected void clearChoosedEditor()
	{
		if (_data != null)
		{
			_data.setChoosenEditor(null, null);
		}
		setKeyboardVisibility(false);
	}

	/**
	 * Maps an adapter position to its row info; the context menu and processPending both read rows
	 * through it.
	 */
	abstract protected ProductContentInfo getItem(int position);

	private void createDiscountDialog()
	{
		// The dialog receives the allowed range from _data. Its result comes back to
		// onActivityResult under DIALOG_TOTAL_DISCOUNT through the target fragment.
		DocumentContentData.DiscountRange range = _data.getDiscountRange();
		DiscountEditorDialogFragment dialog = DiscountEditorDialogFragment.
									getInstance(R.string.dlg_discount_percent_title, range);
		dialog.setTargetFragment(this, DIALOG_TOTAL_DISCOUNT);
		dialog.show(getFragmentManager(), DiscountEditorDialogFragment.class.getName());
	}

	/**
	 * Request codes dispatched by the switch in onActivityResult.
	 * ScannerCameraFragment.REQUEST_CAMERA_SCAN_BARCODES shares that switch, so its value must
	 * differ from all of these.
	 */
	private static final int VIEW_ITEM = 100;
	private static final int EDIT_ITEM = 103;
	private static final int DIALOG_TOTAL_DISCOUNT = 102;
	private static final int DIALOG_CHANGE_UNITS = 104;
	private static final int DIALOG_CHANGE_PRICELIST = 105;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast assumes the menu was registered on an AdapterView, whose menu info carries the
		// clicked position.
		AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo)menuInfo);
		ProductContentInfo item = getItem(info.position);

		// set clicked item
		_data.setContextMenuItem(item.getItem());

		// The clicked row is kept in _data because onContextItemSelected and onActivityResult read
		// it back after the menu closes.
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_document_content, menu);

		menu.findItem(R.id.action_view_document_item_info)
			.setVisible(Products.getProduct(item.getId()) != null);

		boolean exists = _data.isDocItemExistAndNotEmpty(item.getItem());
		// Discount editing is offered only for editable items documents that use discounts, and
		// only when the row has a non-empty document item.
		menu.findItem(R.id.action_edit_document_item_discount)
			.setVisible(!_data.isReadOnly() && _data.isItemsDocument() && exists && _data.isUsingDiscount());

		menu.findItem(R.id.action_change_units)
			.setVisible(item.isUnitsUses());

		menu.findItem(R.id.action_edit_document_item_pricelist)
			.setVisible(_data.isPriceListForItemUses());

		menu.findItem(R.id.action_view_item_presentation)
			.setVisible(_data.isItemHasPresentation(item.getItem()));

		menu.findItem(R.id.action_view_item_vertical).setVisible(isUsingVerticalMode());

		menu.findItem(R.id.action_create_event).setVisible(_data.canCreateEvent());
	}

	/**
	 * Each action works on the row stored by onCreateContextMenu. An unknown id returns false so
	 * other handlers can take the item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		ProductTreeItem i = _data.getContextMenuItem();

		int id = item.getItemId();

		if (id == R.id.action_edit_document_item_discount)
		{
			editItem(i);
			return true;
		}

		if (id == R.id.action_change_units)
		{
			editUnit(i);
			return true;
		}

		if (id == R.id.action_edit_document_item_pricelist)
		{
			editPriceList(i);
			return true;
		}

		if (id == R.id.action_view_document_item_info)
		{
			gotoItem(i);
			return true;
		}

		if (id == R.id.action_view_item_presentation)
		{
			gotoPresentation(i);
			return true;
		}

		if (id == R.id.action_view_item_vertical)
		{
			gotoVertical(i);
			return true;
		}

		if (id == R.id.action_create_event)
		{
			gotoEvent(i);
			return true;
		}

		return false;
	}

	protected boolean isUsingVerticalMode()
	{
		// The cast requires the host activity to be a DocumentViewActivity; vertical mode also
		// needs a merchandising document.
		DocumentViewActivity activity = (DocumentViewActivity) getActivity();
		return _data.isMerchandising() && activity.isModeChangeAllowed();
	}

	private void editUnit(ProductTreeItem i)
	{
		// The dialog preselects the row's current unit. The chosen index returns to
		// onActivityResult under DIALOG_CHANGE_UNITS.
		ProductContentInfo info = _data.getProductContentInfo(i);

		Bundle args = new Bundle();
		args.putStringArray("string_array", info.getUnitsList());
		args.putInt("selected_position", info.getCurrentUnitPosition());

		ChooseUnitsDialogFragment dialog = ChooseUnitsDialogFragment.newInstance(args);
		dialog.setTargetFragment(this, DIALOG_CHANGE_UNITS);
		dialog.show(getFragmentManager(), "ChooseUnitsDialogFragment");
	}

	/**
	 * Opens the product card through an implicit intent limited to this app's package. The card
	 * gets the product ids, the document type and the client id.
	 */
	private void gotoItem(ProductTreeItem i)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("key_dictid", i.dictId());
		bundle.putInt("key_id", i.id());

		Document document = getDocument();
		final int document_type = document.getType();
		bundle.putInt("key_document_type", document_type);
		bundle.putInt("key_client_id", document.getClient().id());

		Intent intent = new Intent("cdc.intent.action.PRODUCT_VIEW");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("KEY_BUNDLE", bundle);
		intent.putExtra("KEY_SUBTITLE", i.visibleName());

		// No case in onActivityResult handles VIEW_ITEM, so this result causes no action there.
		this.startActivityForResult(intent, VIEW_ITEM);
	}

	private void gotoPresentation(ProductTreeItem i)
	{
		int clientId = getDocument().getClient().id();
		Intent intent = PresentationController.createIntent(getActivity(),
											clientId, i.objectId(), i.visibleName());
		// createIntent can return null, in which case nothing is started.
		if (intent != null)
			startActivity(intent);
	}

	/**
	 * Switches the host to vertical mode at the row with the same id. For example, list ids 7, 12
	 * and 30 with an item of id 12 give setVerticalMode(1). An empty list or an id that is not
	 * found leaves the mode unchanged.
	 */
	protected void gotoVertical(ProductTreeItem i)
	{
		DocumentViewActivity activity = (DocumentViewActivity)getActivity();
		List<ProductTreeItem> list = _data.getList();

		int size = list.size();
		if (size > 0)
		{
			// возврат в вертикальный режим без выбранного элемента
			if (i == null)
			{
				activity.setVerticalMode(0);
				return;
			}

			// возврат в вертикальный режим с выбранным элементом
			for (int k = 0; k < size; k++)
			{
				ProductTreeItem item = list.get(k);
				if (i.id() == item.id())
				{
					activity.setVerticalMode(k);
					return;
				}
			}
		}
	}

	private void gotoEvent(ProductTreeItem i)
	{
		// The new event is prefilled with the document's client and uses the product name as its
		// theme.
		Person person = _data.getDocumentClient();

		String action = "cdc.intent.action.EVENT_VIEW";
		Intent intent = new Intent(action);
		intent.setPackage(getActivity().getPackageName());

		Bundle bundle = new Bundle();
		bundle.putInt("KEY_CREATE_CLIENT_ID", person.id());
		bundle.putString("KEY_CREATE_THEME", i.visibleName());
		intent.putExtra("KEY_BUNDLE", bundle);
		intent.putExtra("KEY_SUBTITLE", person.name());

		startActivity(intent);
	}

	private void editPriceList(ProductTreeItem item)
	{
		PriceManager manager = _data.getPriceListManager();
		if (manager == null)
			return;

		// The names keep the order of infos, so the index chosen in the dialog maps back to the
		// same entry when onActivityResult asks for the list again.
		List<PriceListInfo> infos = manager.getItemPriceLists(item.id());

		String[] priceListNames = new String[infos.size()];

		for (int i = 0; i < infos.size(); ++i)
		{
			priceListNames[i] = infos.get(i).name();
		}

		// Position 0 is preselected when the row has no document item yet; otherwise the index of
		// the item's current price list id is used.
		int selectedPricelist = 0;
		DocumentItem docItem = _data.getDocumentItem(item.id());
		if (docItem != null)
			selectedPricelist = CollectionUtil.indexOf(infos, docItem.getPriceListId());

		Bundle args = new Bundle();
		args.putInt("title_resid", R.string.edit_document_item_pricelist);
		args.putStringArray("string_array", priceListNames);
		args.putInt("selected_position", selectedPricelist);

		SingleChoiceDialogFragment dialog = SingleChoiceDialogFragment.newInstance(args);
		dialog.setTargetFragment(this, DIALOG_CHANGE_PRICELIST);
		dialog.show(getFragmentManager(), "SingleChoiceDialogFragment");
	}

	private void editItem(ProductTreeItem i)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("document_item_id", i.id());

		// A RESULT_OK from this activity makes onActivityResult reload the whole document with the
		// fragment's original arguments.
		Intent intent = new Intent(getActivity(), DocumentItemPropertiesListActivity.class);
		intent.putExtra("KEY_BUNDLE", bundle);
		intent.putExtra("KEY_SUBTITLE", i.visibleName());

		startActivityForResult(intent, EDIT_ITEM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Dialogs and activities return their values inside the KEY_BUNDLE extra. The row comes
		// from the last context menu, since dialog results carry only a position.
		Bundle args = (data == null) ? null : data.getBundleExtra("KEY_BUNDLE");
		ProductTreeItem item = _data.getContextMenuItem();

		switch (requestCode)
		{
			// barcode scanner result
			case ScannerCameraFragment.REQUEST_CAMERA_SCAN_BARCODES:
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					ArrayList<String> barcodes = data.getStringArrayListExtra("key_codes");
					selectItemWithBarcode(barcodes);
				}
				break;

			case DIALOG_TOTAL_DISCOUNT:
				if (resultCode == Activity.RESULT_OK)
				{
					onChangedTotalDiscount(args);
				}
				break;

			case EDIT_ITEM:
				if (resultCode == Activity.RESULT_OK)
				{
					Bundle iniArgs = getArguments();
					startLoader(iniArgs);
				}
				break;

			case DIALOG_CHANGE_UNITS:
				// Any result other than cancel is handled. RESULT_OK (-1) stores the unit for this
				// row only, while the custom code 1 sets the units level from the chosen unit and
				// also refreshes the info string.
				if (resultCode == Activity.RESULT_CANCELED)
					break;
				
				int position = -1;
				if (args != null)
					position = args.getInt("selected_position", -1);
				
				DocumentUnitsCache cache = _data.getUnitsCache();
				// The dialog's index is resolved against this row's unit list from the cache.
				Unit unit = cache.getUnits(item).getUnitByIndex(position);
				
				if (resultCode == Activity.RESULT_OK)
				{
					cache.putModifiedUnit(item, unit);
					updateViewsInList();
				}
				
				// set units level
				if (resultCode == 1)
				{
					cache.setUnitsLevel(unit);
					updateViewsInList();
					updateInfoString();
				}
				
				// Reopens the keyboard on the chosen cell so it matches the new unit.
				updateScreenKeyboard();
				break;

			case DIALOG_CHANGE_PRICELIST:
				if (resultCode == Activity.RESULT_CANCELED)
					break;

				DocumentItem docItem = _data.getDocumentItem(item.id());
				if (docItem == null)
					return;

				position = -1;
				if (args != null)
					position = args.getInt("selected_position", -1);

				PriceManager manager = _data.getPriceListManager();
				if (manager == null)
					return;

				List<PriceListInfo> infos = manager.getItemPriceLists(item.id());
				PriceListInfo pricelist = infos.get(position);

				// The custom discount is read before setPriceList and written back after it, so
				// the row keeps the same discount whatever the price list change does to it.
				double oldDiscount = docItem.getCustomDiscount();
				docItem.setPriceList(pricelist.id(), manager.getProductPrice(item.id(), pricelist));
				docItem.setCustomDiscount(oldDiscount);

				updateViewsInList();
				updateInfoString();
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A barcode hit stored by selectItemWithBarcode or selectPending is applied once here and
		// then cleared.
		if (_pendingSelection != null)
		{
			processPending();
			_pendingSelection = null;
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A not-found message recorded while detached is shown on the next attach and then
		// cleared.
		if (_pendingMessage != null)
		{
			Toaster.showShortToast(context, R.string.MSG_PRODUCT_NOT_FOUND);
			_pendingMessage = null;
		}
	}

	protected void shiftToNextRow()
	{
		// The next row is found from the chosen row's index in the adapter list; a row that is not
		// in the list leaves editing unchanged.
		int position = _adapter.getList().indexOf(_data.getChoosenProductItem());
		if (position < 0)
			return;

		position++;
		// Past the last row, editing ends. For example, with 5 rows and the chosen row at index 4,
		// the position becomes 5, which is not less than 5, so the keyboard is hidden.
		if (position >= _adapter.getCount())
		{
			// stop using keyboard and reset choosing editor
			_data.setChoosenEditor(null, null);
			setKeyboardVisibility(false);
			return;
		}

		scrollUpViewToRow(position);

		// Keeps the same column while moving down, so entry continues in one column row after row.
		updateScreenKeyboard(((ProductContentInfo) _adapter.getItem(position)).getItem(), _data.getChoosenColumn());
	}

	/**
	 * These overloads fill in the chosen row and column from _data and default useKeyboard to
	 * true.
	 */
	protected void updateScreenKeyboard()
	{
		updateScreenKeyboard(true);
	}

	protected void updateScreenKeyboard(boolean useKeyboard)
	{
		updateScreenKeyboard(_data.getChoosenProductItem(), _data.getChoosenColumn(), useKeyboard);
	}

	protected void updateScreenKeyboard(ProductTreeItem item, IEditableColumn column)
	{
		updateScreenKeyboard(item, column, true);
	}

	protected void updateScreenKeyboard(ProductTreeItem item, IEditableColumn column, boolean useKeyboard)
	{
		// Nothing happens without both a row and a column, or while the keyboard is not in use.
		// Otherwise the field whose column equals the given column gets the editor click.
		if (item == null || column == null)
			return;

		if (isUsingKeyboard())
		{
			ProductContentInfo info = _data.getProductContentInfo(item);

			for (IField field: info.getFields())
				if (field.column().equals(column))
				{
					clickOnEditor(info, field, useKeyboard);
					break;
				}
		}
	}

	private void onChangedTotalDiscount(Bundle data)
	{
		// The dialog's is_value_maximum flag is passed on as the percent flag.
		double discount = data.getDouble("double_value");
		boolean isPercent = data.getBoolean("is_value_maximum");
		_data.setDocumentDiscount(discount, isPercent);
		updateViewsInList();
	}

	@Override
	public String limitAmount(ProductTreeItem item)
	{
		// Implements the validation's limitation callback by delegating to _data.
		return _data.limitAmount(item);
	}

	@Override
	public void onDiscountAmountChanged(List<DocumentItem> positions)
	{
		// Builds one long toast: the title, then one formatted row per position with the product
		// name and its bonus amount. An empty list shows nothing.
		if (positions.size() > 0)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(getString(R.string.bonus_amount_title));
			for (DocumentItem item: positions)
			{
				builder.append(getString(R.string.bonus_amount_row,
										 item.product().name(),
										 String.valueOf(item.getBonusAmount())));
			}

			Toaster.showLongToast(getActivity(), builder.toString());
		}
	}

	@Override
	protected void setValue(Bundle value)
	{
		ProductTreeItem item = _data.getChoosenProductItem();
		IEditableColumn column = _data.getChoosenColumn();
		if (item == null || column == null)
			return;

		// For example, if _data reports no change but a validation was scheduled, the whole
		// visible list is redrawn; only when both are false is just the edited row redrawn. Other
		// document types use only the setValue result.
		boolean itemChanged = _data.setValue(item, column, value);
		if (_data.isItemsDocument())
		{
			// start delayed validation
			boolean validationStarted = _validation.executeAfter(item, 1000L);
			itemChanged = itemChanged || validationStarted;
		}

		if (itemChanged)
			updateVisibleViews();
		else
			updateVisibleViews(item);

		updateInfoString();
	}

	/**
	 * Values are parallel to _data.getEditableColumns(): entry i goes to column i, null entries
	 * are skipped, and one changed column is enough to redraw the whole list.
	 */
	protected void setValues(Bundle[] values)
	{
		ProductTreeItem item = _data.getChoosenProductItem();
		if (item == null || values == null)
		{
			return;
		}

		boolean itemChanged = false;

		for (int i = 0; i < values.length; i++)
		{
			Bundle value = values[i];
			if (value == null)
			{
				continue;
			}
			IEditableColumn column = _data.getEditableColumns()[i];
			boolean changed = _data.setValue(item, column, value);
			if (!itemChanged) itemChanged = changed;
		}

		if (_data.isItemsDocument())
		{
			// start delayed validation
			boolean validationStarted = _validation.executeAfter(item, 1000L);
			itemChanged = itemChanged || validationStarted;
		}

		if (itemChanged)
			updateVisibleViews();
		else
			updateVisibleViews(item);

		updateInfoString();
	}

	protected void selectItemWithBarcode(ArrayList<String> barcodes)
	{
		final PersistentFacade facade = PersistentFacade.getInstance();
		// Barcodes are resolved to product ids in the database. The first id that has a position
		// in the adapter wins and is stored for onResume instead of being applied at once.
		Collection<Integer> products = facade.getCollection(Integer.class, DbOperations.getProducts(barcodes));

		int selectPosition = -1;
		for (int productId : products)
		{
			selectPosition = _adapter.searchPositionByID(productId);
			if (selectPosition != -1)
			{
				_pendingSelection = selectPosition;
				return;
			}
		}

		// The not-found toast needs an attached activity; otherwise it is deferred to onAttach.
		if (isAdded())
			Toaster.showShortToast(getActivity(), R.string.MSG_PRODUCT_NOT_FOUND);
		else
			_pendingMessage = R.string.MSG_PRODUCT_NOT_FOUND;
	}

	/**
	 * Keeps a barcode hit for onResume, like selectItemWithBarcode does.
	 */
	protected void selectPending(int position)
	{
		_pendingSelection = position;
	}

	/**
	 * Tells that no product matched the barcode; deferred to onAttach while detached.
	 */
	protected void messageNotFoundPending()
	{
		if (isAdded())
			Toaster.showShortToast(getActivity(), R.string.MSG_PRODUCT_NOT_FOUND);
		else
			_pendingMessage = R.string.MSG_PRODUCT_NOT_FOUND;
	}

	/**
	 * Shows the screen keyboard on the chosen column of the row, or hides it without a column.
	 */
	protected void updateKeyboard(IEditableColumn column, ProductContentInfo info)
	{
		if (column != null) {
			setKeyboardVisibility(true);
			updateScreenKeyboard(info.getItem(), column, false);
		} else {
			setKeyboardVisibility(false);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		// Below API 16 the older, deprecated method name is the one available, hence the
		// annotations.
		if (Build.VERSION.SDK_INT < 16)
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		else
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	/**
	 * Turns a barcode hit into values for the matched row. Boolean columns are set to true.
	 * Integer columns get 1 for SetOne or the current value plus 1 for Increase; for example, a
	 * field showing 3 becomes 4. Non-editable fields, fields with None input and other column
	 * types stay null, which setValues skips.
	 */
	private void processPending()
	{
		setSelection(_pendingSelection);

		// start editing product
		final ProductContentInfo info = getItem(_pendingSelection);
		final ArrayList<IField> fields = info.getFields();
		// Columns are collected in field order, so indexOf on this list gives the matching field's
		// index.
		List<IColumn> columns = new ArrayList<IColumn>(fields.size());
		for (IField field : fields)
			columns.add(field.column());

		final IEditableColumn[] editableColumns = _data.getEditableColumns();
		Bundle[] values = new Bundle[editableColumns.length];
		for (int i = 0; i < editableColumns.length; ++i)
		{
			final IEditableColumn column = editableColumns[i];
			if (!columns.contains(column))
				continue;

			final IField field = fields.get(columns.indexOf(column));
			final IField.BarcodeInputType inputType = field.getBarcodeInputType();
			if (!field.isEditable() || IField.BarcodeInputType.None.equals(inputType))
				continue;

			final IColumn.Type type = column.type();
			if (type == IColumn.Type.Boolean)
			{
				Bundle value = new Bundle();
				value.putBoolean("key_boolean", true);
				values[i] = value;

			} else if (type == IColumn.Type.Integer)
			{
				Integer iValue = null;
				switch (inputType)
				{
				case SetOne:
					iValue = 1;
					break;
				case Increase:
					final String fieldValue = field.toString();
					final int oldValue = Convert.toInteger(fieldValue);
					iValue = Integer.valueOf(oldValue + 1);
					break;
				default:
					break;
				}
				if (iValue != null)
				{
					Bundle value = new Bundle();
					value.putString("string_value", String.valueOf(iValue));
					values[i] = value;
				}
			}
		}

		setValues(values);
	}

	protected abstract void setSelection(int position);
	protected abstract void initViewAdapter();
	protected abstract void scrollUpViewToRow(int position);

	/**
	 * String resource of a not-found toast waiting for onAttach; null means none is waiting.
	 */
	private Integer _pendingMessage;
	/**
	 * Adapter position waiting for onResume; null means no barcode hit is pending.
	 */
	private Integer _pendingSelection;

	@Override
	public Integer getPerfectStoreLinkedGuid()
	{
		// Delegated to _data.
		return _data.getPerfectStoreLinkedGuid();
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible)
	{
		// The info string is refreshed whenever this fragment's menu becomes visible.
		if (menuVisible)
			updateInfoString();

		super.setMenuVisibility(menuVisible);
	}
	
	@Override
	public void onPropertiesChanged()
	{
		// Forwarded only after _data exists; earlier notifications are dropped.
		if (_data != null)
			_data.onPropertiesChanged();
	}
}
