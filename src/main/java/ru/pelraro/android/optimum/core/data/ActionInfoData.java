/*
 * Prepares the rows of a sale action info screen for the action whose id arrives under "key_id".
 * init first initializes the session's sale actions manager for the current document and asks it
 * for the rule. If that fails, it searches the promo manager's actions, then records whether the
 * rule is among the currently available actions. It then flattens the rule into Info rows: one per
 * promo object, a separator header, and one per value condition comparing the document's value
 * with the condition's limit. The getters read the list that init builds, so they must be called
 * after it.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.PromoProductsManager;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;

public class ActionInfoData extends InitableImpl {
	public static final String TAG = ActionInfoData.class.getName();

	/**
	 * One display row whose filled fields depend on Type: a header has only a name, a promo object
	 * keeps its count in border, and condition rows fill every field.
	 */
	public static final class Info {
		public enum Type {
			HEADER, PROMO_OBJECT, COUNT_CONDITION, MONEY_CONDITION
		}

		private final Type _type;
		private final String _name;
		private final Double _value;
		private final String _unit;
		private final Double _border;
		private final Double _difference;

		private Info(Type type, String name, Double value, String unit,
				Double border, Double difference) {
			_type = type;
			_name = name;
			_value = value;
			_unit = unit;
			_border = border;
			_difference = difference;
		}

		static Info getHeader(String name) {
			return new Info(Type.HEADER, name, null, null, null, null);
		}

		static Info getPromoObject(String objectName, Double count, String unit) {
			return new Info(Type.PROMO_OBJECT, objectName, null, unit, count,
					null);
		}

		static Info getItemObject(String condition, Double fact, String unit,
				Double limit, Double remainder) {
			return new Info(Type.COUNT_CONDITION, condition, fact, unit, limit,
					remainder);
		}

		static Info getMoneyCondition(String condition, Double fact,
				String unit, Double limit, Double remainder) {
			return new Info(Type.MONEY_CONDITION, condition, fact, unit, limit,
					remainder);
		}

		public Type getType() {
			return _type;
		}

		public final String getName() {
			return _name;
		}

		public final Double getValue() {
			return _value;
		}

		public final String getUnit() {
			return _unit;
		}

		public final Double getBorder() {
			return _border;
		}

		public final Double getDifference() {
			return _difference;
		}
	}

	private ArrayList<Info> _info;
	/**
	 * Stays false unless init finds the rule among the sale manager's available actions.
	 */
	private boolean _canCreateAction;

	public boolean canCreateAction() {
		return _canCreateAction;
	}

	public int getItemCount() {
		return _info.size();
	}

	/**
	 * Out-of-range positions return null instead of throwing.
	 */
	public Info getItem(int pos) {
		if (pos >= 0 && pos < _info.size())
			return _info.get(pos);
		else
			return null;
	}

	public ArrayList<Info> getItems() {
		return _info;
	}

	/**
	 * Equals the number of Type constants, so adding a constant changes the result.
	 */
	public static int getInfoTypeCount() {
		return Info.Type.values().length;
	}

	@Override
	public void init(Bundle args) {
		final int actionId = args.getInt("key_id", -1);

		final SessionManager sManager = Services.getSessionManager();
		if (sManager == null) {
			Logger.error(TAG, "Could't open ActionInfoFragment. EditorManager is null");
		}

		final Document doc = sManager.getSession().getCurrentDocument();
		final SaleActionsManager man = sManager.getSession()
				.getSaleActionsManager();

        IRule<? extends ConditionObject> rule = null;
		if (man != null) {
            // The manager is initialized for the current document before the rule is fetched from
            // it.
            man.initSaleActions(doc);
			rule = man.getAction(actionId);
        }

        final PromoProductsManager promoMan = sManager.getSession()
                .getPromoManager();
        if (promoMan != null)
        {
            final List<IRule<? extends ConditionObject>> actions = promoMan.getActions();

            // Promo actions are searched only when the sale actions manager did not supply the
            // rule; the first action with a matching id wins.
            if (rule == null)
            {
                for (IRule<? extends ConditionObject> action : actions)
                {
                    if (action.id() == actionId)
                    {
                        rule = action;
                        break;
                    }
                }
            }
        }

        // With no rule, the list is left empty and canCreateAction stays false.
        if (rule == null) {
            Logger.error(TAG, "Could't create ActionInfoFragment. Rule is null");
			_info = new ArrayList<Info>();
			return;
		}

        final List<? extends IRule<? extends ConditionObject>> availableActions;
        if (man != null)
            availableActions = man.getAvailableActions(sManager.getSession());
        else
            availableActions = null;

        if (availableActions != null && availableActions.contains(rule))
            _canCreateAction = true;

		// The capacity is an upper bound: one row per object, one header, and at most one row per
		// condition, since only value conditions produce rows.
		int cnt = rule.conditions().size() + rule.objects().size() + 1;
		_info = new ArrayList<Info>(cnt);

		final ProductsTree tree = Products.getProductHierarchy();
		for (ConditionObject item : rule.objects()) {
			ProductTreeNode node;
			// Sale action objects carry their own ObjId; other objects are looked up with 1 as the
			// first ObjId part and their id as the second.
			if (item instanceof SaleActionObject)
				node = tree
						.find(((SaleActionObject) item).object());
			else
				node = tree.find(new ObjId(1, item
						.id()));
			// Objects missing from the product hierarchy get a generic unknown-object name.
			String name = node != null ? node.getData().visibleName()
					: getContext().getString(R.string.unknown_object);

			_info.add(Info.getPromoObject(name, item.max(), getContext()
					.getString(R.string.count_unit)));
		}

		_info.add(Info.getHeader(getContext().getString(
				R.string.action_conditions_separator)));

		for (Condition condition : rule.conditions()) {
			// Conditions that are not value conditions produce no row.
			if (condition.isValueCondition()) {
				ValueCondition vc = (ValueCondition) condition;
				double fact = vc.value();
				double gap = vc.valueFor(new ConditionSubject(doc));
				// fact holds the condition's own threshold and gap holds the document's current
				// value; the row takes gap as its value, fact as its border, and fact minus gap as
				// its difference. For example, a threshold of 1000 and a document total of 650
				// give value 650, border 1000 and difference 350, while a total of 1200 gives a
				// difference of -200.
				double diff = fact - gap;

				String unit = vc.unit(getContext());
				Info info;
				if (vc.isMoneyCondition()) {
					info = Info.getMoneyCondition(condition.toString(),
							Double.valueOf(gap), unit, Double.valueOf(fact),
							Double.valueOf(diff));
				} else {
					info = Info.getItemObject(condition.toString(),
							Double.valueOf(gap), unit, Double.valueOf(fact),
							Double.valueOf(diff));
				}

				_info.add(info);
			}
		}
	}

}
