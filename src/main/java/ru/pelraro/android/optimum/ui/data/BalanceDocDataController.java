/*
 * Lists the documents that make up a client's balance under the selected credit condition. It can
 * switch to the debt documents screen with the same client, conditions and filter.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.BalanceDocument;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.ui.BalanceDocumentsActivity;
import ru.pelraro.android.optimum.ui.listitems.BalanceDocItem;

public class BalanceDocDataController extends BalanceDetailDataController
{
	private ArrayList<BalanceDocument> _docs;

	@Override
	protected void init(Person client, Entity credit)
	{
		// Called on entry and on re-entry, so a filter change reloads the list.
		_docs = Balances.getBalanceDocuments(client, credit);
	}
	
	@Override
	protected Class<? extends Activity> activityClass()
	{
		return BalanceDocumentsActivity.class;
	}
	
	@Override
	public int getItemCount()
	{
		return _docs.size();
	}

	@Override
	public BalanceDocItem getItem(int position)
	{
		BalanceDocument doc = _docs.get(position);
		// A new item is built on every call, so returned items stay valid after later calls.
		BalanceDocItem item = new BalanceDocItem();

		item.date = doc.getDate();
		item.shortNameTypeDoc = doc.getShortNameTypeDoc();
		item.numberDoc = doc.getNumberDoc();
		item.summDoc = doc.getSummDoc();
		item.balanceDoc = doc.getBalanceDoc();
		
		return item;
	}

	public void gotoBalanceDocDebt()
	{
		// gotoState is called with the same client, credit list and filter.
		gotoState(BalanceDocDebtDataController.class, container());
	}
}
