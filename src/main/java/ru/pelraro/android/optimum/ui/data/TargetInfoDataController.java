/*
 * Builds the read-only list of fields for one target, using the Target and TargetHelper that the
 * caller puts in the DataContainer under their class keys. buildItemList chooses a set of field
 * ids from the target's kind, and createSimpleItem turns each id into a captioned, formatted row.
 * After those rows it adds one row for each attached object. gotoAssociatedPeriodTarget opens the
 * same screen for the parent period target in place of this one, passing the same helper along.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.targets.TargetHelper;
import ru.pelraro.android.optimum.logic.targets.TargetObject;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.TargetInfoActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class TargetInfoDataController extends AbstractState implements TargetInfoItems {

	/**
	 * The target being shown; every row is computed from it once, when initState runs.
	 */
	private Target _target;
	/**
	 * Comes from the list screen so that names and bonus figures are worked out by the same helper
	 * instance.
	 */
	private TargetHelper _targetHelper;
	
	/**
	 * Field rows use ids 0–16 from TargetInfoItems; object rows start at 100, so the two ranges
	 * never overlap.
	 */
	private ArrayList<SimpleItem> _items;
	
	/**
	 * super.initState is not called here, unlike the other controllers in this package.
	 */
	@Override
	protected void initState(DataContainer data) {
		_target = (Target)data.get(Target.class);
		_targetHelper = (TargetHelper)data.get(TargetHelper.class);
		_items = new ArrayList<SimpleItem>();
		
		buildItemList();
	}

	@Override
	protected Class<? extends Activity> activityClass() {
		return TargetInfoActivity.class;
	}

	@Override
	public int getItemCount() {
		return _items.size();
	}

	@Override
	public Item getItem(int position) {
		return _items.get(position);
	}

	/**
	 * Returns the row's own id rather than its position, so a view can tell field rows (0–16)
	 * apart from object rows (100 and up).
	 */
	@Override
	public int getItemId(int position) {
		SimpleItem item = _items.get(position);
		return item.id();
	}

	/**
	 * Does nothing unless the target has a positive parent id and that target can be loaded.
	 * replaceState takes the place of this screen instead of stacking a new one on top of it.
	 */
	public void gotoAssociatedPeriodTarget() {
		// Unboxing here assumes the stored id is never null.
		Integer id = _target.getAssociatedParentTargetID();
		if(id > 0) {
			Target periodTarget = PersistentFacade.getInstance().get(Target.class, id);
			if(periodTarget != null) {
				DataContainer data = new DataContainer();
				data.put(Target.class, periodTarget);
				data.put(TargetHelper.class, _targetHelper);
				replaceState(TargetInfoDataController.class, data);
			}
		}
	}
	
	private void buildItemList() {
		int[] items = null;
		
		_items.clear();
		
		// The kind checks are not exclusive with else. If more than one check is true, the last
		// one wins, so the order of these blocks matters.
		if(_target.isStandardTarget()) {
			items = new int[] { TARGET_TYPE_NAME, TARGET_PLAN,
					TARGET_RESULT, TARGET_PERCENT,
					TARGET_TRACKING, TARGET_TEMP, TARGET_BEGIN_DATE,
					TARGET_END_DATE, TARGET_STATE, TARGET_BONUS,
					TARGET_COMMENT };
		}
		
		if(_target.isAssociatedDayTarget()) {
			items = new int[] { TARGET_TYPE_NAME, TARGET_PLAN,
					TARGET_RESULT, TARGET_REST, 
					TARGET_SHORTFALL, TARGET_DAY_BONUS, TARGET_BONUS_FOR_100_PERCENTS, 
					TARGET_BEGIN_DATE, TARGET_END_DATE, TARGET_STATE,
					TARGET_COMMENT, TARGET_ASSOCIATED_PERIOD_TARGET};
		}
		
		if(_target.isAssociatedPeriodTarget()) {
			items = new int[] { TARGET_TYPE_NAME, TARGET_PLAN,
					TARGET_RESULT, TARGET_REST,
					TARGET_PERCENT, TARGET_TRACKING, TARGET_TEMP, 
					TARGET_BONUS, TARGET_BEGIN_DATE,
					TARGET_END_DATE, TARGET_STATE,
					TARGET_COMMENT };
		}
		
		// A typical target also shows its template name as the first row.
		if(_target.isTypicalTarget())
			items = new int[] { TARGET_TEMPLATE, TARGET_TYPE_NAME, TARGET_PLAN,
				TARGET_RESULT, TARGET_PERCENT, TARGET_TRACKING, TARGET_TEMP,
				TARGET_BEGIN_DATE, TARGET_END_DATE, TARGET_STATE, TARGET_COMMENT};
		
		// This second clear has no effect on its own, because the list was already cleared above
		// and nothing has been added since.
		_items.clear();
		
		for(int itemId : items)
			_items.add(createSimpleItem(itemId));
		
		// Object rows are numbered 100, 101, and so on, in the order that targetObjects returns
		// them.
		int indexBase = 100;
		ArrayList<TargetObject> objects = _target.targetObjects();
		for(TargetObject obj : objects) {
			String typeName = _targetHelper.getObjectTypeName(obj.objectTypeID());
			String objName;
			// for this object type the target's detail object is shown when it is set
			if (obj.objectTypeID() == Attributes.Value.DISCOBJ_CLIENT && _target.getDetailObjID() != -1)
				objName = _targetHelper.getObjectName(obj.objectTypeID(), _target.getDetailObjID());
			else
				objName = _targetHelper.getObjectName(obj.objectTypeID(), obj.objectID());
			
			// An object row gets its type name as the caption and the object name as the value.
			_items.add(new SimpleItem(indexBase++, typeName, objName, false));
		}
		
	}
	
	/**
	 * Maps one field id to a row. An id without a case gives null, so each id listed in
	 * buildItemList needs a case here.
	 */
	private SimpleItem createSimpleItem(int id) {
		SimpleItem item = null;
		switch(id) {
		case TARGET_TEMPLATE:
			// This constructor takes no fourth argument, unlike every other row.
			item = new SimpleItem(id, getString(R.string.target_template),
				_target.getTemplateName());
			break;
			
		case TARGET_TYPE_NAME:
			item = new SimpleItem(id, getString(R.string.target_type),
					_targetHelper.getTargetTypeName(_target), false);
			break;
			
		case TARGET_PLAN:
			String targetValue = TargetHelper.formatValue(_target.getTypeID(),
					_target.getPlanValue());			
			
			item = new SimpleItem(id, getString(R.string.target_plan),
					targetValue, false);
			break;
			
		case TARGET_RESULT:
			String targetResult = TargetHelper.formatValue(_target.getTypeID(),
					_target.getResult()); 
			item = new SimpleItem(id, getString(R.string.target_result),
					targetResult, false);
			break;
			
		case TARGET_PERCENT:
			// The helper decides whether the percent is capped. It is formatted with no decimals,
			// so for example 87.6 shows as "88%".
			boolean value = _targetHelper.hideOverflow(_target);
			item = new SimpleItem(TARGET_PERCENT, getString(R.string.target_percent),
					String.format("%.0f%%", _target.getPercent(value)), false);
			break;
			
		case TARGET_TRACKING:
			Double tracking = _targetHelper.getTracking(_target);
			// A null tracking value means the helper could not compute one, and the row then shows
			// "-".
			String trackingString = tracking == null ? "-":ToString.real(tracking);
			item = new SimpleItem(TARGET_TRACKING, getString(R.string.target_tracking),					
					trackingString, false);
			break;
			
		case TARGET_TEMP:
			Double temp = _targetHelper.getTemp(_target);
			// The temp is shown as a percent, such as "12.5%", or as "-" when it is null.
			String tempString = temp == null ? "-":ToString.real(temp) + "%";
			item = new SimpleItem(TARGET_TEMP, getString(R.string.target_temp),
					tempString, false);
			break;
			
		case TARGET_BEGIN_DATE:
			item = new SimpleItem(TARGET_BEGIN_DATE, getString(R.string.target_begin_date),
					ToString.date(_target.getBeginDate()), false);
			break;
			
		case TARGET_END_DATE:
			item = new SimpleItem(TARGET_END_DATE, getString(R.string.target_end_date),
					ToString.date(_target.getEndDate()), false);
			break;
			
		case TARGET_STATE:
			item = new SimpleItem(TARGET_STATE, getString(R.string.target_state),
					_targetHelper.getStateString(_target), false);
			break;
			
		case TARGET_BONUS:
			double bonus = _targetHelper.getBonusForPeriod(_target); 
			item = new SimpleItem(TARGET_BONUS, 
				getString(R.string.target_period_bonus), 
				ToString.real(bonus), false);
			break;
			
		case TARGET_COMMENT:
			item = new SimpleItem(TARGET_COMMENT, getString(R.string.target_comment), _target.name(), false);
			break;
			
		case TARGET_REST:
			// Worked out locally as plan minus result; for example, a plan of 100 and a result of
			// 70 gives 30. The figure is negative once the result goes past the plan.
			double dayRest = _target.getPlanValue() - _target.getResult();
			item = new SimpleItem(TARGET_REST, getString(R.string.target_rest), ToString.real(dayRest), false);
			break;
			
		case TARGET_SHORTFALL:
			double shortfall = _target.getShortfall();
			item = new SimpleItem(TARGET_SHORTFALL, getString(R.string.target_shortfall), ToString.real(shortfall), false);
			break;
			
		case TARGET_DAY_BONUS:
			double dayBonus = _targetHelper.getDayBonus(_target);
			item = new SimpleItem(TARGET_DAY_BONUS, getString(R.string.target_day_bonus), ToString.real(dayBonus), false);
			break;
			
		case TARGET_BONUS_FOR_100_PERCENTS:
			double bonus100 = _targetHelper.getBonusFor100Percents(_target);
			item = new SimpleItem(TARGET_BONUS_FOR_100_PERCENTS, getString(R.string.target_bonus_for_100_percents), ToString.real(bonus100), false);
			break;
			
		case TARGET_ASSOCIATED_PERIOD_TARGET:
			Target periodTarget = _targetHelper.getAssociatedParentTarget(_target);
			// Shows an empty value when the helper finds no parent target.
			String name = periodTarget != null ? periodTarget.name() : "";
			item = new SimpleItem(TARGET_ASSOCIATED_PERIOD_TARGET, getString(R.string.target_parent), name, false);
			break;
		}
		
		return item;
	}
}
