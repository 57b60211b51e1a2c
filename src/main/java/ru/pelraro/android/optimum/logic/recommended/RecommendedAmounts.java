/*
 * Base for recommended product amounts. calculate() loads items, turns each into an amount with
 * the subclass's doCalculation, and hands positive amounts to the allocation algorithm. iterator()
 * and valueFor then read the stored amounts back. A calculation listener must be set before
 * calculate does anything, and it supplies allocation constraints and receives notifications. The
 * coefficient mode, default coefficient and calculation days are static, so they apply to every
 * instance at once.
 */
package ru.pelraro.android.optimum.logic.recommended;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoRecomCoefficientException;
import ru.pelraro.android.optimum.logic.exception.NoRecomNextVisitDateException;
import ru.pelraro.android.optimum.logic.exception.SetException;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;

public abstract class RecommendedAmounts implements Iterable<Map.Entry<ObjId, Double>>,
		AllocationAlgorithm.ConstraintProvider, IConstraint {
	
	/**
	 * Used wherever an instance has no coefficient of its own.
	 */
	public static void setDefaultCoefficient(double value) {
		defaultCoefficient = value;
	}
	
	/**
	 * Bit 1 (MODE_REQUIRED_BIT) makes the coefficient required; bit 2 (MODE_EDITABLE_BIT) keeps it
	 * always editable.
	 */
	public static void setCoefficientRequirementMode(int mode) {
		coefficientRequirementsMode = mode;
	}
	
	/**
	 * -1 (DEFAULT_DAYS) means the days come from the stored next visit date and are not editable.
	 */
	public static void setCalculationDays(int days) {
		calculationDays = days;
	}
	
	public void setCalculationListener(CalculationListener listener) {
		_calculationListener = listener;
	}
	
	public void setRecalculate() {
		_recalculate = true;
	}
	
	/**
	 * Returns null when no listener is set.
	 */
	public AllocationConstraints provideConstarint() {
		return _calculationListener == null ? null : 
			_calculationListener.onQueryConstraints();
	}
	
	public final Double valueFor(ObjId goodsId) {
		return _allocator.amounts().get(goodsId);
	}
	
	/**
	 * @return an iterator of pairs: product id - amount
	 */
	@Override
	public Iterator<Map.Entry<ObjId, Double>> iterator() {
		return _allocator.amounts().entrySet().iterator();
	}
	
	/**
	 * Runs only when a recalculation is pending, a listener is set and the allocator accepts
	 * allocation; earlier amounts are cleared first.
	 */
	public final void calculate() {
		if (canCalculate()) {
			_allocator.amounts().clear();
			
			if (isDaysToNextVisitUsed()) {
				final int days = _daysToNextVisit != null ?
						_daysToNextVisit : getDefaultDaysToNextVisit();
				// The next visit date is today plus the days, e.g. 3 days ahead, and is written
				// back through the properties before items are processed.
				Date nextVisitDate = DateUtils.addDays(DateUtils.nowDate(), days);
			
				_properties.onChangeNextVisit(nextVisitDate);
				
				daysToNextVisit(days);
			}
			
			final Iterator<? extends RecommendedItem> it = 
					getItemsIterator(_properties.getAgentId(), 
							_properties.getClientId());
			
			while (it.hasNext()) {
				final RecommendedItem item = it.next();
				final double amount = doCalculation(item);

				// Amounts below 0.001, including zero and negatives, are not allocated, e.g.
				// 0.0005 is skipped.
				if (amount >= 0.001)
					_allocator.allocate(item.id(), amount);
			}
			
			// Clearing the flag makes later calls no-ops until a setter or setRecalculate marks
			// the result stale.
			_recalculate = false;
			// A null product id tells the listener that all amounts changed.
			_calculationListener.onCalculate(null);
		}
	}
	
	/**
	 * Collects every missing value first, so both errors come out together in one SetException.
	 */
	public void check(Document doc) throws BusinessLogicException {
		List<BusinessLogicException> errors = new ArrayList<BusinessLogicException>();
		
		if (isCoefficientRequired()) {
			Double k = getCoefficient();
			if (k == null)
				errors.add( new NoRecomCoefficientException() );
		}
		
		if (isDaysToNextVisitRequired()) {
			Integer days = getDaysToNextVisit();
			if (days == null)
				errors.add( new NoRecomNextVisitDateException() );
		}
		
		if (errors.size() > 0)
			throw new SetException(errors);
	}
	
	//
	//	Is used in case 'use k-coefficient' is enabled
	//
	
	public final void setCoefficient(double k) {
		// Only a changed value marks a recalculation, so setting the same k twice triggers
		// nothing.
		if (_k == null || _k != k) {
			_k = k;
			setRecalculate();
		}
	}
	
	public final Double getCoefficient() {
		return _k;
	}
	
	public boolean isCoefficientEditable() {
		if (!isCoefficientUsed()) return false;
		
		// With mode 2 the coefficient is always editable; with mode 0 or 1 it is editable only
		// until a value is set.
		return (coefficientRequirementsMode & MODE_EDITABLE_BIT) != 0 ? true :
			_k == null;
	}
	
	public boolean isCoefficientRequired() {
		if (!isCoefficientUsed()) return false;
		
		return (coefficientRequirementsMode & MODE_REQUIRED_BIT) != 0;
	}
	
	public final double getDefaultCoefficient() {
		return defaultCoefficient;
	}
	
	//
	//  Is used in case 'use f-coefficient'
	//
	public final void setDaysToNextVisit(int days) {
		// Clamped to at least 1, e.g. 0 becomes 1.
		if (days < MIN_DAYS_TO_NEXT_VISIT)
			days = MIN_DAYS_TO_NEXT_VISIT;
		
		if (_daysToNextVisit == null || _daysToNextVisit != days) {
			_daysToNextVisit = Integer.valueOf(days);
			setRecalculate();
		}
	}
	
	public final Integer getDaysToNextVisit() {
		// Fills in the default lazily on first read.
		if (_daysToNextVisit == null)
			_daysToNextVisit = getDefaultDaysToNextVisit();
		
		// In DEFAULT_DAYS mode the stored value is ignored and the default is recomputed on every
		// call.
		return calculationDays != DEFAULT_DAYS ?
				_daysToNextVisit : getDefaultDaysToNextVisit();
	}
	
	public final boolean isDaysToNextVisitEditable() {
		if (!isDaysToNextVisitUsed()) return false;
		
		return calculationDays != DEFAULT_DAYS;
	}
	
	public final boolean isDaysToNextVisitRequired() {
		if (!isDaysToNextVisitUsed()) return false;
		
		return calculationDays != DEFAULT_DAYS;
	}
	
	/**
	 * A non-negative setting is used directly, at least 1, so 0 gives 1. Otherwise the stored next
	 * visit date is read: a date 5 days ahead gives 5, and a missing or past date gives 1.
	 */
	public int getDefaultDaysToNextVisit() {
		if (calculationDays >= 0)
			return Math.max(calculationDays, MIN_DAYS_TO_NEXT_VISIT);
		
		Date date = PersistentFacade.getInstance().get(
				Date.class,
				DbOperations.getNextVisitDateFor(
						_properties.getAgentId(), 
						_properties.getClientId()));
		
		return Math.max(date == null ? 0 : DateUtils.daysBetween(
						DateUtils.nowDate(),
						date), MIN_DAYS_TO_NEXT_VISIT);
	}
	
	
	/**
	 * @return a boolean flag telling if the class uses
	 * k-coefficient.
	 */
	public boolean isCoefficientUsed() {
		return true;
	}
	
	/**
	 * @return a boolean flag telling if the class uses
	 * days to next visit.
	 */
	public boolean isDaysToNextVisitUsed() {
		return false;
	}
	
	public static interface Properties {
		int getAgentId();
		int getClientId();
		
		void onChangeNextVisit(Date date);
	}
	
	public static interface CalculationListener {
		AllocationConstraints onQueryConstraints();
		void onCalculate(ObjId productId);
	}
	
	///////////////////
	//
	//  Internals
	/////////////////////
	RecommendedAmounts(Properties properties, 
			AllocationAlgorithm allocator, 
			boolean canBeRecalculated) {
		_properties = properties;
		_allocator = allocator;
		_recalculate = canBeRecalculated;
		
		allocator.setProvider(this);
	}
	
	Iterator<? extends RecommendedItem> getItemsIterator(int agentId, int clientId) {
		return getRecommendedItems(agentId, clientId).iterator();
	}
	
	/**
	 * Recalculates a single item. The listener is used without a null check, so one must be set; a
	 * non-positive result reallocates 0 for the item.
	 */
	final void recalculate(RecommendedItem item) {
		double amount = doCalculation(item);
		
		// Positive amounts are reallocated, others drop the item's amount; the listener is notified either way.
		if (amount > 0) {
			_allocator.reallocate(item.id(), amount);
		} else {
			_allocator.reallocate(item.id(), 0);
		}
		
		_calculationListener.onCalculate(item.id());
	}
	
	/**
	 * An instance value, when set, takes precedence over the static default.
	 */
	final double coefficient() {
		return _k == null ? defaultCoefficient : _k;
	}
	
	final private boolean canCalculate()  {
		return _recalculate && _calculationListener != null &&
				_allocator.canAllocate();
	}
	
	/**
	 * Hook called by calculate() with the days in use; it does nothing by default.
	 */
	void daysToNextVisit(int days) {
		// to ignore it by default.
	}
	
	abstract double doCalculation(RecommendedItem item);
	
	abstract List<? extends RecommendedItem> getRecommendedItems(int agentId, int clientId);
	
	private Double _k;
	private Integer _daysToNextVisit;
	private final Properties _properties;
	private final AllocationAlgorithm _allocator;
	/**
	 * Set by setters and by canBeRecalculated; cleared after a full calculation.
	 */
	private boolean _recalculate;
	private CalculationListener _calculationListener;
	/**
	 * Static values shared by all instances, set through the static setters.
	 */
	private static double defaultCoefficient;
	
	private static int coefficientRequirementsMode;
	
	private static int calculationDays;
	
	private static final int DEFAULT_DAYS = -1;
	private static final int MIN_DAYS_TO_NEXT_VISIT = 1;
	
	private static final int MODE_EDITABLE_BIT = 2;
	
	private static final int MODE_REQUIRED_BIT = 1;
}
