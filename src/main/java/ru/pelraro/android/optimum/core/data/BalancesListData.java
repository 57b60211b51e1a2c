/*
 * Builds the balance list screen data in init. It loads BalanceInfo rows filtered by debt type,
 * credit object and an optional pair of ids from an expandable filter. It then queries per-person
 * payment sums and applies each sum to the row with the matching person id. Finally it colours
 * each row and adds up the total debt. getList and getSumAllDebt return these results.
 */
package ru.pelraro.android.optimum.core.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.BalanceInfo;
import ru.pelraro.android.optimum.logic.BalanceInfoGraphicalProvider;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class BalancesListData extends InitableImpl {

	private ArrayList<BalanceInfo> _balances;
	private BalanceInfoGraphicalProvider _graphicProvider;
	private double _sumAllDebt;
	private SparseArray<Double> _paymentSumByPerson;

	@Override
	public void init(Bundle args) {
		// Missing keys give a debt type of -1 and a null credit object.
		int debtType = args.getInt("key_debt_type", -1);
		ObjId creditObj = (ObjId) args
				.getSerializable("key_credit_obj_id");
		ExpandableFilter.Value attr = (ExpandableFilter.Value)args
				.getSerializable("key_attr");

		// Without a filter value, both filter ids are passed as -1.
		_balances = Balances.getBalanceInfo(debtType, creditObj, attr != null ? attr.firstId() : -1, attr != null ? attr.secondId() : -1);

        PersistentFacade.getInstance().execQuery(new QueryMapper() {
            @Override
            protected DbOperation getQuery() {
                // The query is parameterised by the agent id, two agent attributes (date mode and
                // branch) and the order set that affects balances.
                int agentId = Persons.getAgentId();
                int dateAttr =  Persons.getAgentAttributeInteger(Attributes.ID.OFID_BALANCE_USE_DOCS);
                int branchId =  Persons.getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES);
                return DbOperations.getPersonsPaymentSums(agentId,
                        Order.affectsOnBalance(),
                        branchId,
                        dateAttr);
            }

            @Override
            protected boolean handleRecord(Cursor c, SQLiteDatabase db) {

                // The map is created on the first record, sized from the cursor's row count. When
                // there are no rows it stays null, which the loop below checks for.
                if (_paymentSumByPerson == null)
                    _paymentSumByPerson = new SparseArray<Double>(c.getCount());

                // Column 0 is taken as the person id and column 1 as the sum; a repeated person id
                // overwrites the earlier sum.
                _paymentSumByPerson.put(c.getInt(0), c.getDouble(1));

                return true;
            }
        });

		_graphicProvider = new BalanceInfoGraphicalProvider(getContext());
		// Reset here so the total covers only the rows loaded by this init call.
		_sumAllDebt = 0;
		
		for (BalanceInfo info : _balances) {
            if (_paymentSumByPerson != null) {
                // Persons with no payment row are left as loaded.
                Double paySum = _paymentSumByPerson.get(info.getPersonId());
                if (paySum != null)
                    info.applyPayments(paySum);
            }
			info.setColor(_graphicProvider.colorFor(info));
			// The debt is read after applyPayments and after colouring; debts of 300 and 200 give
			// a total of 500.
			_sumAllDebt += info.getDebt();
		}
	}
	
	public ArrayList<BalanceInfo> getList() {
		return _balances;
	}
	
	public double getSumAllDebt() {
		return _sumAllDebt;
	}
}
