/*
 * Loads a person's unpaid documents as DocumentDebt objects. getDebtValue builds a cut-off date
 * from the first balance's defer days plus an agent attribute. It picks the master-level or
 * trade-outlet query according to Balances.useMasterBalance. It then runs the query through a
 * private QueryMapper subclass that turns each cursor row into one DocumentDebt. The
 * documents-usage mode passed to both queries comes from one of two agent attributes.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Debts {

	private Debts() {}
	
	/**
	 * Prefers OFID_BALANCE_USE_DOCS and falls back to ATTR_DEBT_USE_DOCS only when the first
	 * attribute is absent (null).
	 */
	private static int documentsUsingMode() {
		int balanceMode = 0;
		AttributeValue val = Persons.getAgentAttribute(Attributes.ID.OFID_BALANCE_USE_DOCS);
		if (val == null) {
			balanceMode = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_DEBT_USE_DOCS);
		} else {
			balanceMode = val.getInteger();
		}
		return balanceMode;
	}
	
	public static ArrayList<DocumentDebt> getDebtValue(Person person) {

		ArrayList<BalanceInfo> balances = Balances.getBalanceFor(person, null);
		// Only the first balance's defer days count, and 0 is used when there are no balances.
		// Example: 5 defer days plus an attribute of 2 put the cut-off date 7 days before now.
		int remainderTime = ((balances.isEmpty()) ? 0 : balances.get(0)
				.getDeferDays()) + Persons.getAgentAttributeInteger(Attributes.ID.OFID_DEFER_DAYS_DEBT);
		Date toDate = DateUtils.addDays(DateUtils.now(), -remainderTime);
		
		DbOperation output;
		
		if (Balances.useMasterBalance()) {
			Person master = person.getOwner();
			// Master mode needs an owner; without one the method logs a warning and returns an
			// empty list without querying.
			if (master == null) {
				Logger.warn("Debts", "Can't get debt value, because there is no owner for person fid=%d", person.id());
				return new ArrayList<DocumentDebt>();
			}
			output = DbOperations.getDocumentsDebtsForMaster(master.id(), 
					master.isJuridicalPerson(), toDate, documentsUsingMode());
		} else {
			output = DbOperations.getDocumentsDebtsForTradePutlet(person.id(),
					toDate, documentsUsingMode());
		}

		QueryDebts query = new QueryDebts(output);

		PersistentFacade.getInstance().execQuery(query);
		return query.result();
	}

	private static class QueryDebts extends QueryMapper {

		QueryDebts(DbOperation operation) {
			_dbo = operation;
		}

		public ArrayList<DocumentDebt> result() {
			
			// Never returns null: a query that produced no rows yields an empty list.
			return _docs == null ? new ArrayList<DocumentDebt>(0) : _docs;
		}

		@Override
		protected DbOperation getQuery() {

			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
			
			// The list is created on the first row and sized from the cursor's row count.
			if (_docs == null)
				_docs = new ArrayList<DocumentDebt>(cursor.getCount());
			
			int i = 0;

			int clientId = cursor.getInt(i++); // 0
			String docName = cursor.getString(i++); // 1
			double sum = cursor.getDouble(i++); // 2
			Date date = DateUtils.from(cursor.getDouble(i++)); // 3
			Date validTo = DateUtils.from(cursor.getDouble(i++)); // 4
			int type = cursor.getInt(i++); // 5
			double incSum = cursor.getDouble(i++); // 6
			
			// Example: a sum of 1000 with 400 in column 6 gives a remaining value of 600.
			double valueSum = sum - incSum;
			
			String currDate = cursor.getString(i++); // 7
			// Column 11 is read by absolute index and columns 8 to 10 are skipped, so the query
			// must keep the legal id at that position.
			int legalId = cursor.getInt(11); // 11

			Document.ID id = new Document.ID(type, legalId);

			DocumentDebt v = new DocumentDebt(docName, date, validTo, sum,
					valueSum, clientId, currDate, id);

			_docs.add(v);
			return true;
		}

		private ArrayList<DocumentDebt> _docs;
		private final DbOperation _dbo;
	}
}
