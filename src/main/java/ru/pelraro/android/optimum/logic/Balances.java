/*
 * Builds balance, credit-condition and payment-sum queries and runs them through PersistentFacade,
 * choosing the query from agent attributes read via Persons. The OFID_MASTER_BALANCES value picks
 * which query family is used: 0 for outlet-level ("putlet") balances, 1 for owners, 2 for legal
 * persons; OFID_COMMON_BALANCES equal to 2 switches on common balances. Every method is static,
 * and the only shared state is a lazily filled list of credit conditions.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Collections;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Balances {
	/**
	 * Filled on the first call to getCreditConditionsNoCaption and then kept, so later calls
	 * return the same list without another query.
	 */
	private static ArrayList<Entity> _creditConditionsNoCaption = null;

	public static ArrayList<Entity> getCreditConditionsNoCaption() {
		if (_creditConditionsNoCaption == null) {
			_creditConditionsNoCaption = getCreditConditions("");
		} 
		return _creditConditionsNoCaption;
	}

	static public ArrayList<BalanceInfo> getBalanceInfo(int debtAgentInfo,
			ObjId objId, int plannedDateId, int paymentDateId) {
		
		DbOperation sql = null;
		// 0 is passed as the fallback value for the deferral-days attribute.
		final int showBalances = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DEFER_DAYS_DEBT, 0);
		final boolean keepCommonBalance = Balances.useCommonBalances();
		int balanceFor = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES);
	
		// Values other than 0, 1 or 2 match no case, so sql is still null when it reaches
		// getCollection.
		switch (balanceFor) {
		case 0:
			sql = DbOperations.getPutletsBalanceInfo(debtAgentInfo, objId, plannedDateId, paymentDateId,
					showBalances, keepCommonBalance);
			break;
		case 1:
			sql = DbOperations.getOwnersBalanceInfo(debtAgentInfo, objId, plannedDateId, paymentDateId,
					showBalances, keepCommonBalance);
			break;
		case 2:
			sql = DbOperations.getLegalPersonsBalanceInfo(debtAgentInfo, objId, plannedDateId, paymentDateId, 
					showBalances, keepCommonBalance);
			break;
		}
		ArrayList<BalanceInfo> res = PersistentFacade.getInstance().getCollection(BalanceInfo.class, sql);

		// Sorts the returned list in place by BalanceInfo's natural ordering.
		Collections.sort(res);
		return res;
	}

	public static ArrayList<Entity> getCreditConditions(int agentInfoId, String executorCode) {
		final DbOperation dbOperation = DbOperations.getCreditConditions(agentInfoId, executorCode);
		return PersistentFacade.getInstance().getCollection(Entity.class, dbOperation);
	}

	public static ArrayList<Entity> getCreditConditions(String jurPersonCode) {
		// Passes -1 as the agent info id, so only the code narrows the query.
		return getCreditConditions(-1, jurPersonCode);
	}

	public static ArrayList<BalanceInfo> getJurPersonBalance(
			Person legalPerson, Entity credCond) {
		// A null credit condition is passed on as a null id instead of being dereferenced.
		return getBalanceFor(legalPerson, credCond == null ? null : credCond.getObjId());
	}
	
	public static ArrayList<BalanceDocument> getBalanceDocuments(
			Person person, Entity balance) {
		int agentInfoId;
		// Juridical persons are queried by gethId(); every other person is queried by its own id.
		if(person.isJuridicalPerson()){
			agentInfoId = person.gethId();
		}
		else{
			agentInfoId = person.id();
		}
		final boolean useMasterBalance = Balances.useMasterBalance();
		DbOperation dbOperation = DbOperations.getBalanceDocuments(agentInfoId, balance, useMasterBalance);
		return PersistentFacade.getInstance().getCollection(BalanceDocument.class, dbOperation);
	}

	public static ArrayList<DocumentDebt> getBalanceDocumentsDebt(
			Person person, Entity balance) {
		int agentInfoId = person.id();
		int personId = -1;

		// The switch to gethId(), with the person's own id as personId, happens only when
		// ATTR_CHECK_DEBTS_ON_VISIT_START is 0; otherwise personId stays -1.
		if(person.isJuridicalPerson() && Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CHECK_DEBTS_ON_VISIT_START) == 0) {
			agentInfoId = person.gethId();
			personId = person.id();
		}
		
		// Master balances apply here only under the same attribute condition that also selects the
		// gethId() branch above.
		final boolean useMasterBalances = Balances.useMasterBalance() 
				&& Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CHECK_DEBTS_ON_VISIT_START) == 0;
		DbOperation dbOperation = DbOperations.getBalanceDocumentsDebt(agentInfoId, personId, balance, useMasterBalances);
		return PersistentFacade.getInstance().getCollection(DocumentDebt.class, dbOperation);
	}

	public static boolean useMasterBalance() {
		// True for any positive mode, which covers the owner (1) and legal-person (2) branches of
		// the switches.
		return Persons.getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES) > 0;
	}

	public static boolean useCommonBalances() {
		// Only the value 2 enables common balances; 0, 1 and any other value disable it.
		return Persons.getAgentAttributeInteger(Attributes.ID.OFID_COMMON_BALANCES) == 2;
	}

	private static ArrayList<BalanceInfo> getBalanceFor(int isOwnerId,
			int ownerId, ObjId credCondId) {
		
		DbOperation sql = null;
		
		// Uses the same mode selection as getBalanceInfo; an unmatched mode leaves sql null.
		int balanceFor = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES);
		switch (balanceFor) {
		case 0:
			sql = DbOperations.getBalanceForTradePutlet(isOwnerId, ownerId, credCondId);
			break;
		case 1:
			sql = DbOperations.getBalanceForOwner(isOwnerId, ownerId, credCondId);
			break;
		case 2:
			sql = DbOperations.getBalanceForLegalPerson(isOwnerId, ownerId, credCondId);
			break;
		}
		return PersistentFacade.getInstance().getCollection(BalanceInfo.class, sql);
	}

	static public ArrayList<BalanceInfo> getBalanceFor(Person filtrPerson,
			ObjId credentialsId) {
		// Starts from the agent id and keeps it only with common balances on. Otherwise it is
		// replaced by personId: a person with id 15 gives 15 for both ids, and a null person gives
		// -1 for both.
		int ownerId = Persons.getAgentId();
		int personId;
		if(filtrPerson == null){
			personId = -1;
		}
		else{
			personId = filtrPerson.id();
		}
		boolean keepCommonBalance = useCommonBalances();
		if(!keepCommonBalance){
			ownerId = personId;
		}
		ArrayList<BalanceInfo> balanceList = getBalanceFor(personId, ownerId, credentialsId);
		boolean balanceListEmpty =
			(balanceList == null || balanceList.isEmpty());
		// если общий счет не нашли для выбраного клиента и мы находимся на режиме
		// "общий счет по путевке", то пытаемся найти общий счет по родительскому клиенту-владельцу
		if (filtrPerson != null && filtrPerson.isTradePutlet()
				&& balanceListEmpty) {
			// Retries with the parent id. For example, an outlet with id 15 and gethId() 7 that
			// returned no rows is queried again with personId 7, and ownerId becomes 7 or, with
			// common balances on, the agent id.
			personId = filtrPerson.gethId();
			ownerId = keepCommonBalance ? Persons.getAgentId()
					: filtrPerson.gethId();
			balanceList = getBalanceFor(personId, ownerId, credentialsId);
		}
		return balanceList;
	}

	public static ArrayList<BalanceInfo> getBalanceForAll() {
		// Unlike getBalanceInfo, every filter is passed as -1 or null, so no single person narrows
		// the query.
		int showBalances = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DEFER_DAYS_DEBT, 0);
		boolean keepCommonBalance = useCommonBalances();
		DbOperation sql = null;
		
		switch (Persons.getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES)) {
		case 0:
			sql = DbOperations.getPutletsBalanceInfo(-1, null, -1, -1, 
					showBalances, keepCommonBalance);
			break;
		case 1:
			sql = DbOperations.getOwnersBalanceInfo(-1, null, -1, -1, 
					showBalances, keepCommonBalance);
			break;
		case 2:
			sql = DbOperations.getLegalPersonsBalanceInfo(-1, null, -1, -1, 
					showBalances, keepCommonBalance);
			break;
		}
		return PersistentFacade.getInstance().getCollection(BalanceInfo.class, sql);
	}

	static public Person getBalanceOwner(Document doc) {
		// Mode 1 calls getOwner() on the document's client; any unknown mode returns null.
		switch (Persons.getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES)) {
		case 0:
			return doc.getClient();
		case 1:
			return doc.getClient().getOwner();
		case 2:
			return doc.getJuridicalPerson();
		default:
			return null;
		}
	}

	public static double getDocumentsBalance(Person client,
			Document.ID docId, ObjId balanceID) {
		
		// A null client is sent as -1, and the document is identified by both its id and its agent
		// id.
		DbOperation dbOperation = DbOperations.getPaymentsSum(Order.affectsOnBalance(), 
				Persons.getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES), 
				Persons.getAgentAttributeInteger(Attributes.ID.OFID_BALANCE_USE_DOCS), 
				client == null ? -1 : client.id(), 
				docId.id(), docId.agentId(), balanceID);

		PersistentFacade pf = PersistentFacade.getInstance();
		Double result = pf.get(Double.class, dbOperation);
			
		// A null sum becomes 0; any other value is rounded with roundCurrency before it is
		// returned.
		return result == null ? 0 : RounderUtils.roundCurrency(result);
	}
}
