/*
 * Supplies the balance screen for a person and entity: init loads the balance records, and getItem
 * turns the record at a position into a new row with its date, balance, debt and limit.
 * gotoBalanceDocumentsDebt moves on to the debt documents, passing this state's container along.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.BalanceInfo;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.ui.JurPersonBalanceActivity;
import ru.pelraro.android.optimum.ui.listitems.JurPersonBalanceItem;

public class JurPersonBalanceDataController extends BalanceDetailDataController {

	private ArrayList<BalanceInfo> _arrs;

	@Override
	protected void init(Person p, Entity e) {
		_arrs = Balances.getJurPersonBalance(p, e);
	}
	
	@Override
	protected Class<? extends Activity> activityClass() {
		return JurPersonBalanceActivity.class;
	}

	/**
	 * _arrs is only set by init, which must run before rows are counted or read.
	 */
	public int getItemCount() { return _arrs.size(); }

	public JurPersonBalanceItem getItem(int position) {
		BalanceInfo info = _arrs.get(position);
		JurPersonBalanceItem item = new JurPersonBalanceItem();
		item.date = info.getDate();
		item.balance = info.getBalance();
		item.debt = info.getDebt();
		item.limit = info.getLimit();
		return item;
	}
	
	public void gotoBalanceDocumentsDebt() {
		gotoState(BalanceDocDebtDataController.class, container());
	}
}
