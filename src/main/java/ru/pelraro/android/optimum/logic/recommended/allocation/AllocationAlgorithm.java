package ru.pelraro.android.optimum.logic.recommended.allocation;

import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.recommended.AllocationConstraints;
import ru.pelraro.android.optimum.logic.recommended.round.IRoundAlgorithm;

/**
 * Base class for the recommended allocation algorithms.
 * 
 * Allocation is done by allocate(), recalculation after an amount change by reallocate().
 * The base implementation simply stores the rounded amount for the given id.
 */
public class AllocationAlgorithm {
	
	/**
	 * Keyed by ObjId in sorted order; holds only ids whose rounded amount is positive, since
	 * setAmount removes the rest.
	 */
	private final TreeMap<ObjId, Double> _amounts = new TreeMap<ObjId, Double>();
	/**
	 * Stays null until setProvider is called; constraints() dereferences it, so the provider must
	 * be set before any allocation.
	 */
	private ConstraintProvider _provider;

	private final IRoundAlgorithm _rounder;
	
	public AllocationAlgorithm(IRoundAlgorithm rounder) {
		_rounder = rounder;
	}
	
	/**
	 * Rounds and sets amount to the map. If amount after round is not positive, the associated
	 * element is removed from map.
	 * 
	 * @see amounts()
	 */
	final void setAmount(ObjId id, double amount) {
		// Rounding runs before the sign test, so a small positive amount that rounds to zero
		// removes the entry rather than storing 0.
		amount = rounder().roundRecommendedAmount(id, amount);
		if (amount > 0.0)
			amounts().put(id, amount);
		else
			amounts().remove(id);
	}
	
	
	/**
	 * Allocates recommendation to the given product according to the
	 * algorithm specifics.
	 * @param productTreeId - specifies product section from which allocate
	 * @param amount - recommendation
	 */
	public void allocate(ObjId productTreeId, double amount) {
		// The base version keeps the whole amount on the given id without looking at stock or
		// children.
		setAmount(productTreeId, amount);
	}
	
	/**
	 * Recalculates allocation according amount change. 
	 * 
	 * @param productTreeId
	 * @param amount
	 */
	public void  reallocate(ObjId productTreeId, double amount) {
		// Same as allocate here: the new amount simply overwrites the old entry for this id.
		setAmount(productTreeId, amount);
	}
	
    public boolean canAllocate()
    {
    	return true;
    }

    /** 
     * Sets constraint provider to get contraints from inside class.
     * 
     * @see provideConstarint()
     * @param provider
     */
	final public void setProvider(ConstraintProvider provider) {
		_provider = provider;
	}
	
	/**
	 * Map with result of allocation.
	 * 
	 * @return Map(ObjId(product tree item) -> Double(amount))
	 */
	final public Map<ObjId, Double>	amounts() { 
		return _amounts; 
	}
	
	/**
	 * Provides allocation environment.
	 * 
	 * @return
	 */
	AllocationConstraints constraints() {
		// Throws NullPointerException if no provider has been set.
		return _provider.provideConstarint();
	}
	
    final IRoundAlgorithm rounder()
    {
      return _rounder;
    }
	
	/** 
	 * Provider of the constraints needed for allocation.
	 */
	public interface ConstraintProvider {
		AllocationConstraints provideConstarint();
	}

}
