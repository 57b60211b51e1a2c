/*
 * Lists the debt documents on the balance screen and, when a row is tapped, leads the user through
 * a chain of dialogs to create a payment for that document. The controller `dc`, taken in
 * `onCreate`, holds the list, the selected document and an `ActionContext` that every callback and
 * dialog reads. The flow is `onItemClick`, then the create-payment confirmation, then
 * `_createPaymentCallback`, then `onDocTypeChoosen`. That last step either runs the action at once
 * or fixes GPS coordinates and asks about them first. Outside a script, the left and right
 * navigation moves to the neighbouring balance screens.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.infostring.UtilityStorage;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.data.ActionContext;
import ru.pelraro.android.optimum.ui.data.BalanceDocDebtDataController;
import ru.pelraro.android.optimum.ui.listitems.BalanceDocDebtListAdapter;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public class BalanceDocumentsDebtActivity extends BalanceDetailActivity 
	implements AdapterView.OnItemClickListener {

	/**
	 * Assigned in `onCreate` and read by every callback and dialog builder, so none of them may
	 * run before `onCreate`.
	 */
	private BalanceDocDebtDataController dc;
	
	/**
	 * Confirm button of the create-payment dialog. `createPayment` returns a three-state
	 * `Boolean`: null ends the flow with nothing shown, true continues to the GPS and execution
	 * step, and false reports that the document is already paid up.
	 */
	private ISimpleCallback _createPaymentCallback = new ISimpleCallback() {
		
		@Override
		public void callback() {
			Boolean result = dc.createPayment();
			if(result != null) {
				if(result)
					onDocTypeChoosen(dc.getActionContext());
				else
					makeDialog(R.id.DIALOG_DOCUMENT_IS_PAYED_UP);
			}
		}
	};
	
	/**
	 * OK button of both license warning dialogs. It still runs the pending action through
	 * `executeAction`, so these warnings inform the user but do not stop the action.
	 */
	private ISimpleCallback continueAfterLicenseWarning =
		new ISimpleCallback() {
			
			@Override
			public void callback() {
				dc.getActionContext().executeAction();
			}
		};
	
	/**
	 * Confirm button of the GPS dialog, shown only when coordinates were obtained; it is the one
	 * path that passes true to `execute`.
	 */
	private ISimpleCallback yesGPSCallback = new ISimpleCallback() {

		@Override
		public void callback() {
			dc.getActionContext().execute(true);
		}
		
	};
	
	/**
	 * Serves both as the cancel button of the GPS dialog and as the single OK button shown when no
	 * coordinates exist. In either case the action still runs, with false.
	 */
	private ISimpleCallback noGPSCallback = new ISimpleCallback() {

		@Override
		public void callback() {
			dc.getActionContext().execute(false);
		}
		
	};
	
	/**
	 * Private because `onDocTypeChoosen` is the only code here that shows it. It sits in the same
	 * `onCreateDialog` switch as the public ids below and the `R.id` dialog ids.
	 */
	private static final int DIALOG_CONFIRM_GPS 	= 2;
	
	public static final int DIALOG_TOO_FAR = 3;
	public static final int DIALOG_NO_COORDINATES	= 4;
	public static final int DIALOG_DOCUMENT_TYPE_BLOCK = 5;
	public static final int DIALOG_DOCUMENT_TYPE_BLOCKED_BY_LICENSE = 501;
	public static final int DIALOG_DOCUMENT_TYPE_WARNING_BY_LICENSE_EXPIRED = 502;
	public static final int DIALOG_DOCUMENT_TYPE_WARNING_BY_LICENSE_NOT_STARTED = 503;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dc = (BalanceDocDebtDataController)getDataController();
		// In a script the caption gets 0, 0 instead of 1, 1, which fits the navigation handlers
		// that do nothing while in a script.
		if (dc.inScript()) {
			createActivityCaption(getString(R.string.balance_debt_activity), 0, 0);
		}
		else {
			createActivityCaption(getString(R.string.balance_debt_activity), 1, 1);
		}
		
		prepareInfoString();
		
		BalanceDocDebtListAdapter adapter = new BalanceDocDebtListAdapter(this,dc);
		setListAdapter(adapter);
		
		getListView().setOnItemClickListener(this);
	}
	
	/**
	 * Builds the info line from the string-resource template, passing it only the items that are
	 * `DocumentDebt`. Items of any other type are skipped. If the layout has no `infoString` view,
	 * the text is built but not shown.
	 */
	private void prepareInfoString(){
		InfoStringFormatter isf = new InfoStringFormatter(getString(R.string.balance_info_string));

		ArrayList<DocumentDebt> items = new ArrayList<DocumentDebt>();
		int cnt = dc.getItemCount();
		for (int i = 0;i < cnt;i++){
			Item tempItem = dc.getItem(i);
			if (tempItem instanceof DocumentDebt){
				items.add((DocumentDebt)tempItem);
			}
		}

		UtilityStorage us = new UtilityStorage(items);
		String infoString = isf.makeInfoString(us);

		TextView tv = (TextView)findViewById(R.id.infoString);
		if (tv != null){
			tv.setText(infoString);
		}
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.balance_debt_header);
	}
	
	@Override
	protected boolean onNavigationLeft() {
		boolean result = false; 
		// Returns true only when it actually navigated; inside a script it returns false and
		// leaves the event unhandled.
		if (!dc.inScript()) {
			dc.gotoBalanceDocuments();
			result = true;
		}
		return result;
	}
	
	@Override
	protected boolean onNavigationRight() {
		boolean result = false;
		if (!dc.inScript()) {
			dc.gotoJurPersonBalance();
			result = true;
		}
		return result;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// An id not matched by any case leaves `d` null and returns null.
		Dialog d = null;
		switch (id) {
		case R.id.DIALOG_DOCUMENT_IS_PAYED_UP:{
			d = Dialogs.createOkMsgBox(this, getString(R.string.MSG_ALREADY_ALL_PAY_BY_NAKL,
					dc.documentNumber()));
			break;
		}
		case R.id.DIALOG_CREATE_PAYMENT:{
			d = Dialogs.createConfirmDialog(this,
					getString(R.string.MSG_CREATE_PAYMENT, dc.getDocumentDebt().number()), 
					_createPaymentCallback, null);
			break;
		}
		case R.id.DIALOG_UNABLE_TO_CREATE_PAYMENT:{
			d = Dialogs.createOkMsgBox(this, R.string.MSG_UNABLE_TO_CREATE_PAYMENT);
			break;
		}
			
		case R.id.DIALOG_TRADEPUTLET_NOT_IN_ROUTE:{
			d = Dialogs.createOkMsgBox(this, R.string.MSG_POINT_NOT_IN_ROUTE);
			break;
		}
		
		case DIALOG_TOO_FAR:{
			d = Dialogs.createOkMsgBox(this, R.string.MSG_TOO_FAR_CREATE);
			break;
		}
		
		case DIALOG_CONFIRM_GPS:{
			ActionContext ac = dc.getActionContext();
			Coordinate coords = ac.getGPSCoords();
			// The coordinates are read at creation time; `onDocTypeChoosen` calls `fixGPSCoords`
			// before showing this dialog so that they are in place.
			if (coords != null) {
				String msg = String.format(getString(R.string.msg_confirm_temp_gps),
						dc.clientName(),
						coords.getLatitude(),
						coords.getLongitude());
				
				d = Dialogs.createConfirmDialog(
						this, 
						msg, yesGPSCallback, noGPSCallback);
			}
			else {
				
				String msg = String.format(getString(R.string.cannot_determine_gps_coords),
						dc.clientName());
				
				d = Dialogs.createCommonOneButtonMsgBox(this, msg, getString(R.string.btn_ok), 
						noGPSCallback);
			}
			break;
		}
			
		case DIALOG_NO_COORDINATES:{
			d = Dialogs.createOkMsgBox(this, R.string.MSG_COORDINATES_NOT_AVAILABLE);
			break;
		}
			
		case DIALOG_DOCUMENT_TYPE_BLOCK:{
			d = Dialogs.createOkMsgBox(this, R.string.exception_blocked);
			break;
		}
		case DIALOG_DOCUMENT_TYPE_BLOCKED_BY_LICENSE:{
			d = Dialogs.createOkMsgBox(this, R.string.error_client_license_absent);
			break;
		}
		case DIALOG_DOCUMENT_TYPE_WARNING_BY_LICENSE_EXPIRED:{
			d = Dialogs.createCommonOneButtonMsgBox(this, getString(R.string.warn_client_license_expired), 
					getString(R.string.btn_ok), continueAfterLicenseWarning);
			break;
		}
		case DIALOG_DOCUMENT_TYPE_WARNING_BY_LICENSE_NOT_STARTED:{
			d = Dialogs.createCommonOneButtonMsgBox(this, getString(R.string.warn_client_license_not_started), 
					getString(R.string.btn_ok), continueAfterLicenseWarning);
			break;
		}
		}
		return d;
	}
	
	/**
	 * When GPS is disabled or the action does not need coordinates saved, it executes immediately
	 * with false. Otherwise it fixes the coordinates first and leaves the choice to the dialog's
	 * callbacks.
	 */
	private void onDocTypeChoosen(ActionContext ac) {
		
		if (!ac.gpsEnabled() || !ac.needSaveGPS())  {
			ac.execute(false);
		}
		else {
			ac.fixGPSCoords();
			makeDialog(DIALOG_CONFIRM_GPS);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read-only mode, or a row where no payment is available, makes the tap do nothing.
		// `preparePayment` runs before `handleListItemClick` and before any dialog reads the
		// selected document from the controller. Three outcomes follow: handled and creatable asks
		// for confirmation, handled but not creatable reports the outlet is not in the route, and
		// not handled reports failure.
		if (!dc.isReadOnly() && dc.checkPaymentAvailable(position)){
			dc.preparePayment(position);
			
			if (dc.handleListItemClick(position)) {
				if (dc.canCreatePayment()) 
					makeDialog(R.id.DIALOG_CREATE_PAYMENT);
				else
					makeDialog(R.id.DIALOG_TRADEPUTLET_NOT_IN_ROUTE);
			}
			else 
				makeDialog(R.id.DIALOG_UNABLE_TO_CREATE_PAYMENT);
		}
	}
}
