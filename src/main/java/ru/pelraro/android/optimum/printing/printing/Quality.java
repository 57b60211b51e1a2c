package ru.pelraro.android.optimum.printing.printing;

/**
 * Print quality levels with the multiplier used by drivers and a label resource.
 */
public enum Quality {

    /**
     * Multipliers grow as quality drops: 1, 2, 4.
     */
    Best(1,R.string.pref_printer_quality_high),
    Normal(2, R.string.pref_printer_quality_normal),
    Low(4, R.string.pref_printer_quality_low),;

    /**
	 * Returns localized text resource id
	 */
	public int getTextId() {
		return _textId;
	}
	
	/**
	 * Returns quality multiplier
	 */
	public int getMultiplier() {
		return _multiplier;
	}
	
	/**
	 * Constructor
	 * @param m quality multiplier
	 * @param textId localized resource field
	 */
	private Quality(int m, int textId) {
		_multiplier = m;
		_textId = textId;		
	}
	
	private final int _multiplier;
	private final int _textId;
	
}
