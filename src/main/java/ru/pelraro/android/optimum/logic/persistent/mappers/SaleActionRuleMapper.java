/*
 * Records a SaleActionRule's use in DS_SalesRulesUsed, then passes the rule on to
 * ReflectionMapper's put. It supplies no fetch query or parameters. What the REPLACE writes
 * depends on param: a Person records a view, and anything else is treated as a SaleAction and
 * records the use count. Nothing is written when the rule is not marked changed.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;

public class SaleActionRuleMapper extends ReflectionMapper<SaleActionRule>  {

    public SaleActionRuleMapper() throws
        SecurityException, NoSuchMethodException, InvalidClassException {
    }

	@Override
    protected String getFetchQuery() {
    	return null;
    }

    @Override
    protected Object[] getParameters(Object param) {
    	return null;
    }
	
	@Override
	public void put(SQLiteDatabase db, SaleActionRule object, Object param)
			throws SQLiteException, IOException {
		// An unchanged rule skips both the REPLACE and super.put.
		if (object.isChanged()) {
			if (param instanceof Person) {
	            final int fid = ((Person) param).id();
	            // For a view, MasterFID is the current agent, UseCount is -1, ViewDate is now and
	            // fState is 1.
	            DbHelper.execSQL(db, "REPLACE INTO DS_SalesRulesUsed (srID, MasterFID, fID, UseCount, ViewDate, fState) " +
	                          "VALUES (?, ?, ?, ?, ?, ?)",
	                          object.id(), //srID
	                          Persons.getAgentId(), //agentID
	                          fid, //fID
	                          -1, //useCount
	                          DateUtils.now(), //viewDate
	                          1); //state
			} else {
				int status;
				// fState becomes 5 when the "Server version" option is 167 or higher, and 1
				// otherwise.
				if (Options.getInstance().get("Server version").getInteger() >= 167) {
					status = 5;
				} else {
					status = 1;
				}

	            final int myDatabaseHasIssueInNotMatchingDS_SalesRulesUsedMasterFIDandDocMasterFID = -1;
	            
	            SaleAction action = (SaleAction) param;
	            // In this branch MasterFID is written as -1, fID is the document's client, and
	            // ViewDate is Invalid.Time.
	            DbHelper.execSQL(db, "REPLACE INTO DS_SalesRulesUsed (srID, MasterFID, fID, UseCount, ViewDate, fState) " +
	                          "VALUES (?, ?, ?, ?, ?, ?)",
	                          object.id(), //srID
	                          myDatabaseHasIssueInNotMatchingDS_SalesRulesUsedMasterFIDandDocMasterFID, //agentID
	                          action.getClient().id(), //fID
	                          object.useCount(), //useCount
	                          Invalid.Time, //viewDate
	                          status); //state
			}

            // The flag is cleared only after the REPLACE succeeds, so if it throws, the rule stays
            // changed and a later put writes it again.
            object.setUnchanged();

            super.put(db, object, param);
		}
	}
}
