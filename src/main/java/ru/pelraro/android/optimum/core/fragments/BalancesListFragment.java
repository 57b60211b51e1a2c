/*
 * Lists client balances under a header that shows the total debt. A tap opens the client's balance
 * screen and a long tap shows a client info toast. The retained instance creates its data holder
 * and adapter once; the loader fills the holder, and onLoadFinished copies its list into the
 * adapter and refreshes the total. Opening a balance passes on the client id and the credit filter
 * from the hosting BalancesListActivity, and returning from that screen reloads with the current
 * filter bundle.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.BalancesListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.BalancesListData;
import ru.pelraro.android.optimum.core.listitems.BalancesListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.BalanceInfo;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.infostring.ClientStorage;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class BalancesListFragment extends ProgressFragment {

	private BalancesListData _data;
	private ListView _viewList;
	private BalancesListAdapter _adapter;
	private TextView _viewInfoString;
	/**
	 * Stays null when the agent has no balance info format, and the long-tap toast then gets an
	 * empty body.
	 */
	private InfoStringFormatter _infoStringFormatter = null;
	/**
	 * Request code for the balance screen; whatever its result code, the return only triggers a
	 * reload.
	 */
	private static final int VIEW_BALANCE = 100;
		
	public static ProgressFragment getInstance(Bundle args) {
		BalancesListFragment instance = new BalancesListFragment();
		instance.setArguments(args);
		return instance;
	}
	
	AdapterView.OnItemClickListener _clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index,
				long l) {
			
			BalanceInfo item = getItem(index);
			gotoBalance(item);
		}
	};

	AdapterView.OnItemLongClickListener _longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index,
									   long l) {

			BalanceInfo item = getItem(index);
			showBalanceInfoToast(item);
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = super.onCreateView(inflater, container, savedInstanceState);
		
		setContentView(inflater, R.layout.fragment_list_with_header);
		setHasOptionsMenu(true);
		
		_viewInfoString = (TextView) root.findViewById(R.id.infoString);
		_viewList = (ListView) root.findViewById(android.R.id.list);
		
		setEmptyViewFor(_viewList);
		
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);

		// The format is read on every activity creation, so a retained instance picks up the
		// current agent attribute.
		String infoStringFormat = Persons.getAgentAttributeString(Attributes.ID.OFID_INFO_FORMAT_BALANCE);

		if (infoStringFormat != null) {
			_infoStringFormatter = new InfoStringFormatter(infoStringFormat);
		}
		
		initLoader(getArguments());
		
		// Only the first creation builds the holder and adapter and starts a load. A re-attach
		// after a finished load just refreshes the header, since the retained adapter still holds
		// its data.
		if (_data == null) {
			_data = new BalancesListData();
			_adapter = new BalancesListAdapter(getActivity());
			startLoader(getArguments());
		} else if (!isLoading()) {
			updateInfoString();
		}
		
		// Listeners and the adapter are bound again each time because onCreateView creates a new
		// ListView.
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_clickListener);
		_viewList.setOnItemLongClickListener(_longClickListener);
	}

	/**
	 * The toast title is the short client name from the balance row, and its body is the formatted
	 * client info rendered as HTML.
	 */
	private void showBalanceInfoToast(BalanceInfo info) {

		Person client = Persons.getClient(info.getPersonId());
		String balanceDate = info.getClientShortName();
		String infoString = new String();

		if (_infoStringFormatter != null) {
			ClientStorage clientStorage = new ClientStorage(client);
			infoString = _infoStringFormatter.makeInfoString(getContext(), clientStorage);
		}

		Toaster.showExtendedToast(getActivity(), balanceDate, Html.fromHtml(infoString));
	}
	
	@Override
	public void onDestroy() {
		// The adapter is null if the fragment is destroyed before onActivityCreated has run.
		if (_adapter != null) {
			_adapter.onDestroy();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onLoadFinished() {
		_adapter.setData(_data.getList());
		updateInfoString();
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
	
	private void updateInfoString() {
		
		// Shows the total debt over all loaded balances, formatted with RounderUtils.money.
		_viewInfoString.setText(getActivity().getString(R.string.balance_info,
				RounderUtils.money(_data.getSumAllDebt())));
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case VIEW_BALANCE : {
				// Reloads with the current filter bundle instead of the original arguments, so the
				// list and total are refreshed after the balance screen closes.
				startLoader(getFilterBundle());
				break;
			}
		}
	}
	
	/**
	 * Filtering is done by the adapter alone: no reload starts and the header total is not
	 * recomputed.
	 */
	public void searchQuery(String query) {
		_adapter.filterByQuery(query);
	}
	
	public void searchById(int code) {
		_adapter.filterById(code);
	}
	
	private void gotoBalance(BalanceInfo client) {
		
		// The host must be a BalancesListActivity; the credit object from its filter is passed on
		// under a different key.
		Bundle filterArgs = ((BalancesListActivity) getActivity()).getFilterBundle();
		Bundle args = new Bundle();
		args.putInt("key_client_id", client.getPersonId());
		args.putSerializable("key_credit_dict_id", filterArgs.getSerializable("key_credit_obj_id"));
		
		Intent balance = new Intent("cdc.intent.action.BALANCE_VIEW");
		// Limiting the implicit intent to this app's package keeps the action from resolving to
		// another app's activity.
		balance.setPackage(getActivity().getPackageName());
		balance.putExtra("KEY_BUNDLE", args);
		balance.putExtra("KEY_SUBTITLE", client.getClientShortName());
		startActivityForResult(balance, VIEW_BALANCE);
	}
	
	private BalanceInfo getItem(int index) {
		return _adapter.getItem(index);
	}
}
