/*
 * Rule type 40000076 whose conditions are loaded per document: the query gets the client, the
 * client's owner, the juridical person and the agent ids so conditions can be narrowed to them.
 * The allowed payment types and the restricted nodes come from separate queries keyed by this
 * rule's id, not from condition objects.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;

public final class PaymentTypeRestrictionRule extends Rule<ConditionObject> {
	public static final int TYPE_ID = 40000076;

	@Override
	protected List<Condition> getConditions(int id, Document doc) {
		// Without a document (conditions(), checkNonValueConditions) no client values are known,
		// so no condition type is excluded for them.
		if (doc == null)
			return PersistentFacade.getInstance().getCollection(Condition.class,
					DbOperations.getPaymentTypeRestrictionRuleConditions(id, -1, -1, -1, -1));
		// With a document, its client and juridical person must be non-null; a client without an
		// owner only logs a warning and passes -1 for the owner.
		Person owner = doc.getClient().getOwner();
		if (owner == null)
			Logger.warn(
					"PaymentTypeRestrictionRule",
					"There is no owner firm for client fid=%d. Restriction rules could be incorrect.",
					doc.getClient().id());
		return PersistentFacade.getInstance().getCollection(
				Condition.class,
				DbOperations.getPaymentTypeRestrictionRuleConditions(id,
                        doc.getClient().id(),
						owner == null ? -1 : owner.id(),
						doc.getJuridicalPerson().id(), doc.getId().agentId()));
	}
	
	@Override
	protected List<ConditionObject> getConditionObjects(int id) {
		// Condition objects do not apply to this rule, so this always throws and callers use
		// types() instead.
		throw new UnsupportedOperationException(
				"Use types() method instead");
	}
	
	public List<PaymentType> types() {
		return PersistentFacade.getInstance().getCollection(
				PaymentType.class, DbOperations.getPaymentTypesForRestrictionRule(id()));
	}

	/**
	 * Each call runs a fresh query; results are not cached.
	 */
	public List<ObjId> restrictions() {
		return PersistentFacade.getInstance().getCollection(
				ObjId.class, DbOperations.getNodesForRestrictionRule(id()));
	}

    @Override
    public String name() {
        return null;
    }

}
