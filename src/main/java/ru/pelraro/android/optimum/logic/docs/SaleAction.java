/*
 * Set-sale document driven by a SaleActionRule: the rule id is stored in the action-id attribute,
 * rule() loads the rule lazily or setRule replaces it, and rule amounts are cached in a
 * SaleActionAmounts built from this document. Setting a rule trims items to what the rule allows,
 * accepting records how many times the action was used, and every item change writes a discount
 * detail under the rule id. Warehouse use, store, storage and amount limitation follow the master
 * document. accept, onChange, getActionUseCount, isAloneObject and getObjectDictId read the rule
 * field directly, so rule() or setRule must have set it first.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.SaleActionAmounts;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.NoSaleActionConstraint;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionUsed;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * 
 * Реализация документа "Комплектная распродажа"
 * 
 * 
 */

public final class SaleAction extends ItemsDocument implements IConditionUsed {

	private static final long serialVersionUID = 1L;

	public static SaleAction cast(Document doc) {
		return doc != null && doc instanceof SaleAction ? (SaleAction) doc
				: null;
	}

	// ---------------------------------------------------------------------
	// Rule
	private SaleActionRule _rule;
	private SaleActionAmounts _amounts;

	public void setRule(SaleActionRule aRule) {
		// aRule must not be null, since equals is called on it; setting the same rule again
		// changes nothing.
		if (!aRule.equals(_rule)) {
			AttributeKey key = getAttributes().findAttributeKey(Attributes.ID.ATTR_ACTION_ID);
			if (key == null) {
				key = new AttributeKey(Attributes.ID.ATTR_ACTION_ID);
			}
			getAttributes().setValue(key, new AttributeValue(aRule.id()));

			_rule = aRule;
			// Cleared so the first amounts() call in the loop below rebuilds the amounts from the
			// new rule.
			_amounts = null; // amounts should be re-initialized by actual rule

			// Walks backwards so that removing an item does not shift the indexes still to be
			// visited.
			for (int i = getItems().size() - 1; i >= 0; i--) {
				int productId = getItems().get(i).getItemId();

				SaleActionAmounts amounts = amounts();
				double ruleAmount = amounts.amount(productId);
				double productAmount = getItems().get(i).getAmount();

				// Products absent from the rule are removed, and others are capped at the rule
				// amount; e.g. a rule amount of 5 turns an item of 8 into 5, while an item of 3
				// stays 3.
				if (!amounts.contains(productId))
					getItems().remove(productId);
				else if (ruleAmount < productAmount)
					getItems().get(i).setAmount(ruleAmount);
			}
		}
	}

	public SaleActionRule rule() {
		if (_rule == null) {
			AttributeValue value = getAttributes().getFirstValue(Attributes.ID.ATTR_ACTION_ID);

			if (value != null) {

				// Loads the rule by the stored action id, the client id and the agent id, then
				// caches the first result; with no attribute, null is returned and nothing is
				// cached.
				DbOperation operation = DbOperations.getSaleActionRule(
						value.getInteger(), getClient().id(), getId().agentId());
				_rule = PersistentFacade.getInstance()
						.getCollection(SaleActionRule.class, operation).get(0);
			}
		}
		return _rule;
	}

	// ---------------------------------------------------------------------
	// Configuration

	public BalanceChecking useBalanceChecking() {
		return BalanceChecking.No;
	}

	@Override
	public boolean isPricing() {
		return false;
	}

	public boolean isAmountLimitationUses() {
		// Follows the master when it is an ItemsDocument, otherwise false.
		Document doc = master();
		if (doc instanceof ItemsDocument) {
			return ((ItemsDocument) doc).isAmountLimitationUses();
		}
		return false;
	}

	@Override
	public final boolean isWarehouseUses() {
		final Document master = master();
		// A merchandising master always means warehouse use; otherwise the master's type decides.
		// master() must not be null here.
		if (master.isMerchandising()) {
			return true;
		}

		return master.type().isWarehouseUses();
	}

	@Override
	public int getStoreId() {
		// An explicit store id wins; -1 means unset and falls back to the master's store, or to -1
		// when the master is not an ItemsDocument.
		if (_storeId != -1)
			return _storeId;

		final Document master = master();
		if (master instanceof ItemsDocument) // merchandising documents here
		{
			return ((ItemsDocument) master).getStoreId();
		}
		return -1;
	}

	@Override
	public Storage storage() {
		// The document's own storage comes first, then the master's when the master is an
		// ItemsDocument.
		Storage storage = super.storage();
		if (storage == null) {
			Document master = master();
			if (master instanceof ItemsDocument) // merchandising documents here
			{
				storage = ((ItemsDocument) master).storage();
			}
		}
		return storage;
	}

	@Override
	public boolean isRequiresPayment() {
		return false;
	}

	@Override
	public boolean isTrimmingUses() {
		return false;
	}

	// ---------------------------------------------------------------------
	// Validation

	@Override
	public IConstraint getValidationConstraint() {
		// The base constraint must be a Constraint for the cast to work; NoSaleActionConstraint is
		// added on top of its checks.
		final Constraint constraint = (Constraint) super
				.getValidationConstraint();
		constraint.add(new NoSaleActionConstraint());
		return constraint;
	}

	@Override
	public void accept(IConstraint constraint) throws AcceptException {
		super.accept(constraint);

		// Runs only after the base acceptance succeeds, so a failed accept records no use count.
		int actionUseCount = getActionUseCount();
		_rule.use(actionUseCount);

		// update attribute value
		final AttributeKey key = new AttributeKey(Attributes.ID.ATTR_ACTION_REPEAT_COUNT);
		final AttributeValue value = new AttributeValue(actionUseCount);

		// The same count is also kept as the repeat-count attribute.
		getAttributes().setValue(key, value);
	}

	@Override
	public boolean isReadOnly() {
		return isAccepted() || super.isReadOnly();
	}

	public final SaleActionAmounts amounts() {
		if (_amounts == null)
			_amounts = new SaleActionAmounts(this);
		return _amounts;
	}

	public final int getActionUseCount() {
		int ret = 0;

		// Over all rule objects, takes the largest value of the object's amount divided by its
		// maximum and rounded up; a rule without objects gives 0.
		for (SaleActionObject info : _rule.objects()) {
			ret = Math.max(ret,
					(int) Math.ceil(amounts().amountOf(info) / info.max()));
		}

		return ret;
	}

	@Override
	public void onChange(DocumentItem doItem) {

		// Creates the details collection on the first change so the discount entry has somewhere
		// to go.
		if (doItem.details() == null)
			doItem.setDetails(new ItemDetailsCollection());

		// The discount detail is keyed by the rule id and carries the item's current amount; it is
		// set before the base handler runs.
		doItem.details().setValue(ItemDetailsCollection.DetailType.DISCOUNT,
				_rule.id(), doItem.getAmount());

		super.onChange(doItem);
	}

	// ---------------------------------------------------------------------
	// IConditionUsed
	@Override
	public ObjectImagesCollection getImages() {
		// Goes through rule() so the rule is loaded from the attribute if it is not yet cached.
		return rule().getImages();
	}

	@Override
	public List<Condition> getConditions() {
		return rule().conditions();
	}

	public boolean isAloneObject() {
		return _rule.isAloneObjectAvailable();
	}

	public int getObjectDictId(Product product) {
		// Returns the dictionary id of the first rule object that matches the product: 1 by
		// product id, 3 by category, 4 by group, as the case comments name them; other dictionary
		// ids are skipped, and no match gives -1.
		for (SaleActionObject o : _rule.objects()) {
			switch (o.object().getDictId()) {
			case 1: // goods
				if (o.object().getId() == product.id())
					return 1;
				break;

			case 3: // categories
				if (o.object().getId() == product.categoryId())
					return 3;
				break;

			case 4: // groups
				if (o.object().getId() == product.groupId())
					return 4;
				break;

			default:
				break;
			}
		}
		return -1;
	}
}
