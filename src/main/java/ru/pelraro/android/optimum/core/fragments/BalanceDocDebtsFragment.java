/*
 * Shows a client's document debts as a list under an info line, and turns a tap on a debt or the
 * pay-all menu action into a payment. Loading goes through the ProgressFragment loader:
 * onActivityCreated creates the data holder and adapter once, and onLoadFinished puts the loaded
 * items into the adapter, rebuilds the menu and refreshes the info line. A tapped debt is checked
 * against the data holder. A blocked payment gets a one-button dialog with the reason, and an
 * allowed one gets a two-button confirmation. Confirmations come back through onActivityResult
 * under their dialog id and call DocumentRunner.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.BalanceDocDebtsData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.listitems.BalanceDocDebtsAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.infostring.UtilityStorage;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class BalanceDocDebtsFragment extends ProgressFragment {
	/**
	 * Holds the loaded debts and the rules for paying them, and is the object given to the loader
	 * through getInitableData; it stays null until onActivityCreated.
	 */
	private BalanceDocDebtsData _data;
	private TextView _viewInfoString;
	private ListView _viewList;
	private BalanceDocDebtsAdapter _adapter;
	private InfoStringFormatter _infoStringFormatter;
    /**
     * Kept from onCreateOptionsMenu so updateOptionMenu can toggle the pay-all item later; it is
     * null until the menu is first created.
     */
    private Menu _menu;
	
	/**
	 * Bundle key that carries the tapped list position through the confirmation dialog and back to
	 * onActivityResult.
	 */
	public static final String KEY_DEBT_POSITION = "key_debt_position";
	/**
	 * Dialog ids double as request codes: onActivityResult acts only on DIALOG_CREATE_PAYMENT and
	 * DIALOG_CREATE_ALL_PAYMENTS, and the other ids are one-button notices.
	 */
	public static final int DIALOG_UNABLE_TO_CREATE_PAYMENT = 0;
	public static final int DIALOG_CREATE_PAYMENT = 1;
	public static final int DIALOG_TRADEPUTLET_NOT_IN_ROUTE = 2;
	public static final int DIALOG_DOCUMENT_IS_PAYED_UP = 3;
	public static final int DIALOG_CREATE_ALL_PAYMENTS = 4;

	public static Fragment getInstance(Bundle args) {
		BalanceDocDebtsFragment fragment = new BalanceDocDebtsFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Nothing happens for a read-only list or a debt that checkPaymentAvailable rejects. Otherwise
	 * the checks run in order: the debt itself must allow payment, then the data holder must allow
	 * creating one, and only then is a confirmation with the document number shown.
	 */
	AdapterView.OnItemClickListener _clickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			DocumentDebt item = _data.getItem(position);
			
			if (!_data.isReadOnly() && _data.checkPaymentAvailable(item)) {
				Bundle args = new Bundle();

				if (!item.canPay()) {
					args.putInt("message_resid", R.string.MSG_UNABLE_TO_CREATE_PAYMENT);
					DialogsFragment.oneButtonDialog(BalanceDocDebtsFragment.this, DIALOG_UNABLE_TO_CREATE_PAYMENT, args);
				} else if (!_data.canCreatePayment(item)) {
					// The not-in-route message is chosen by whether visit control is on.
					if (VisitController.isVisitControl()) {
						args.putInt("message_resid", R.string.MSG_POINT_NOT_IN_ROUTE_OR_NOT_START);
					}
					else {
						args.putInt("message_resid", R.string.MSG_POINT_NOT_IN_ROUTE);
					}
					
					DialogsFragment.oneButtonDialog(BalanceDocDebtsFragment.this, DIALOG_TRADEPUTLET_NOT_IN_ROUTE, args);
				} else {
		
					args.putString("message", getString(R.string.MSG_CREATE_PAYMENT, item.number()));
					// Only the position is stored, so the answer resolves to whatever item sits at
					// that position in _data when the dialog returns.
					args.putInt(KEY_DEBT_POSITION, position);
					DialogsFragment.twoButtonDialog(BalanceDocDebtsFragment.this, DIALOG_CREATE_PAYMENT, args);
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog result carries the original argument bundle under KEY_BUNDLE.
		Bundle args = data.getBundleExtra("KEY_BUNDLE");

		// Any result other than RESULT_OK, such as a dismissed dialog, creates no payment.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case DIALOG_CREATE_PAYMENT:
					int pos = args.getInt(KEY_DEBT_POSITION);
					DocumentDebt debt = _data.getItem(pos);
					// The payment is created for the debt's client with the debt's outstanding
					// amount.
					DocumentRunner.createPayment((BaseActivity) getActivity(),
							debt.getId(), debt.clientID(), debt.debt());
					break;
				case DIALOG_CREATE_ALL_PAYMENTS:
					BaseActivity activity = (BaseActivity) getActivity();
					// Every loaded debt of the list's client goes into a single call.
					DocumentRunner.createSeveralPayments(activity, _data.getClientId(), _data.getItems());
					break;
			}
		}
	}
	
	@Override
	public void onResume() {
		// Reloads on every resume. On first display this comes after the startLoader call in
		// onActivityCreated, so the loader is asked to start twice.
		startLoader(getArguments());
		
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_list_with_header);
		_viewInfoString = (TextView) view.findViewById(R.id.infoString);
		_viewList = (ListView) view.findViewById(android.R.id.list);
		
		setEmptyViewFor(_viewList);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// Because the instance is retained, _data and _adapter persist while the views are
		// rebuilt, which is why the branch below separates a first start from a re-attach.
		setRetainInstance(true);
		
		setHasOptionsMenu(true);
		
		// The format comes from a string resource here, while the balances list reads its format
		// from an agent attribute.
		_infoStringFormatter = new InfoStringFormatter(getString(R.string.balance_info_string));
		
		initLoader(getArguments());
		
		// A first creation builds the holder and adapter and starts loading. After recreation with
		// a finished load, the retained items are rebound instead. During a running load,
		// onLoadFinished fills the adapter.
		if (_data == null) {
			_data = new BalanceDocDebtsData();
			_adapter = new BalanceDocDebtsAdapter(getActivity());
			startLoader(getArguments());
		} else if (!isLoading()) {
			_adapter.setData(_data.getItems());
			showInfoString();
		}
		
		// This runs in both branches because onCreateView creates a new ListView each time, even
		// when the adapter is retained.
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_clickListener);
	}
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_balance_doc_debts, menu);
        _menu = menu;
        // Before the data is initialized, the pay-all item keeps its visibility from the menu
        // resource; onLoadFinished invalidates the menu, so this runs again once loading ends.
        if(_data != null &&_data.isInitialized()) {
            updateOptionMenu();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void updateOptionMenu() {
        if(_menu != null) {
            MenuItem menuItem = _menu.findItem(R.id.action_pay_all);
            menuItem.setVisible(_data.isPayAllAvailable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_pay_all) {
            Bundle bundle = new Bundle();
            // The sum is rounded to currency precision before it is formatted into the
            // confirmation text.
            double debtsSum = RounderUtils.roundCurrency(_data.getDebtsSum());
            bundle.putString("message", getString(R.string.MSG_CREATE_ALL_PAYMENTS,
                    RounderUtils.money(debtsSum)));
            DialogsFragment.twoButtonDialog(this, DIALOG_CREATE_ALL_PAYMENTS, bundle);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfoString() {
		// The info line is rebuilt from the whole item list each time, using the formatter created
		// in onActivityCreated.
		UtilityStorage utilityStorage = new UtilityStorage(_data.getItems());
		String info = _infoStringFormatter.makeInfoString(getContext(), utilityStorage);
		_viewInfoString.setText(info);
	}

	@Override
	public void onLoadFinished() {
		
		ArrayList<DocumentDebt> data = _data.getItems();
		
		_adapter.setData(data);

		// Makes onCreateOptionsMenu run again, this time with initialized data, so the pay-all
		// visibility is set.
		getActivity().invalidateOptionsMenu();
		showInfoString();
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
	
	/**
	 * Returns true only when data exists, has finished initializing and holds at least one debt;
	 * before onActivityCreated it returns false.
	 */
	public boolean hasDebts() {
		return _data != null && _data.isInitialized() && _data != null && _data.getDebtsCount() > 0;
	}
}
