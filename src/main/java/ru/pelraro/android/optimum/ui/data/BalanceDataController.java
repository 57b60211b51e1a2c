/*
 * Builds the list of client balances shown on the balance screen and backs its search, filter and
 * drill-down to debt documents. initState creates a BalancesFilter, loads its saved state from
 * Options and overrides it with any values passed in the DataContainer. init then loads balances
 * through that filter and reduces each one by that person's payment sum from a database query.
 * reenterState saves the filter and reloads only when the filter screen changed it.
 * gotoBalanceDocDebt passes the chosen client, its credit conditions and a preselected
 * CreditConditionFilter to the debt documents screen.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.logic.BalanceInfo;
import ru.pelraro.android.optimum.logic.BalanceInfoGraphicalProvider;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.filters.BalancesFilter;
import ru.pelraro.android.optimum.logic.filters.CreditConditionFilter;
import ru.pelraro.android.optimum.logic.infostring.ClientStorage;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.BalanceActivity;
import ru.pelraro.android.optimum.ui.listitems.BalanceItem;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.SearchableInfo;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class BalanceDataController extends SearchableDataController
{	
	/**
	 * Each constant pairs a position in the BalancesFilter with the DataContainer key a caller can
	 * use to preset that position when entering this state.
	 */
	public static enum Filters
	{
		DebtType(0, "BalanceDataController.DEBT_TYPE");
		
		public final int index;
		public final String key;
		private Filters(int id, String paramKey)
		{
			index = id;
			key = paramKey;
		}
	}
	
	/**
	 * Keyed by person id. Created only when the first record arrives, so it stays null if the
	 * query returns no rows, and init then skips applying payments.
	 */
	private HashMap<Integer, Double> _paymentSumByPerson;
	private ArrayList<BalanceInfo> _balances;
	/**
	 * One shared instance is overwritten and returned by every getItem call, so a caller must read
	 * it before asking for the next row.
	 */
	private BalanceItem _item = new BalanceItem();
	private BalanceInfoGraphicalProvider _graphicProvider = new BalanceInfoGraphicalProvider();
	private BalancesFilter _filter;
	
	@Override
	protected boolean isSupportAsyncInitialization()
	{
		return true;
	}
	
	@Override
	protected void initState(DataContainer data)
	{
		super.initState(data);
		// The filter must exist before init runs, because init loads balances through it.
		setMarked(true);
		_filter = createFilter();
		String filterInitString = Options.get("BalancesFilter", "");
		// Saved state comes first and values passed by the caller come after it, so a value in
		// data wins over the stored one.
		_filter.loadState(new StringBuilder(filterInitString));
		if (data != null)
		{
			for (Filters filter : Filters.values())
			{
				Object value = data.get(filter.key);
				if (value != null)
					_filter.getFilter(filter.index).setValue(value);
			}
		}
		init();
		// The search index is rebuilt after init, so the positions it holds refer to the new
		// balance list.
		requerySearch();
	}

	@Override
	protected void reenterState()
	{
		super.reenterState();
		// Reload only when the filter screen changed the filter; otherwise returning here keeps
		// the current list and search. The new filter state is written to Options, so the next
		// initState starts from it.
		if (_filter != null && _filter.isChanged())
		{
			StringBuilder sb = new StringBuilder(100);
			_filter.saveState(sb);
			Options.set("BalancesFilter", sb.toString());
			init();
			requerySearch();
		}
	}

	@Override
	protected Class<? extends Activity> activityClass()
	{
		return BalanceActivity.class;
	}

	private void init()
	{
		// Balances are loaded before the payment query runs, and payments are applied to this
		// fresh list only after it finishes.
		_balances = Balances.getBalanceInfo(_filter);
		
		PersistentFacade.getInstance().execQuery(new QueryMapper() {

			@Override
			protected DbOperation getQuery()
			{
				int agentId = Persons.getAgentId();
				int balanceUseType = Persons.getAgentAttributeInteger(Attributes.ID.OFID_BALANCE_USE_DOCS);
				int option174 = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES);
				return DbOperations.getPersonsPaymentSums(agentId, 
						Order.affectsOnBalance(), 
						option174,
						balanceUseType);
			}
			
			@Override
			protected boolean handleRecord(Cursor c, SQLiteDatabase db)
			{
				if (_paymentSumByPerson == null)
					_paymentSumByPerson = new HashMap<Integer, Double>(c.getCount());
				
				// Column 0 is the person id and column 1 the payment sum. If an id appears again,
				// its later row replaces the earlier sum.
				_paymentSumByPerson.put(c.getInt(0), c.getDouble(1));
				
				return true;
			}
		});
		
		if (_paymentSumByPerson != null)
		{
			for (BalanceInfo balance : _balances)
			{
				Double paymentSum = _paymentSumByPerson.get(balance.getPersonId());
				
				// Balances whose person has no row in the query are left unchanged.
				if (paymentSum != null)
					balance.applyPayments(paymentSum);
			}
		}
	}

	@Override
	public List<ISearchableItem> getSearchableItems()
	{
		List<ISearchableItem> searchableItems = new ArrayList<ISearchableItem>(_balances.size());
		for (int i = 0; i < _balances.size(); i++)
		{
			BalanceInfo info = _balances.get(i);
			// Each searchable entry stores its index in _balances, which getItem uses after
			// getItemId maps a visible position back.
			searchableItems.add(new SearchableInfo(info.getClientName(), info.getClientShortName(), i));
		}
		return searchableItems;
	}
	
	@Override
	public BalanceItem getItem(int position)
	{
		// Turns the position in the searched or filtered list into an index in _balances.
		position = getItemId(position);
		BalanceInfo binfo = _balances.get(position);
		if (binfo == null)
			return null;
		
		_item.clientName = binfo.getClientShortName();
		_item.balance = binfo.getBalance();
		_item.date = binfo.getDate();
		_item.debt = binfo.getDebt();
		_item.limit = binfo.getLimit();
		_item.daysLeft = binfo.getDaysLeft();
		_item.color = _graphicProvider.colorFor(binfo);
		
		return _item;
	}
	
	public BalanceInfo getItemInfo(int position)
	{
		// Takes an index into _balances directly and does no getItemId mapping.
		return _balances.get(position);
	}
	
	private BalancesFilter createFilter()
	{
		BalancesFilter.Parameters param = new BalancesFilter.Parameters(
				getResources().getStringArray(R.array.balances_filter_captions), 
				getResources().getStringArray(R.array.balances_filter_default_values));
		param.setDebtTypes(getResources().getStringArray(R.array.type_debt));
		param.setCreditConditions(Balances.getCreditConditions(getString(R.string.balance_without_credit)));
		param.setAttributes(Persons.getFilterAttributes());
		return new BalancesFilter(param);
	}
	
	@Override
	public BalancesFilter getFilter()
	{
		return _filter;
	}
	
	public double getAllDebt()
	{
		// Adds the debts of every loaded balance, whether or not search hides it. An empty list
		// gives 0.
		double sum = 0;
		for (BalanceInfo bi : _balances)
		{
			sum += bi.getDebt();
		}
		return sum;
	}
	
	private ArrayList<Entity> getCreditConditions(int clientId)
	{
		return Balances.getCreditConditions(clientId, getString(R.string.balance_without_credit));
	}
	
	private Person getClient(int clientId)
	{
		return Persons.getClient(clientId);
	}
	
	/**
	 * Returns null when there are no conditions, or when the only entry has id -1, so nothing is
	 * left to choose. For example, [id -1] gives null, while [id -1, id 5] gives a filter with
	 * both entries.
	 */
	private CreditConditionFilter createCreditConditionFilter(ArrayList<Entity> credits)
	{
		CreditConditionFilter filter = null;
		if (credits.isEmpty())
			filter = null;
		else if (credits.size() == 1 && credits.get(0).id() == -1)
			filter = null;
		else
		{
			CreditConditionFilter.Parameters pr = new CreditConditionFilter.Parameters();
			pr.setConditions(credits);
			pr.setCaption(getString(R.string.credit_condition));
			filter = new CreditConditionFilter(pr);
		}
		return filter;
	}

	public void gotoBalanceDocDebt(int position)
	{
		// The position is used as a direct index into _balances.
		BalanceInfo info = _balances.get(position);
		int clientId = info.getPersonId();
		ArrayList<Entity> credits = getCreditConditions(clientId);
		
		DataContainer data = new DataContainer();
		data.put(Person.class, getClient(clientId));
		data.put(Entity.class, credits);
		
		CreditConditionFilter filter = createCreditConditionFilter(credits);
		if (filter != null)
		{
			ArrayList<IValue> values = filter.getValues();
			if (values != null)
			{
				// The filter entry whose ObjId matches this balance's dict id and id gets
				// selected. If none matches, the filter keeps its own initial value.
				ObjId infoId = new ObjId(info.getDictId(), info.getId());   
				for (int i = 0; i < values.size(); i++)
				{
					final IValue value = values.get(i);
					if (value instanceof Entity)
					{
						ObjId id = ((Entity)value).getObjId();
						if (id.equals(infoId))
						{
							// Selects by index in the value list, and break stops at the first
							// match.
							filter.setValue(i);
							break;
						}
					}

				}
			}
		}
		
		// The filter may be null; the detail state then passes a null credit condition to its
		// init.
		data.put(CreditConditionFilter.class, filter);
		gotoStateKeepAlive(BalanceDocDebtDataController.class, data);
	}
	
	public void gotoFilter()
	{
		DataContainer data = new DataContainer();
		data.put("filter", _filter);
		gotoStateKeepAlive(FilterDataController.class, data);
	}
	
	public String getBalanceCaption()
	{
		String caption = null;
		// The caption follows OFID_MASTER_BALANCES: 0, 1 and 2 each have their own header, and any
		// other value gets the generic one.
		switch (Persons.getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES))
		{
		case 0:
			caption = getString(R.string.balance_activity_header_putlets);
			break;
		case 1:
			caption = getString(R.string.balance_activity_header_master);
			break;
		case 2:
			caption = getString(R.string.balance_activity_header_legal);
			break;
		default:
			caption = getString(R.string.balance_activity_header);
			break;
		}
		return caption;
	}
	

	public String getItemDescription(Person person)
	{
		StringBuilder sb = new StringBuilder();

		// The format comes from an agent attribute; if it is null, the description is an empty
		// string.
		String format = Persons.getAgentAttributeString(Attributes.ID.OFID_INFO_FORMAT_BALANCE);
		final String sInfoString = getInfoString(format, person);
		if (sb.length() > 0 && sInfoString.length()>0)
		{
			sb.append("\n");
		}
		sb.append(sInfoString);

		return sb.toString();
	}

	private String getInfoString(String format, Person person)
	{
		if (format==null)
		{
			return new String();
		}

		InfoStringFormatter formatter = new InfoStringFormatter(format);
		// The formatter fills the format from the person's data through ClientStorage.
		return formatter.makeInfoString(new ClientStorage(person));
	}
}
