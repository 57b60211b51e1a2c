/*
 * Builds the rows for a promo action info screen from an IRule found in the DataContainer under
 * RULE_KEY and the document stored under the ItemsDocument class key. initState produces a
 * separator, one row per rule object with its name and maximum, and a second separator. It then
 * adds one row per value condition showing the ordered amount, the border and the remaining
 * shortfall. Info rows are immutable, and isSeparator treats a row as a separator when value,
 * border and difference are all null.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.tradeconditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.ValueCondition;
import ru.pelraro.android.optimum.ui.PromoActionInfoActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class ActionInfoDataController extends AbstractState {
    public static final String RULE_KEY = "rule";

    private IRule<? extends ConditionObject> _action;
    private ArrayList<Info> _info;

	@Override
    protected void initState(DataContainer data) {
		// noinspection unchecked
		_action = (IRule<? extends ConditionObject>) data.get(RULE_KEY);
		
        // The two extra slots are for the separators; conditions that are not value conditions are
        // skipped, so the list may end up smaller.
        int capacity = _action.conditions().size() 
                + _action.objects().size() 
                + 2;

        _info = new ArrayList<Info>(capacity);
        _info.add(Info.separator(getString(R.string.action_objects_separator)));
			    
		ProductTreeNode node;
		ProductsTree tree = Products.getProductHierarchy();
		// A SaleActionObject carries its own ObjId, while other objects are looked up as ObjId(1,
		// id); an object missing from the tree gets the unknown_object name.
		for (ConditionObject o : _action.objects()) {
            if (o instanceof SaleActionObject) {
                SaleActionObject sao = (SaleActionObject)o;
                node = tree.find(sao.object());
            } else {
                node = tree.find(new ObjId(1, o.id()));
            }
            String objectName = (node != null) ?
                    node.getData().name() : getString(R.string.unknown_object);
		    _info.add(new Info(objectName, o.max()));
		}
	    
	    _info.add(Info.separator(getString(R.string.action_conditions_separator)));
    	Document document = (Document) data.get(ItemsDocument.class);
    	for (Condition c : _action.conditions()) {
    		if (c.isValueCondition()) {
    			ValueCondition vc = (ValueCondition)c;
    			
    			// Only a positive shortfall is shown: a border of 10 with 7 ordered gives 3, while
    			// 12 ordered gives a difference of null.
    			double border = vc.value();
                double ordered = vc.valueFor(document);
                double difference = border - ordered;
                _info.add(new Info(c.toString(), vc.unit(), 
                		ordered, border, 
						difference > 0 ? difference : null));
    		}
    	}
    }

    public int getItemCount() {
        return _info.size();
    }

    public Info getItem(int index) {
        return _info.get(index);
    }
	
	@Override
	protected Class<? extends Activity> activityClass() {
		return PromoActionInfoActivity.class;
	}
	
	public String getActionName() {
		return _action.name();
	}

	
	/**
	 * A display row, either a separator carrying only a name, an object name with its maximum, or
	 * a value condition with its unit, ordered amount, border and shortfall.
	 */
	public static final class Info implements Item 
    {
		private final String _name;
		private final String _unit;
		private final Double _value;	
		private final Double _border;	
		private final Double _difference;	
		
		static Info separator(String name) {
			return new Info(name, null, null, null, null);
		}
		
		/**
		 * An object row holds only a value, so if an object's max is null, isSeparator treats that
		 * row as a separator.
		 */
		private Info(String name, Double value) {
			this(name, null, value, null, null);
		}
	
		private Info(String name, String unit, Double value, Double border, 
					Double difference) {
			_name = name;
			_unit = unit;
			_value = value;
			_border = border;
			_difference = difference;
		}

		/**
		 * Name and unit are ignored here, so a row with a name but no numbers is a separator.
		 */
		public boolean isSeparator() {
			return _value == null && _border == null && _difference == null;
		}
		
		public final String name() {
			return _name;
		}
		
		public final String unit() {
			return _unit;
		}
		
		public final Double value() {
			return _value;
		}
		
		public final Double border() {
			return _border;
		}
		
		public final Double difference() {
			return _difference;
		}
	}
}
