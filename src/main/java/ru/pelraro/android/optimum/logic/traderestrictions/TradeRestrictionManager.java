/*
 * Keeps one process-wide trade restriction setting and its client check in static fields; both are
 * set from two indexes and then consulted for any client.
 */
package ru.pelraro.android.optimum.logic.traderestrictions;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.constraints.TradeRestriction;

public class TradeRestrictionManager {
	
	private static TradeRestriction tradeRestriction = TradeRestriction.No;
	private static TradeRestrictionVerification verification = TradeRestrictionVerification.EmptyExId;
	
	/**
	 * The indexes are enum ordinals; any index out of range, negatives included, falls back to No
	 * or EmptyExId, so reordering either enum changes what stored indexes mean.
	 */
	public static void setTradeRestriction(int tradeRestrictionIndex, int verificationIndex) {
		try {
			tradeRestriction = TradeRestriction.values()[tradeRestrictionIndex];
		} catch (ArrayIndexOutOfBoundsException e) {
			tradeRestriction = TradeRestriction.No;
		}
		try {
			verification = TradeRestrictionVerification.values()[verificationIndex];
		} catch (ArrayIndexOutOfBoundsException e) {
			verification = TradeRestrictionVerification.EmptyExId;
		}
	}
	
	public static boolean isTradeRestricted(Person client) {
		boolean restricted = false;
		// Yes and CashOnly both defer to the chosen verification; until setTradeRestriction runs,
		// the No default makes every client unrestricted.
		switch (tradeRestriction) {
		case Yes:
		case CashOnly:
			restricted = verification.match(client);
			break;
		case No:
		default:
			restricted = false;
		}
		return restricted; 
	}
	
	public static TradeRestriction getTradeRestriction() {
		return tradeRestriction;
	}
}
