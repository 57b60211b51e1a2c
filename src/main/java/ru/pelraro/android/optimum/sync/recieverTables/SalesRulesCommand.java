/*
 * Receives four sales-rule tables one after another from the same stream, in the order the
 * constructor adds them. The first row count comes from the command. A further count is read
 * before each later table only when that first count is above zero, so a zero count gives every
 * table zero rows. Any failing table makes the whole receive return false.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.TableReceive;
import ru.pelraro.android.optimum.sync.common.IAttributeIdsProvider;
import ru.pelraro.android.optimum.sync.common.Types;

public class SalesRulesCommand extends TableReceive {
	private ArrayList<TableReceive> mas = new ArrayList<TableReceive>(4);

	public SalesRulesCommand(int version,
			IAttributeIdsProvider attributeIdsProvider) {
		mas.add(new SalesRulesTable());
		mas.add(new SaleRulesConditionsTable(version));
		mas.add(new SalesRulesObjectsTable(version));
		mas.add(new SalesRulesUsedTable(attributeIdsProvider));
	}

	@Override
	public boolean noTransactionReceive(DataInputStream stream,
			SQLiteDatabase db, boolean insertData) throws IOException {
		int count = getRowsCount();

		for (int i = 0; i < mas.size(); i++) {
			TableReceive rt = mas.get(i);
			// Each table gets the command's own full-receive flag.
			rt.SetDataCount(count, isFullReceive());

			if (!rt.noTransactionReceive(stream, db, insertData)) {
                insertData = false;
            }

			if (getRowsCount() > 0 && i < mas.size() - 1) {
				count = Types.getInt(stream);
			}
		}
		return insertData;
	}
}
