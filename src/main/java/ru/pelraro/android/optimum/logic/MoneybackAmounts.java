/*
 * Storage view of how much of each invoice item a money-back order may still return. When the
 * order uses amount limits, it starts from the master invoice's item amounts and subtracts what
 * other documents already returned, read row by row through a QueryMapper. Without limits no map
 * is built, so every item counts as contained, every amount is 0 and the store is never empty.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.MoneybackOrder;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class MoneybackAmounts implements Storage {

	private Map<Integer, Double> _amounts;

	public MoneybackAmounts(MoneybackOrder doc) {
		this(doc, false);
	}

	/**
	 * exceptDocumentAmounts replaces the order's own ID in the query with an empty Document.ID;
	 * the public constructor always passes false.
	 */
	private MoneybackAmounts(final MoneybackOrder doc, final boolean exceptDocumentAmounts) {
		if (doc.isAmountLimitationUses()) {
			_amounts = new TreeMap<Integer, Double>();

			Invoice invoice = doc.master();
			for (DocumentItem item : invoice.getItems()) {
				_amounts.put(item.getItemId(), item.getAmount());
			}

			// Вычитаем количества, уже возвращенные по другим документам
			QueryMapper oper = new QueryMapper() {

				private Document.ID master = invoice.getId();
				private Document.ID slave = (exceptDocumentAmounts) ? new Document.ID() : doc.getId();

				@Override
				protected DbOperation getQuery() {
					return DbOperations.getAmountsForMoneyback(
							master.id(), master.agentId(), slave.id(), slave.agentId());
				}

				@Override
				protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {

					// Column 0 is the item ID and column 1 the returned amount; each row is
					// subtracted from the running value and floored at 0. E.g. an invoice amount
					// of 10 with rows of 4 and 8 gives 6, then 0.
					final int itemId = cursor.getInt(0);
					final double amount = cursor.getDouble(1);

					Double prev = _amounts.get(itemId);
					Double res = null;

					// An item absent from the invoice takes the row's amount itself rather than a
					// difference.
					if (prev == null) {
						res = amount;
					} else {
						res = prev - amount;
						if (res < 0.0)
							res = 0.0;
					}

					_amounts.put(itemId, res);

					return true;
				}
			};
			PersistentFacade.getInstance().execQuery(oper);
		}
	}

	@Override
	public boolean match(ProductTreeNode node) {
		// Only nodes whose object belongs to dictionary 1 can match; any other node is rejected.
		ObjId objId = node.getData().objectId();
		if (objId.getDictId() == 1) {
			return contains(objId.getId());
		}
		return false;
	}

	@Override
	public double amount(int forId) {
		if (_amounts == null)
			return 0;

		Double amount = _amounts.get(forId);
		return amount != null ? amount.doubleValue() : 0;
	}

	@Override
	public void changeAmount(int forId, double value) {
	}

	@Override
	public boolean contains(int id) {
		return _amounts == null ? true : _amounts.containsKey(id);
	}

	/**
	 * Empty only when limits apply and no item has a positive remainder.
	 */
	public boolean isEmpty() {
		if (_amounts == null)
			return false;

		for (Double value : _amounts.values()) {
			if (value > 0.0)
				return false;
		}

		return true;
	}

	@Override
	public int id() {
		return -1;
	}

	@Override
	public String name() {
		return "MoneybackAmounts";
	}
}
