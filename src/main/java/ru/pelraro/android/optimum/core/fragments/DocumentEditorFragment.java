/*
 * Base class for document-editing screens. A click on a product row's cell opens the editor that
 * suits the clicked column's type: a dialog, the product photos screen, a boolean toggle or the
 * on-screen keyboard. Dialogs are opened with request code DIALOG_EDITOR, and their result comes
 * back through onActivityResult to the subclass's setValue. The current document, recommended
 * amounts and items editor are read from the session on each call, so any of them can be null when
 * no session exists. The class also builds product filters keyed by predicate type for catalog
 * views, and for merchandising documents it checks the document's restriction manager before
 * allowing an edit.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.core.ProductPhotosActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.dialogs.ProductBarcodeDialogFragment;
import ru.pelraro.android.optimum.core.doceditor.AbstractEditor;
import ru.pelraro.android.optimum.core.keyboard.IKeyboard;
import ru.pelraro.android.optimum.core.keyboard.ScreenKeyboard;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.Shipment;
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.prefs.InputMethod;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.restriction.RestrictionManager;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

public abstract class DocumentEditorFragment extends ProgressFragment implements
		ProductGraphicalAttributesProvider.PredicateProvider, CatalogFragment.CatalogChooserListener
{
	public static final String TAG = DocumentContentListFragment.class.getName();
	protected static final int DIALOG_EDITOR = 1;

	/**
	 * Tracks the last setKeyboardVisibility call, so it is true only while the keyboard container
	 * is shown.
	 */
	private boolean _isUsingKeyboard;
	/**
	 * Stays null unless initKeyboard ran while the screen keyboard was the chosen input method.
	 */
	private IKeyboard _screenKeyboard;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results carry the edited value in the extra "KEY_BUNDLE"; a null Intent gives a null
		// bundle.
		Bundle bnd = (data == null) ? null
				: data.getBundleExtra("KEY_BUNDLE");

		switch (requestCode) {

			case DIALOG_EDITOR:
				// Only an OK result is applied; any other result code leaves the value unchanged.
				if (resultCode == Activity.RESULT_OK) {
					
					setValue(bnd);
				}
				break;
			// 22201 is the request code openProductPhotos uses to start ProductPhotosActivity; the
			// rows are redrawn whatever the result code.
			case 22201:
				updateViewsInList();
				break;
		}
	}

	/**
	 * Maps a predicate type to a filter built from the current document. Each case returns null
	 * when the document is the wrong kind, and so do an unknown type and a missing session, so
	 * callers must treat null as no filter.
	 */
	@Override
	public IProductFilter predicateByType(int predicateType) {

		Document doc = getDocument();
		if (doc == null)
			return null;
		
		switch (predicateType) {

		case 0:
			return doc instanceof ItemsDocument
					? ((ItemsDocument) doc).getPromoProductsManager() : null;

		case 249:
			return doc.isItemsDocument()
					? Products.recommendedAmountsDivergencePredicate((ItemsDocument) doc) : null;

		case 4:
			// The filter looks up the session's editor each time it matches, rather than capturing
			// one, so it follows editor changes and matches nothing while no editor exists.
			return doc.isItemsDocument() ? new IProductFilter() {

				@Override
				public boolean match(ProductTreeNode node) {
					IDocumentItemsEditor editor = getEditor();
					return editor != null
							? editor.documentFilter().match(node) : false;
				}

			} : null;

		case 3:
			return doc.isItemsDocument() && Persons.getAgentAttributeBoolean(Attributes.ID.OFID_CHECKWAREAMOUNT)
					? Products.amountsExeededPredicate((ItemsDocument) doc) : null;

		case 7:
			// The null check means only a Shipment yields the shipped-items filter.
			Shipment shipment = Shipment.cast(doc);
			return shipment != null ? shipment.getShippedItemsFilter() : null;

		case 5:
			// Like the other cases, a document that is not a ComplexDocument yields no filter.
			return doc instanceof ComplexDocument
					? ProductFilters.Type.Focus.createInstance((ComplexDocument) doc) : null;

		case 6:
			return doc instanceof ComplexDocument
					? ProductFilters.Type.Mml.createInstance((ComplexDocument) doc) : null;

		// Both trimming cases need an Order that is flagged as a trimming document.
		case 1:
			return doc instanceof Order && ((Order) doc).isTrimmingDocument()
					? Products.itemTrimmedPredicate(((Order) doc)) : null;

		case 248:
			return doc instanceof Order && ((Order) doc).isTrimmingDocument()
					? Products.itemTrimmedNotInStorePredicate(((Order) doc)) : null;
		
		// This case depends on the session's recommended amounts rather than on the document kind.
		case 2:
			RecommendedAmounts recommendedAmounts = getRecommendedAmounts();
			return recommendedAmounts != null ?
					Products.recommendedAmountsPredicate(recommendedAmounts) : null;
		}
		return null;
	}

	protected Document getDocument() {
		Session session = getSession();
		return session != null ? session.getCurrentDocument() : null;
	}

	protected RecommendedAmounts getRecommendedAmounts() {
		Session session = getSession();
		return session != null ? session.getCurrentRecommendedAmounts() : null;
	}

	protected IDocumentItemsEditor getEditor() {
		Session session = getSession();
		return session != null ? session.getEditor() : null;
	}

	/**
	 * Every session-based getter above goes through here, so each returns null when either the
	 * session manager or its session is absent.
	 */
	private Session getSession() {
		SessionManager smgr = Services.getSessionManager();
		return smgr != null ? smgr.getSession() : null;
	}

	//-------------------------------------------------------------------

	public abstract void onColumnEdit(ProductTreeItem item, IEditableColumn column);

	/**
	 * Subclasses report the cell chosen in onColumnEdit; clickOnEditor reads the column type back
	 * right after calling onColumnEdit, so the two must agree.
	 */
	public abstract IEditableColumn getChoosenColumn();

	public abstract ProductTreeItem getChoosenProductItem();

	protected abstract IStorage getDocumentInfoStorage();

	/**
	 * Receives the editor result, either from onActivityResult or directly as a "key_boolean"
	 * toggle from clickOnEditor.
	 */
	protected abstract void setValue(Bundle bnd);

	protected abstract void updateViewsInList();

	protected abstract void updateViewsInList(ProductTreeItem... items);

	/**
	 * Must be non-null whenever setKeyboardVisibility runs, and every branch of clickOnEditor's
	 * type switch calls it.
	 */
	public abstract FrameLayout getKeyboardContainer();

	/**
	 * Searches information with specified query.
	 */
	public abstract void searchQuery(String query);

	/**
	 * Searches information with specified product id
	 * 
	 * @param id
	 *            product id
	 */
	public abstract void searchById(int id);

	//------------------------------------------------------------------

	/**
	 * Called when the product picture of a row is clicked.
	 */
	public interface IBarcodeClickListener {
		void onBarcodeClick(ProductContentInfo info);
	}

	/**
	 * Shows the product's picture and barcode for the document's client, distributor and date.
	 */
	protected IBarcodeClickListener _barcodeClickListener = new IBarcodeClickListener() {
		@Override
		public void onBarcodeClick(ProductContentInfo info) {
			Document doc = getDocument();
			ProductBarcodeDialogFragment.show(DocumentEditorFragment.this, info,
					doc.getClient().id(), doc.getClient().getOwnerDistId(), doc.acceptDate());
		}
	};

	/**
	 * Forwards cell clicks from list rows to clickOnEditor with boolean toggling enabled.
	 */
	protected AbstractEditor.EditorClickListener _editorListener = new AbstractEditor.EditorClickListener() {
		@Override
		public void onEditorClick(ProductContentInfo info, IField field) {
			clickOnEditor(info, field);
		}
	};

	/**
	 * Handles click on editor cell in the list.
	 * 
	 * It creates specified dialog of appropriate type according to the field
	 * clicked.
	 */
	protected void clickOnEditor(ProductContentInfo info, IField field) {

		clickOnEditor(info, field, true);
	}

	/**
	 * Passing false for isBooleanSelection lets a caller make a Boolean cell current without
	 * flipping its value.
	 */
	protected void clickOnEditor(ProductContentInfo info, IField field,
			boolean isBooleanSelection) {

		// Only one editor dialog at a time: a click while one is open is ignored.
		if (isEditorDialogExists())
			return;

		// If restrictions refuse the cell or another editor is locked, the click still goes
		// through when it hits the cell that is already chosen, so the current edit can continue.
		// checkRestrictions runs first and may change restriction state and redraw the rows even
		// when the click is then ignored.
		if ((!checkRestrictions(info, field) || hasLockedEditor())
				&& !isChoosenEditor(info, field))
			return;

		// The chosen column is recorded first because the switch reads its type back through
		// getChoosenColumn.
		onColumnEdit(info.getItem(), field.column());

		switch (getChoosenColumn().type()) {

			case Attachment:
				setKeyboardVisibility(false);
				openProductPhotos(info, field);
				break;

			case Date:
			case DateTime:
				setKeyboardVisibility(false);
				showDateEditorDialog(info, field);
				break;

			case Enumerable:
				setKeyboardVisibility(false);
				showEnumerableEditorDialog(info, field);
				break;

			case Text:
				setKeyboardVisibility(false);
				showTextEditorDialog(info, field);
				break;

			case Boolean:
				setKeyboardVisibility(false);
				if (isBooleanSelection) {
					// A Boolean cell toggles at once with no dialog: the inverse of its current
					// check state goes straight to setValue.
					Bundle bnd = new Bundle();
					bnd.putBoolean("key_boolean",
							!field.isChecked());
					setValue(bnd);
				}
				break;

			// All other column types use either the screen keyboard, loaded with the field's value
			// and units, or a number pad dialog, depending on the input method setting.
			default:
				if (useScreenKeyboard()) {
					showEditorKeyboard(info, field);
					setKeyboardVisibility(true);
				} else {
					setKeyboardVisibility(false);
					showNumberEditorDialog(info, field);
				}
				break;
		}
	}

	/**
	 * True when no cell is chosen yet, or when the click hits the chosen column on the chosen
	 * product.
	 */
	protected boolean isChoosenEditor(ProductContentInfo item, IField field) {

		IEditableColumn column = getChoosenColumn();
		ProductTreeItem product = getChoosenProductItem();
		return column == null || product == null || (column.equals(field.column())
				&& product.equals(item.getItem()));
	}

	/**
	 * A missing document, a non-merchandising document or no chosen cell passes without any check.
	 * For a merchandising worksheet, the restriction key uses the attribute id mapped from the
	 * chosen product's object instead of the column id. The check is made on the currently chosen
	 * cell, while the not-removed key comes from the clicked cell. On success, linked restrictions
	 * are checked and the clicked cell is marked not removed, and in every merchandising case the
	 * rows are redrawn, pass or fail.
	 */
	protected boolean checkRestrictions(ProductContentInfo item, IField field) {

		IEditableColumn column = getChoosenColumn();
		ProductTreeItem product = getChoosenProductItem();
		
		if (column == null || product == null) {
			return true;
		}

		Document doc = getDocument();
		
		if (doc == null) {
			return true;
		}
		
		if (!doc.isMerchandising()) {
			return true;
		}
		
		Merchandising merch = (Merchandising) doc;
		int columnId = column.id();
		
		if (doc.type().isMerchandisingWorksheet()) {
			columnId = merch.getMerchFieldsAccess().getAttrIdForObject(product
					.objectId());
		}

		RestrictionManager rm = merch.getRestrictionManager();
		
		ObjAttributeKey key = new ObjAttributeKey(columnId, product.objectId());
		ObjAttributeKey notRemoved = new ObjAttributeKey(field.column().id(),
				item.getItem().objectId());
		
		boolean result = rm.check(key);
		if (result) {
			rm.checkLinked(key);
			rm.setNotRemoved(notRemoved);
		}

		updateViewsInList();

		return result;
	}

	/**
	 * True only for a merchandising document whose restriction manager reports a lock.
	 */
	protected boolean hasLockedEditor() {
		
		Document doc = getDocument();
		return doc != null && doc.isMerchandising() && 
					((Merchandising) doc).getRestrictionManager().hasLocked();
	}
	
	/**
	 * Scans all of the activity's fragments for one targeted with DIALOG_EDITOR, skipping null
	 * entries in the list.
	 */
	private boolean isEditorDialogExists() {

		FragmentManager fm = getActivity().getSupportFragmentManager();
		for (Fragment f : fm.getFragments()) {
			if (f != null && f.getTargetRequestCode() == DIALOG_EDITOR) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The title is the product name, plus " / " and the column name for AnketSV documents; the
	 * dialog starts from the field's string form.
	 */
	private void showTextEditorDialog(ProductContentInfo item, IField field) {
		final Bundle dlgBundle = new Bundle();
		StringBuilder sb = new StringBuilder(item.getName());
		if (getDocument().type().isAnketSV()) {
			sb.append(" / ");
			sb.append(field.column().name());
		}
		dlgBundle.putString("title", sb.toString());
		dlgBundle.putString("string_value", field.toString());
		DialogsFragment.textEditDialog(this, DIALOG_EDITOR, dlgBundle);
	}

	/**
	 * Only the first value's date seeds the calendar, and with no values the dialog opens without
	 * a date. The clear button and quick mode are always requested.
	 */
	private void showDateEditorDialog(ProductContentInfo item, IField field) {
		final Bundle dlgBundle = new Bundle();
		StringBuilder sb = new StringBuilder(item.getName());
		if (getDocument().type().isAnketSV()) {
			sb.append(" / ");
			sb.append(field.column().name());
		}
		dlgBundle.putString("title", sb.toString());
		List<AttributeValue> values = field.getValues();
		if (values != null && !values.isEmpty()) {
			Date date = values.get(0).getDate();
			dlgBundle.putLong("date_value", date.getTime());
		}
		dlgBundle.putBoolean("show_clear_button", true);
		dlgBundle.putBoolean("is_quick_mode", true);
		DialogsFragment.calendarDialog(this, DIALOG_EDITOR, dlgBundle);
	}

	/**
	 * The choices come from the Attribute loaded by the chosen column's id, and its max decides
	 * whether a multi-choice or a single-choice dialog is shown.
	 */
	private void showEnumerableEditorDialog(ProductContentInfo item,
			IField field) {
		int columnId = getChoosenColumn().id();
		Attribute attr = PersistentFacade.getInstance().get(Attribute.class, columnId);
		List<AttributeValue> values = attr.values();
		Bundle dlgBundle = new Bundle();
		StringBuilder sb = new StringBuilder(item.getName());
		if (getDocument().type().isAnketSV()) {
			sb.append(" / ");
			sb.append(field.column().name());
		}
		dlgBundle.putString("title", sb.toString());
		// Multi-choice marks each value already in the field and caps the number of selections at
		// max.
		if (attr.max() > 1) {
			String[] strValues = new String[values.size()];
			boolean[] selected = new boolean[strValues.length];
			for (int i = 0; i < strValues.length; i++) {
				AttributeValue attrValue = values.get(i);
				strValues[i] = attrValue.name();
				selected[i] = field.getValues().contains(attrValue);
			}
			dlgBundle.putStringArray("string_array", strValues);
			dlgBundle
					.putInt("selected_max_count", attr.max());
			dlgBundle.putBooleanArray("selected_list", selected);
			DialogsFragment.multiChoiceDialog(this, DIALOG_EDITOR, dlgBundle);

		} else {
			// The single-choice list puts a "not set" entry at position 0, so value i sits at
			// position i+1. For example, values [A, B] with B set give ["not set", A, B] with
			// position 2 selected. With no match, position 0 stays selected, and when several
			// match, the last one wins.
			int selectedVal = 0;
			String[] strValues = new String[values.size() + 1];
			strValues[0] = getString(R.string.not_set);
			for (int i = 1; i < strValues.length; i++) {
				AttributeValue attrValue = values.get(i - 1);
				strValues[i] = attrValue.name();
				if (field.getValues().contains(attrValue)) {
					selectedVal = i;
				}
			}
			dlgBundle.putStringArray("string_array", strValues);
			dlgBundle.putInt("selected_position", selectedVal);
			DialogsFragment.singleChoiceDialog(this, DIALOG_EDITOR, dlgBundle);
		}
	}

	/**
	 * Loads the field's text into the keyboard; the unit spinner is shown at the current unit only
	 * for items that use units.
	 */
	private void showEditorKeyboard(ProductContentInfo item, IField field) {
		_screenKeyboard.setValue(field.toString());
		if (item.isUnitsUses()) {
			_screenKeyboard.updateSpinner(item.getUnitsList(),
					item.getCurrentUnitPosition());
		} else {
			_screenKeyboard.setSpinnerVisibility(false);
		}
	}

	protected void showNumberEditorDialog(ProductContentInfo item, IField field) {
		createNumPadDialog(item, field);
	}

	/**
	 * An empty field string leaves out "double_value", so the pad starts blank. Unit names, rates
	 * and the current unit position are passed only when the item uses units and has at least one,
	 * and "is_decimal" follows the field.
	 */
	private void createNumPadDialog(ProductContentInfo item, IField field) {

		final Bundle bnd = new Bundle();
		StringBuilder sb = new StringBuilder(item.getName());
		if (getDocument().type().isAnketSV()) {
			sb.append(" / ");
			sb.append(field.column().name());
		}
		bnd.putString("title", sb.toString());

		if (!field.toString().equals("")) {
			bnd.putDouble("double_value", field.getDouble());
		}

		if (item.isUnitsUses()) {
			String[] units = item.getUnitsList();
			double[] rates = item.getUnitsRates();
			if (units.length != 0) {
				bnd.putStringArray("string_array", units);
				bnd.putDoubleArray("double_array", rates);
				bnd.putInt("number_value",
						item.getCurrentUnitPosition());
			}
		}

		bnd.putBoolean("is_decimal", field.isDecimal());
		NumPadDialogFragment numPad = NumPadDialogFragment.newInstance(bnd);
		numPad.setTargetFragment(this, DIALOG_EDITOR);
		numPad.show(getFragmentManager(), TAG);
	}

	//------------------------------------------------------------------

	private void openProductPhotos(ProductContentInfo item, IField field) {

		// The product is identified by its dict id and id, together with the clicked attribute
		// column; onActivityResult handles request code 22201 by redrawing the rows.
		Intent intent = new Intent(getContext(), ProductPhotosActivity.class);
		Bundle bnd = new Bundle();
		bnd.putInt("key_dictid", item.getItem().dictId());
		bnd.putInt("key_id", item.getItem().id());
		bnd.putInt("key_attr_id", field.column().id());
		intent.putExtra("KEY_BUNDLE", bnd);
		intent.putExtra("key_product_name", item.getName());
		startActivityForResult(intent, 22201);
	}

	//------------------------------------------------------------------
	//  Keyboard functions
	//------------------------------------------------------------------
	
	protected boolean isUsingKeyboard() {
		return _isUsingKeyboard;
	}

	/**
	 * Does nothing unless the screen keyboard is the chosen input method; otherwise the keyboard
	 * is inflated into getKeyboardContainer, which must already exist.
	 */
	protected void initKeyboard(IKeyboard.OnValueChangeListener onValueChangedListener,
			IKeyboard.OnEnterClickListener onEnterClickListener) {
		if (!useScreenKeyboard()) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		_screenKeyboard = ScreenKeyboard.create(getActivity(),
				onValueChangedListener, onEnterClickListener);
		_screenKeyboard.inflateKeyboard(inflater, getKeyboardContainer());
	}

	/**
	 * The default passed to SettingsManager is Numpad when the agent attribute OFID_USE_CALC is
	 * set and Keyboard otherwise. Both Keyboard and ExtendedKeyboard count as using the screen
	 * keyboard.
	 */
	protected boolean useScreenKeyboard() {

		InputMethod inputMethod;
		InputMethod defaultMethod = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_USE_CALC)
				? InputMethod.Numpad : InputMethod.Keyboard;

		SettingsManager sm = new SettingsManager(getActivity());
		inputMethod = sm.getInputMethod(defaultMethod);

		return inputMethod == InputMethod.Keyboard
				|| inputMethod == InputMethod.ExtendedKeyboard;
	}

	protected IKeyboard getKeyboard() {
		return _screenKeyboard;
	}

	/**
	 * Keeps the flag and the container's visibility in step; GONE also frees the container's space
	 * in the layout.
	 */
	protected void setKeyboardVisibility(boolean visible) {
		this._isUsingKeyboard = visible;
		getKeyboardContainer().setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Empty hooks that subclasses may override.
	 */
	public void onPropertiesChanged() {}
	
	public void onWidthChanged() {}
}
