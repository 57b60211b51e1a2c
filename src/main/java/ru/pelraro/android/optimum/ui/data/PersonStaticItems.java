/*
 * Fixed, consecutive positions 0 to 14, one constant per person detail field.
 */
package ru.pelraro.android.optimum.ui.data;

public interface PersonStaticItems {
	int NAME = 0;
	int EXID = 1;
	int ADDRESS = 2;
	int PHONE = 3;
	int CONTACT_PERSON = 4;
	int COMMENT = 5;
	int BANK = 6;
	int RS = 7;
	int BIK = 8;
	int KS = 9;
	int INN = 10;
	int OKPO = 11;
	int OKONH = 12;
	int BLOCK = 13;
	int SHORT_NAME = 14;
}
