/*
 * Shows a dialog describing one sale or promo action, picked by an int id from the fragment
 * arguments. The rule is looked up in the editing session's sale actions manager first, then among
 * the promo manager's actions. If there is no session manager or no matching rule, the error is
 * logged, the fragment is dismissed and a bare dialog is returned. Otherwise the current document
 * and the rule are wrapped in ActionInfoData, which the inner Adapter reads to build its rows. A
 * neutral button is added only for rules among the session's available sale actions, and it
 * reports back to the target fragment through onActivityResult.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.CoreService;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.ActionInfoData;
import ru.pelraro.android.optimum.core.data.ActionInfoData.Info;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.PromoProductsManager;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;

public class ActionInfoDialogFragment extends DialogFragment {

    /**
     * The bundle must not be null, because onCreateDialog reads it without a check; a bundle
     * without PROMO_ACTION_ID makes the lookups run with id -1.
     */
    public static ActionInfoDialogFragment newInstance(Bundle args) {
        ActionInfoDialogFragment frag = new ActionInfoDialogFragment();

        frag.setArguments(args);
        return frag;
    }

    public static final String TAG = "ActionInfoDialogFragment";

    /**
     * Argument key for the int id of the action to describe.
     */
    public static final String PROMO_ACTION_ID = "PROMO_ACTION_ID";

    /**
     * Supplies the Adapter's rows, count and type count; it is set before the adapter is attached,
     * and only when a rule was found.
     */
    private ActionInfoData _data;
    private ListView _listView;

    @SuppressLint("InflateParams")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        int actionId = args.getInt(PROMO_ACTION_ID, -1);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        // Every lookup below goes through this manager's session, so without it there is nothing
        // to show.
        SessionManager editingManager = CoreService.getEditingManager();
        if (editingManager == null) {
            Logger.error(TAG, "Could't open ActionInfoDialogFragment. EditorManager is null");
            // onCreateDialog still has to return a Dialog, so an empty one with no title, view or
            // buttons is built after dismissing.
            ActionInfoDialogFragment.this.dismiss();
            return dialog.create();
        }

        Document document = editingManager.getSession().getCurrentDocument();

        IRule<? extends ConditionObject> rule = null;

        // Sale actions take precedence: the promo list is searched only when this manager is
        // absent or getAction returns null for the id.
        SaleActionsManager saleActionsManager = editingManager.getSession().getSaleActionsManager();
        if (saleActionsManager != null) {
        	saleActionsManager.initSaleActions(document);
        	rule = saleActionsManager.getAction(actionId);
        }

    	PromoProductsManager manager = editingManager.getSession().getPromoManager();
    	if (manager!= null) {
    		List<IRule<? extends ConditionObject>> rulesPromo = manager.getActions();
    		if (rule==null) {
	    		// Takes the first promo action whose id equals actionId, so a duplicate id later
	    		// in the list is never reached.
	    		for (IRule<? extends ConditionObject> action : rulesPromo) {
	    			if (action.id() == actionId) {
	    				rule = action;
	    				break;
	    			}
	    		}
    		}
    	}

        if (rule == null) {
            Logger.error(TAG, "Could't open ActionInfoDialogFragment. Rule is null");
            ActionInfoDialogFragment.this.dismiss();
            return dialog.create();
        }

        // Built only after a rule is found; the Adapter below depends on it being set.
        _data = new ActionInfoData(getActivity(), document, rule);

        dialog.setTitle(rule.name());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the AlertDialog hosts the view, which is why the
        // InflateParams lint check is suppressed.
        View dialogLayout = inflater.inflate(R.layout.action_info_activity, null);
        _listView = (ListView) dialogLayout.findViewById(android.R.id.list);
        _listView.setAdapter(new Adapter());

        dialog.setView(dialogLayout);

    	List<SaleActionRule> rulesActions = null;
        if (saleActionsManager != null) {
        	rulesActions = saleActionsManager.getAvailableActions(editingManager.getSession());
        }

        // contains relies on equals of the rules, so the same rule must be found in the available
        // list for the create button to appear.
        if ((rulesActions != null) && (rulesActions.contains(rule))) {
	        dialog.setNeutralButton(R.string.create_action,
	                new OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int id) {
	                        // When no target fragment is set, this click reports nothing; the
	                        // AlertDialog still closes on its own after any button click.
	                        if (getTargetFragment() != null) {
	                            final Intent intent = new Intent();
	                            // The target receives the original arguments, PROMO_ACTION_ID
	                            // included, under KEY_BUNDLE, with RESULT_FIRST_USER as the result
	                            // code for this choice.
	                            intent.putExtra("KEY_BUNDLE", getArguments());
	                            getTargetFragment().onActivityResult(
	                                    getTargetRequestCode(), Activity.RESULT_FIRST_USER, intent);
	                            dismiss();
	                        }
	                    }
	                });
        }

        dialog.setPositiveButton(R.string.btn_ok,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActionInfoDialogFragment.this.dismiss();
                    }
                });

        return dialog.create();
    }

    /*
     *  Data adapter
     */
    @SuppressLint("InflateParams")
	private class Adapter extends BaseAdapter {
        /**
         * Per-row views: header rows set only name, promo object rows name and text, and condition
         * rows all three.
         */
        private class ViewHolder {
            TextView name;
            TextView text;
            TextView done;
        }

        /**
         * A new row is inflated on every call, with the layout chosen by the item type. For count
         * and money conditions, a positive difference shows the comment and hides the done label;
         * a difference of 0 or below does the reverse. For example, a difference of 3 shows the
         * text, and a difference of 0 shows done.
         */
        @SuppressLint("ViewHolder")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Info info = getItem(position);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder = new ViewHolder();

            switch (info.getType()) {
                case HEADER:
                    convertView = inflater.inflate(R.layout.item_separator, null);
                    holder.name = (TextView) convertView.findViewById(R.id.separator);
                    break;
                case PROMO_OBJECT:
                    convertView = inflater.inflate(R.layout.item_promo_action_product, null);
                    holder.name = (TextView) convertView.findViewById(R.id.productName);
                    holder.text = (TextView) convertView.findViewById(R.id.productComment);
                    break;
                case COUNT_CONDITION:
                case MONEY_CONDITION:
                    convertView = inflater.inflate(R.layout.item_promo_action_product, null);
                    holder.name = (TextView) convertView.findViewById(R.id.productName);
                    holder.text = (TextView) convertView.findViewById(R.id.productComment);
                    holder.done = (TextView) convertView.findViewById(R.id.productCommentDone);
                    if (info.getDifference() > 0) {
                        holder.done.setVisibility(View.INVISIBLE);
                        holder.text.setVisibility(View.VISIBLE);
                    } else {
                        holder.done.setVisibility(View.VISIBLE);
                        holder.text.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }

            holder.name.setText(getInfoName(info));
            // Header rows have no comment view, so getInfo runs only for the other row types.
            if (holder.text != null) {
                holder.text.setText(getInfo(info));
            }

            convertView.setTag(holder);

            return convertView;
        }

        /**
         * Money conditions show a fixed localized title in place of the item's own name.
         */
        private String getInfoName(Info info) {
            return info.getType().equals(Info.Type.MONEY_CONDITION)
                    ? getString(R.string.promo_action_item_money) : info.getName();
        }

        /**
         * Joins a "required" part with an optional "ordered" part. The border is formatted as
         * money for money conditions and as an amount for count and promo-object rows. Condition
         * rows then add the value formatted with ToString.money while the difference is positive,
         * or the done text once it is 0 or below. A count row with difference 5 gives the
         * product_amount_item text for its border plus promo_action_ordered for its value.
         */
        private String getInfo(Info info) {
            String required = null;
            if (info.getType().equals(Info.Type.MONEY_CONDITION)) {
                required = getString(R.string.product_amount_item,
                                     ToString.money(info.getBorder().doubleValue()),
                                     info.getUnit());
            } else if (info.getType().equals(Info.Type.PROMO_OBJECT)
                       || info.getType().equals(Info.Type.COUNT_CONDITION)) {
                required = getString(R.string.product_amount_item,
                                     ToString.amount(info.getBorder().doubleValue()),
                                     info.getUnit());
            }

            String ordered = null;

            if (info.getType().equals(Info.Type.MONEY_CONDITION)
                || info.getType().equals(Info.Type.COUNT_CONDITION)) {
                if (info.getDifference() > 0) {

                    // Money conditions get the "ordered for" wording; count conditions get the
                    // plain "ordered" wording.
                    int msgIdAdd = info.getType().equals(Info.Type.MONEY_CONDITION)
                                    ? R.string.promo_action_ordered_for
                                    : R.string.promo_action_ordered;

                    ordered = getString(msgIdAdd,
                                        ToString.money(info.getValue().doubleValue()),
                                        info.getUnit());
                } else {
                    ordered = getString(R.string.promo_action_item_done);
                }
            }

            // Parts are joined by one space; promo objects carry only the required part.
            String result = ordered != null
                    ? String.format("%s %s", required, ordered)
                    : String.format("%s", required);

            return result;
        }

        @Override
        public int getItemViewType(int position) {
            // BaseAdapter needs view types in the range 0 to getViewTypeCount() - 1, so every
            // Info.Type ordinal must stay below ActionInfoData's type count.
            return getItem(position).getType().ordinal();
        }

        @Override
        public int getViewTypeCount() {
            return _data.getInfoTypeCount();
        }

        @Override
        public int getCount() {
            return _data.getItemCount();
        }

        @Override
        public Info getItem(int position) {
            return _data.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; hasStableIds is not overridden, so the BaseAdapter default
            // of false applies.
            return 0;
        }
    }
}
