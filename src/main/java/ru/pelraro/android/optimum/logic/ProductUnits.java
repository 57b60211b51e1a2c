/*
 * Holds a product's units keyed by level in a SparseArray, which keeps levels in ascending order.
 * The index-based methods, the iterator and the name, signature and rate arrays therefore all
 * follow that order and line up by index. Units can be found by level, index, id, nearest level or
 * rate.
 */
package ru.pelraro.android.optimum.logic;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ProductUnits implements Iterable<Unit>, Parcelable {
	
	private SparseArray<Unit> _levels;
	
	public ProductUnits(SparseArray<Unit> levels) {
		_levels = levels;
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}
	
	public Unit getUnitByLevel(int level) {
		return _levels.get(level);
	}
	
	public Unit getSafeUnitByLevel(int level) {
		Unit unit = getUnitByLevel(level);
		// Falls back to the unit at index 0, the lowest level, when the requested level is absent.
		return (unit == null) ? _levels.valueAt(0) : unit;
	}

	public int getLevelByIndex(int index) {
		return _levels.keyAt(index);
	}
	
	public Unit getUnitByIndex(int index) {
		return _levels.valueAt(index);
	}
	
	public int getUnitIndex(Unit unit) {
		// SparseArray.indexOfValue compares by reference, so only the same Unit instance is found;
		// otherwise the result is -1.
		return _levels.indexOfValue(unit);
	}
	
	public Unit getUnitById(int id) {
		for (Unit unit: this) {
			if (unit.id() == id) {
				return unit;
			}
		}
		return null;
	}
	
	/**
	 * Picks the unit with the closest level; on a tie the lower level wins, because only a
	 * strictly smaller distance replaces the current choice. For example, levels 1 and 3 searched
	 * with level 2 give the level 1 unit. Returns null when there are no units.
	 */
	public Unit getApproxUnitByLevel(int level) {
		Unit approxUnit = null;
		int delta = Integer.MAX_VALUE;

		for (int i = 0; i < _levels.size(); i++) {
			int deltaCurrent = Math.abs(_levels.keyAt(i) - level);
			if (deltaCurrent < delta) {
				delta = deltaCurrent;
				approxUnit = _levels.valueAt(i);
			}
		}
		
		return approxUnit;
	}
	
	/**
	 * Returns the last unit in level order whose rate is exactly 1, or null if there is none.
	 */
	public Unit getBaseUnit() {
		Unit baseUnit = null;
		for (Unit u : this) {
			if (u.rate() == 1)
				baseUnit = u;
		}
		return baseUnit;
	}

	/**
	 * Returns the first unit with the smallest rate, or null when there are no units.
	 */
	public Unit getMinimalUnit() {
		double minRate = Double.MAX_VALUE;
		Unit result = null;
		for (Unit u : this) {
			if (u.rate() < minRate) {
				minRate = u.rate();
				result = u;
			}
		}
		return result;
	}

	/**
	 * Wraps to the first unit after the last one; an unknown unit (index -1) also yields the first
	 * unit.
	 */
	public Unit getNextUnit(Unit unit) {
		int index = getUnitIndex(unit);
		int nextIndex = index + 1;
		if (nextIndex >= _levels.size()) {
			nextIndex = 0;
		}
		return getUnitByIndex(nextIndex);
	}

	@Override
	public Iterator<Unit> iterator() {
		
		return new Iterator<Unit>() {

			int index = 0;
			
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
			
			@Override
			public Unit next() {
				if (hasNext()) {
					return _levels.valueAt(index++);
				} else {
					throw new NoSuchElementException();
				}
			}
			
			@Override
			public boolean hasNext() {
				return (index < _levels.size());
			}
		};
	}
	
	public String[] getUnitNames() {
		String[] result = new String[_levels.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = _levels.valueAt(i).name();
		}
		return result;
	}
	
	public String[] getUnitSignatures() {
		String[] result = new String[_levels.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = _levels.valueAt(i).signature();
		}
		return result;
	}

	public double[] getUnitRates() {
		double[] result = new double[_levels.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = _levels.valueAt(i).rate();
		}
		return result;
	}
	
	public int levelOf(Unit unit) {
		int index = getUnitIndex(unit);
		// Units that are not found report level 0.
		return (index == -1) ? 0 : _levels.keyAt(index);
	}
	
	public int size() {
		return _levels.size();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
