/*
 * Client checks selectable by ordinal: EmptyExId at 0 matches a client whose exId() has length
 * zero, and NoLegalPersons at 1 matches one whose getLegalPersons() is empty.
 */
package ru.pelraro.android.optimum.logic.traderestrictions;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.logic.Person;

public enum TradeRestrictionVerification implements IPredicate<Person> {
	EmptyExId {
		@Override
		public boolean match(Person arg) {
			return arg.exId().length() == 0;
		}
	},
	NoLegalPersons {
		@Override
		public boolean match(Person arg) {
			return arg.getLegalPersons().isEmpty();
		}	
	}
}
