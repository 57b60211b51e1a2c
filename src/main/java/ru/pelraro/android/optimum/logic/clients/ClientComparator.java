/*
 * Orders Person objects by short name, case-insensitively, in the direction of its Sorting.
 * CriterialComparator reuses this ordering as its tie-breaker.
 */
package ru.pelraro.android.optimum.logic.clients;

import java.util.Comparator;

import ru.pelraro.android.optimum.logic.Person;

public class ClientComparator implements Comparator<Person> {

	private final Sorting _sorting;
	
	ClientComparator(Sorting sorting) {
		_sorting = sorting;
	}
	
	public final Sorting sorting() {
		return _sorting;
	}
	
	@Override
	public int compare(Person lhs, Person rhs) {
		return _sorting.direction().compare(lhs.getShortName(), rhs.getShortName());
	}
}
