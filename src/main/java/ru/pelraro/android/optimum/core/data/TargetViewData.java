/*
 * Loads one target by its target id and detail object id from the extras bundle, computes it with
 * Targets.calc, loads the working-day schedule, and then builds an ordered list of label/value
 * property rows for display. Day-associated targets get shortfall, day bonus, 100% bonus and a
 * parent link; other targets get percent, forecast, temp and period bonus rows. Forecast, temp and
 * bonus figures come from counting schedule entries between the target's begin date, today
 * (clamped into the period) and its end date. init must run before getItems, and the schedule must
 * be loaded before buildItemList runs, because the count reads it.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.TargetViewActivity;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.DetailsPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.StringPropertyItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.common.ScheduleItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.targets.TargetBonusScale;
import ru.pelraro.android.optimum.logic.targets.TargetObject;
import ru.pelraro.android.optimum.logic.targets.Targets;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TargetViewData extends InitableImpl {

	/**
	 * Keys the caller puts into the extras bundle for init; the parent-target row reuses the same
	 * two keys, so the parent view is built through the same init path.
	 */
	public static final String KEY_TARGET_ID = "KEY_TARGET_ID";
	public static final String KEY_DETAIL_OBJECT_ID = "KEY_DETAIL_OBJECT_ID";
	
	private Target _target;
	private List<PropertyItem> _items;
	/**
	 * Schedule entries whose dates countWorkingDays counts; not null once init has run.
	 */
	private ArrayList<ScheduleItem> _workingDays;
	
	public void init(Bundle extras) {
		int targetId = extras.getInt(KEY_TARGET_ID);
		int detailObjectId = extras.getInt(KEY_DETAIL_OBJECT_ID);
		Target.ID id = new Target.ID(targetId, detailObjectId);
		_target = PersistentFacade.getInstance().get(Target.class, id);
		
		Targets.calc(_target);
		_items = new ArrayList<PropertyItem>();
		DbOperation operation = DbOperations.workingDays();
		_workingDays = PersistentFacade.getInstance().getCollection(ScheduleItem.class, operation);
		// An empty list makes every working-day count zero, so tracking and temp become null and
		// show "-" instead of failing.
		if (_workingDays == null) {
			_workingDays = new ArrayList<ScheduleItem>();
		}
		
		buildItemList();
	}
	
	private void buildItemList() {
		_items.clear();
		// row is 0 after the clear, and each add increments it, so row indices run 0, 1, 2… in the
		// order rows are added.
		int row = _items.size();
		
		if (_target.isTypicalTarget()) {
			_items.add(new StringPropertyItem(row++,
					getString(R.string.target_template),
					_target.getTemplateName()));
		}
		
		_items.add(new StringPropertyItem(row++,
				getString(R.string.target_type),
				_target.getTypeName()));
		_items.add(new StringPropertyItem(row++,
				getString(R.string.target_plan),
				_target.formatValue(_target.getPlanValue())));
		_items.add(new StringPropertyItem(row++,
				getString(R.string.target_result),
				_target.formatValue(_target.getResult())));

		if (_target.isAssociatedTarget()) {
			// For example, plan 100 and result 70 give a rest of 30; the rest is negative when the
			// result exceeds the plan.
			double rest = _target.getPlanValue() - _target.getResult();
			_items.add(new StringPropertyItem(row++, getString(R.string.target_rest), ToString.amount(rest)));
		}
		
		// Percent, forecast and period bonus rows are built for every target except day-associated
		// ones, which get the daily figures in the else branch.
		if (! _target.isAssociatedDayTarget()) {
			_items.add(new StringPropertyItem(row++,
					getString(R.string.target_percent), String
							.format("%.2f%%", _target.getPercent())));
			// -- Temp, tracking
			Double tracking = getTracking(_target);
			_items.add(new StringPropertyItem(row++,
					getString(R.string.target_tracking),
					(tracking == null) ? 
							"-" : ToString.amount(tracking)));
			Double temp = getTemp(_target);
			_items.add(new StringPropertyItem(row++,
					getString(R.string.target_temp),
					(temp == null) ? 
							"-" : (ToString.amount(temp) + "%")));
			
			if (!_target.isTypicalTarget()) {
				// The period bonus row is skipped for typical targets.
				double bonusPeriod = getBonusForPeriod(_target);
				_items.add(new StringPropertyItem(row++, getString(R.string.target_period_bonus), ToString.amount(bonusPeriod)));
			}
		}
		else {
			_items.add(new StringPropertyItem(row++, getString(R.string.target_shortfall), ToString.amount(_target.getShortfall())));
			double dayBonus = getDayBonus(_target);
			_items.add(new StringPropertyItem(row++, getString(R.string.target_day_bonus), ToString.amount(dayBonus)));
			double daily100Bonus = getBonusFor100Percents(_target);
			_items.add(new StringPropertyItem(row++, getString(R.string.target_bonus_for_100_percents), ToString.amount(daily100Bonus)));
		}
		
		// -- begin/end dates
		_items.add(new StringPropertyItem(row++,
				getString(R.string.target_begin_date),
				ToString.date(_target.getBeginDate())));
		_items.add(new StringPropertyItem(row++,
				getString(R.string.target_end_date),
				ToString.date(_target.getEndDate())));
		
		String stateString = "-";
		// Target state attribute and its achieved / not achieved values
		Attribute attribute = PersistentFacade.getInstance().get(Attribute.class, 256);
		// The state text comes from the attribute's achieved or unachieved value; if the attribute
		// or the value is missing, the row keeps "-".
		if (attribute != null) {
			AttributeValue value = attribute.value(_target.isAchieved() ?
					Attributes.Value.TARGETSTATE_ACHIEVED : Attributes.Value.TARGETSTATE_UNACHIEVED);
			if (value != null)
				stateString = value.getText();
		}
		_items.add(new StringPropertyItem(row++,
				getString(R.string.target_state), stateString));
		
		_items.add(new StringPropertyItem(row++,
				getString(R.string.target_comment), _target.name()));

		// -- Parent target.
		Target parent = _target.getAssociatedParentTarget();
		// The parent row is added only for a day target whose parent exists; tapping it opens
		// TargetViewActivity for the parent, with request code 1001.
		if (_target.isAssociatedDayTarget() && parent != null) {
			Bundle targetTempl = new Bundle();
			targetTempl.putInt(KEY_TARGET_ID, parent.id());
			targetTempl.putInt(KEY_DETAIL_OBJECT_ID, parent.getDetailObjID());
			
			Intent intent = new Intent(getContext(), TargetViewActivity.class);
			intent.putExtra("KEY_BUNDLE", targetTempl);
			intent.putExtra("KEY_SUBTITLE", parent.name());
			PropertyItem parentItem = new DetailsPropertyItem(row++,
					getString(R.string.target_parent),
					parent.name(),
					0, intent, 1001);
			parentItem.setEditable(false);
			_items.add(parentItem);
		}

		// -- Target objects.
		for (TargetObject object : _target.targetObjects()) {
			_items.add(new StringPropertyItem(
					row++,
					object.getObjectTypeTitle(),
					object.getObjectName()));
		}
	}
	
	/**
	 * Calculate bonus for all period.
	 * @return result bonus.
	 */
	public double getBonusForPeriod(Target target){
		// A day target is replaced by its parent first; only associated-period or standard targets
		// earn a bonus. The scale gets the plan value and the forecast percent from getTemp, or 0
		// when no working day has passed, and the result is rounded to a whole number.
		double bonus = 0;
		
		if( target.isAssociatedDayTarget()){
			target = target.getAssociatedParentTarget();
			if (target == null)
				return 0;				
		}
		if(!target.isAssociatedPeriodTarget() && ! target.isStandardTarget())
			return 0;

		TargetBonusScale scale = target.getBonusScale();
		
		Double temp = getTemp(target);
		
		bonus = scale.calculateBonus(target.getPlanValue(), temp != null ? temp : 0.0);
		
		return Math.round(bonus);
	}
	
	/**
	 * Calculate average per day bonus.
	 * @return average bonus per day.
	 */
	public double getDayBonus(Target target) {
		// Spreads the parent's period bonus evenly over every working day in the parent's period:
		// for example, a bonus of 2200 over 22 working days gives 100. With zero working days it
		// returns 0.
		double perDayBonus = 0;
		
		if( target.isAssociatedDayTarget()){
			target = target.getAssociatedParentTarget();
			if (target == null)
				return 0;				
		}
		
		int numOfWorkingDays = countWorkingDays(
				DateUtils.dateOnly(target.getBeginDate()),
				DateUtils.dateOnly(target.getEndDate()));
		double bonus = getBonusForPeriod(target);

		if (numOfWorkingDays != 0) {
			perDayBonus = Math.round(bonus / numOfWorkingDays);
		}

		return perDayBonus;
	}

	/**
	 * Calculate bonus for 100 percent against the planned
	 * value.
	 * @return 100% bonus.
	 */
	public double getBonusFor100Percents(Target target){
		// Resolves the target and filters it the same way as getBonusForPeriod, but always passes
		// a fixed 100 percent to the scale, so the result does not depend on progress so far.
		if( target.isAssociatedDayTarget()){
			target = target.getAssociatedParentTarget();
			if (target == null)
				return 0;				
		}
		if(!target.isAssociatedPeriodTarget() && ! target.isStandardTarget())
			return 0;

		TargetBonusScale scale = target.getBonusScale();
		
		double bonus = scale.calculateBonus(target.getPlanValue(), 100.0);
		
		return Math.round(bonus);
	}
	
	/**
	 * Forecast of the result by the end of the period.
	 * @return - forecast value or null if no working days have passed.
	 */
	public Double getTracking(Target target) {
		Date dateFrom = DateUtils.dateOnly(target.getBeginDate());
		Date dateTo = DateUtils.dateOnly(target.getEndDate());
		
		Date now = DateUtils.now();
		if (now.before(dateFrom))
			now = dateFrom;
		if (now.after(dateTo))
			now = dateTo;
		
		// current counts working days from the begin date up to the clamped today, both ends
		// included; total counts working days over the whole period.
		int current = countWorkingDays(dateFrom, now);
		int total = countWorkingDays(dateFrom, dateTo);
		
		Double tracking = null;
		
		if (current != 0) {
			// The result is scaled linearly: a result of 50 after 5 of 20 working days forecasts
			// 50 × 20 / 5 = 200.
			tracking = target.getResult() * total / current;
		}
		
		return tracking;
	}
	
	/**
	 * Forecast of the plan fulfillment percentage by the end of the period.
	 * @return - value in percent or null if no working days have passed.
	 */
	public Double getTemp(Target target) {
		Date dateFrom = DateUtils.dateOnly(target.getBeginDate());
		Date dateTo = DateUtils.dateOnly(target.getEndDate());
		
		Date now = DateUtils.now();
		if (now.before(dateFrom))
			now = dateFrom;
		if (now.after(dateTo))
			now = dateTo;
		
		int current = countWorkingDays(dateFrom, now);
		int total = countWorkingDays(dateFrom, dateTo);
		
		Double temp = null;
		
		if (current != 0) {
			// For example, a result of 30 against a plan of 200 is 15%; after 5 of 20 working days
			// this gives 15 × 20 / 5 = 60%.
			double currentPercent = target.getResult() / target.getPlanValue() * 100;
			temp = currentPercent * ((double) total / current);
		}
		
		return temp;
	}
	
	/**
	 * Method counts working days in period.
	 * @param dateFrom - value of start period in format (year,month,day).
	 * @param dateTo - value of end period in format (year,month,day).
	 * @return number of working days.
	 */
	private int countWorkingDays(Date dateFrom, Date dateTo) {
		// Both bounds are truncated to dates, so a bound carrying a time of day still counts the
		// whole day. Every call scans the full schedule list.
		dateFrom = DateUtils.dateOnly(dateFrom);
		dateTo = DateUtils.dateOnly(dateTo);
		int numOfWorkingDays = 0;
		for (ScheduleItem day : _workingDays) {
			Date date = day.scheduleDate();
			// An entry on either bound is counted, so the range is inclusive at both ends.
			if (!date.before(dateFrom) && !date.after(dateTo)) {
				numOfWorkingDays++;
			}
		}
		
		return numOfWorkingDays;
	}
	
	public List<PropertyItem> getItems() {
		return _items;
	}
	
	private String getString(int resId) {
		return getContext().getString(resId);
	}
		
}
