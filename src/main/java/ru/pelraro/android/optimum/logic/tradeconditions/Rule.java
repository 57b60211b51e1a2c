/*
 * Base for a persisted sales rule that checks its conditions against a client document, a client
 * alone or a bare document. The condition list and the condition objects are loaded from the
 * database on first use and cached per instance. The header fields (exID and validity dates) come
 * from a separate query that runs once. All three check methods share one loop: value conditions
 * are skipped, and consecutive conditions that compare equal form a group that passes if any
 * member passes. The loop stops at the first group that failed.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ObjectEquality;

@PersistentObject(table = "DS_SalesRules")
public abstract class Rule<T extends ConditionObject> implements IRule<T> {
	
	@DatabaseField(name="ID")
	private int _id;

	@DatabaseField(name="Priority")
	private int _priority;
	
	/**
	 * Filled by the first conditions(...) call and reused afterwards, whatever document later
	 * calls pass.
	 */
	private List<Condition> _conditions;
	private List<T> _objects;

	private String _exId;
	private Date _dateBegin;
	private Date _dateEnd;
	/**
	 * Set before the header query runs, so an empty read is not repeated and the header fields
	 * stay null.
	 */
	private boolean _isHeaderRead = false;

	@Override
	public int group() {
		return -1;
	}

	/**
	 * An empty list gives true. Example: A1 and A2 are equal and B follows. If A1 fails and A2
	 * passes, the group holds, so B is checked and its outcome is returned. If both A1 and A2
	 * fail, the loop stops on reaching B and returns false.
	 */
	@Override
	public boolean check(Document clientDoc) {
		int objectsCount = 0;
		boolean result = true;
		Condition prevCondition = null;
		for(Condition condition: conditions(clientDoc)){
			if (condition.isValueCondition())
				continue;
			// A new group starts here, so the previous group's outcome is final and a failure ends
			// the check.
			if (!condition.equals(prevCondition)) {
				if (!result)
					break;
				objectsCount = 0;
			}
			// Once a member of the group has passed, the rest of the group is skipped.
			if (objectsCount == 0) {
				boolean cond = condition.check(new ConditionSubject(clientDoc));
				boolean ans = cond 
						&& checkOtherSaleActions(clientDoc, condition); 
				result = ans;
				if (result) objectsCount++;
			}
			prevCondition = condition;
		}
		return result;
	}	

	/**
	 * Applies only to an ItemsDocument that has a session and to an ObjectEquality condition;
	 * otherwise the result is true.
	 */
	private boolean checkOtherSaleActions(Document clientDoc, Condition condition) {
		boolean result = true;
		if (clientDoc instanceof ItemsDocument) {
			boolean isObjectEquality = condition instanceof ObjectEquality;
			if (isObjectEquality && clientDoc.session() != null) {
				for (Document sessionDoc : clientDoc.session()) {
					if (sessionDoc instanceof SaleAction) {
						SaleAction otherSaleAction = (SaleAction)sessionDoc;
						for (Condition conditionSecond : otherSaleAction.getConditions()) {
							if (isObjectEquality || !((ObjectEquality)condition).equals(conditionSecond))
								continue;
							result = ( otherSaleAction.getActionUseCount() == 0 );
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Проверка условий правила, не учитывающих значения, по клиенту (без документа);
	 * client может отсутствовать (null).
	 */
	public boolean checkNonValueConditions(Person client) {
		int objectsCount = 0;
		boolean result = true;
		Condition prevCondition = null;
		for (Condition condition : conditions()) {
			if (condition.isValueCondition())
				continue;
			if (!condition.equals(prevCondition)) {
				if (!result)
					break;
				objectsCount = 0;
			}
			if (objectsCount == 0) {
				// The subject is built from the client alone, and checkOtherSaleActions is not
				// consulted.
				result = condition.check(new ConditionSubjectClient(client));
				if (result) objectsCount++;
			}
			prevCondition = condition;
		}
		return result;
	}

	/**
	 * Проверка условий правила, не учитывающих значения, по документу; document может
	 * отсутствовать (null).
	 */
	public boolean checkStaticConditions(Document document) {
		int objectsCount = 0;
		boolean result = true;
		Condition prevCondition = null;
		// Goes through conditions(document), so if this is the first call, this document decides
		// which list is cached.
		for (Condition condition : conditions(document)) {
			if (condition.isValueCondition())
				continue;
			if (!condition.equals(prevCondition)) {
				if (!result)
					break;
				objectsCount = 0;
			}
			if (objectsCount == 0) {
				result = condition.check(new ConditionSubject(document));
				if (result) objectsCount++;
			}
			prevCondition = condition;
		}
		return result;
	}

	@Override
	public final int id() {
		return _id;
	}

	public final String exID() {
		readHeader();
		return _exId;
	}

	public final Date getDateBegin() {
		readHeader();
		return _dateBegin;
	}

	public final Date getDateEnd() {
		readHeader();
		return _dateEnd;
	}

	/**
	 * exID and the validity period are not among the columns the rule queries select, so they are
	 * read from DS_SalesRules once, on first use.
	 */
	private void readHeader() {
		if (_isHeaderRead)
			return;
		_isHeaderRead = true;
		PersistentFacade.getInstance().execQuery(new QueryMapper() {
			@Override
			protected DbOperation getQuery() {
				return DbOperations.getSalesRuleHeader(id());
			}

			@Override
			protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
				_exId = c.getString(0);
				// Null date columns stay null instead of being converted.
				_dateBegin = c.isNull(1) ? null : DateUtils.from(c.getDouble(1));
				_dateEnd = c.isNull(2) ? null : DateUtils.from(c.getDouble(2));
				return true;
			}
		});
	}

	@Override
	public final int priority() {
		return _priority;
	}
	
	/**
	 * Subclasses may pick conditions by document through getConditions(int, Document), but only
	 * the first caller's document counts because of the cache.
	 */
	protected final List<Condition> conditions(Document clientDoc) {
		if (_conditions == null) {
			_conditions = getConditions(this.id(), clientDoc);
		}
		return _conditions;
	}

	@Override
	public final List<Condition> conditions() {
		// A document-dependent subclass sees no document if this is the first call.
		return conditions(null);
	}
	
	@Override
	public final List<T> objects() {
		// Loaded once per instance; callers get a read-only view of the cached list.
		if (_objects == null) {
			_objects = getConditionObjects(this.id());
		}
		
		return Collections.unmodifiableList(_objects);
	}
	
	/**
	 * The default ignores the document and loads the rule's conditions by id.
	 */
	protected List<Condition> getConditions(int ruleId, Document clientDoc) {
		return getConditions(ruleId);
	}	
	
	protected List<Condition> getConditions(int ruleId) {
		return PersistentFacade.getInstance().getCollection(Condition.class, 
				DbOperations.getRuleConditions(ruleId));
	}	
	
	protected abstract List<T> getConditionObjects(int ruleId);	
	
}
