/*
 * Records the usage state of a sale action rule in DS_SalesRulesUsed and then passes the rule to
 * the reflective base mapper, but only when the rule reports a change. The type of the id argument
 * decides which row is written: a Person gives an agent-level viewing record, and anything else is
 * treated as a SaleAction document.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.db.Null;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

/**
 * Маппер для сохранения/чтения скидок записи состояния правил (сколько раз правило использовал тот или иной клиент)
 *
 */

public class SaleActionRuleMapper extends ReflectionMapper<SaleActionRule> {

	public SaleActionRuleMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	public void put(SQLiteDatabase db, SaleActionRule object, Object id)
			throws SQLiteException, IOException {

		// отдельно сохраняем правило только если оно было изменено
		if (object.isChanged()) {
			
			// Person branch: MasterFID is the current agent, UseCount is -1 and ViewDate is the
			// current time. REPLACE overwrites any row that clashes on a unique key.
			if(id instanceof Person)
			{
				int clientId = ((Person) id).id();
				String sql = "REPLACE INTO DS_SalesRulesUsed " +
						"(srID, MasterFID, fID, UseCount, ViewDate, fState) " +
						"VALUES (?, ?, ?, ?, ?, ?)";
				
				DbHelper.execSQL(db, sql,
					object.id(),
					Persons.getAgentId(),
					clientId,
					-1,
					DateUtil.now(),
					1);
			}
			else
			{
				// An id that is neither a Person nor a SaleAction throws ClassCastException here.
				// This row stores MasterFID -1, the document's client, the rule's own use count
				// and Null.Time.
				SaleAction doc = (SaleAction) id;
				String query = "REPLACE INTO DS_SalesRulesUsed " +
						"(srID, MasterFID, fID, UseCount, ViewDate, fState) " +
						"VALUES (?, ?, ?, ?, ?, ?)";
				
				DbHelper.execSQL(db, query,
					object.id(),
					-1,
					doc.getClient().id(),
					object.useCount(),
					Null.Time,
					1);
			}

			// The change flag is cleared before the base put; an unchanged rule skips both writes.
			object.setUnchanged();
			super.put(db, object, id);
		}
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return null;
	}

}
