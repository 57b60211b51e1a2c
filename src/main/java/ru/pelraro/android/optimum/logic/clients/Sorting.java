/*
 * Describes how a client list is sorted: a Type chooses the criterion and a Direction chooses the
 * order. A Sorting round-trips through a "Type;Direction" string via toString and create.
 * getComparator hands the Sorting to its Type, which builds the matching comparator and passes the
 * enabled id collection to the database sort queries. Direction supplies both the string and the
 * numeric comparisons those comparators use.
 */
package ru.pelraro.android.optimum.logic.clients;

import java.util.Collection;

import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class Sorting implements Cloneable {

	/**
	 * Parses "Type;Direction", e.g. "Orders;Desc". Any other part count, or an unknown enum name,
	 * falls back to Description ascending. A null value throws before the try.
	 */
	public static Sorting create(String value) {
		final String[] s = value.split(";");
		try {
			if (s.length == 2)
				return new Sorting(Type.valueOf(s[0]), Direction.valueOf(s[1]));
		} catch (Exception e) {}

		return new Sorting(Type.Description, Direction.Asc);
	}

	/**
	 * Each constant builds its own comparator: Description sorts by name alone, while the others
	 * sort by a per-client database value with name as the tie-breaker.
	 */
	public static enum Type {

		Description {
			@Override
			ClientComparator getComparator(Sorting sorting, Collection<Integer> enabled) {
				return new ClientComparator(sorting);
			}
		},
		Invoices {
			@Override
			ClientComparator getComparator(Sorting sorting, Collection<Integer> enabled) {
				return new CriterialComparator(sorting, DbOperations.getClientSortByInvoices(enabled));
			}
		},
		Orders {
			@Override
			ClientComparator getComparator(Sorting sorting, Collection<Integer> enabled) {
				return new CriterialComparator(sorting, DbOperations.getClientSortByOrders(enabled));
			}
		},
		VisitDate {
			@Override
			ClientComparator getComparator(Sorting sorting, Collection<Integer> enabled) {
				return new CriterialComparator(sorting, DbOperations.getClientSortByVisitTime(enabled));
			}
		};

		abstract ClientComparator getComparator(Sorting sorting,
				Collection<Integer> enabled);
	}

	public static enum Direction {
		Asc {
			@Override
			int compare(String lhs, String rhs) {
				
				// Nulls sort first when ascending: null vs "a" gives -1, two nulls give 0, and "a"
				// vs null gives 1. Non-null strings are compared ignoring case.
				if (lhs == null && rhs != null)
				    return -1;
				
				if (lhs == null && lhs == rhs)
				    return 0;
				
				if (lhs != null && rhs == null)
				    return 1;
				
				return lhs.compareToIgnoreCase(rhs);
			}
			
			@Override
			int compare(double left, double right) {
				// Uses plain less/greater tests, e.g. 2.0 vs 5.0 gives -1; if either side is NaN,
				// both tests fail and the result is 0.
				return left < right
						? -1
						: left > right
							? 1
							: 0;
			}			
		},
		Desc {
			
			@Override
			int compare(String lhs, String rhs) {
				
				// Descending mirrors Asc: nulls sort last, and the operands are swapped for the
				// case-insensitive comparison.
				if (lhs == null && rhs != null)
                    return 1;
                
                if (lhs == null && lhs == rhs)
                    return 0;
                
                if (lhs != null && rhs == null)
                    return -1;
				
				return rhs.compareToIgnoreCase(lhs);
			}
            
            @Override
            int compare(double left, double right) {
                return left > right
                        ? -1
                        : left < right
                            ? 1
                            : 0;
            }           
		};

		abstract int compare(String lhs, String rhs);
		
		abstract int compare(double left, double right);
	}

	public Sorting(Type type, Direction direction) {
		_type = type;
		_direction = direction;
	}

	public Sorting(Type type) {
		this(type, Direction.Asc);
	}
	
	/**
	 * Only the direction can change after construction; the type stays fixed.
	 */
	public void setDirection(Direction direction) {
		_direction = direction;
	}

	public Type type() {
		return _type;
	}

	public Direction direction() {
		return _direction;
	}

	/**
	 * The enabled collection is passed to the database query for the value-based types;
	 * Description ignores it.
	 */
	public ClientComparator getComparator(Collection<Integer> enabled) {
		return _type.getComparator(this, enabled);
	}

	@Override
	public boolean equals(Object another) {
		// Two sortings are equal when their class, type and direction all match.
		if (another == this) return true;
		if (another == null || another.getClass() != getClass()) return false;
		Sorting obj = (Sorting)another;
		return this._type.equals(obj._type)
				&& this._direction.equals(obj._direction);
	}

	@Override
	public String toString() {
		return _type.name() + ";" + _direction.name();
	}

	@Override
	public Sorting clone() {
		return new Sorting(_type, _direction);
	}

	private final Type _type;
	private Direction _direction;
}
