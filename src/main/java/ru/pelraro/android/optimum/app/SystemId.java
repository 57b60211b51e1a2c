/*
 * Enum of the known system kinds plus Unknown, with a package-private lookup from a numeric system
 * id.
 */
package ru.pelraro.android.optimum.app;

public enum SystemId {
	Unknown,
	Henkel,
	SNS,
	Megapolis;
	
	/**
	 * Several ids map to Megapolis and one each to SNS and Henkel. Any other value, including zero
	 * or a negative number, gives Unknown.
	 */
	static SystemId valueOf(int systemId) {
		switch (systemId) {
		case 7:
		case 135:
		case 207:
		case 210:
		case 215:
		case 216:
		case 218:
		case 220:
			return Megapolis;

		case 35:
			return SNS;
	
		case 130:
			return Henkel;
		}
		return Unknown;
	}
	
}
