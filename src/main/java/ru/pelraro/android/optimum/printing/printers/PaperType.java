/*
 * The paper kinds. EpsonLX300 gives ROLL and THERMO4 1000-line pages.
 */
package ru.pelraro.android.optimum.printing.printers;

public enum PaperType
{
	LIST,
	ROLL,
	THERMO4,
	PERFO12,
	PERFO14;
}
