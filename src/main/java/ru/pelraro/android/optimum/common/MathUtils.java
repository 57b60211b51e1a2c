package ru.pelraro.android.optimum.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * All math operations with 'double'/'float' values in the project<br>
 * have to be in this class.
 * 
 */
public class MathUtils {

	/**
	 * Bit mask of the flags below; 0 disables all rounding. Flags are read on every call, so
	 * changes apply immediately.
	 */
	public static int OFID_TRIMPRICE;
	
	/**
	 * If options is excluded - no changes - exact result
	 */
	private static final int DONT_MODIFY = 0x0;
	
	/**
	 * Rounds only total of positions
	 */
	private static final int ROUND_SUM = 0x2;
	
	/**
	 * Trims only total of positions
	 */
	private static final int TRIM_SUM = 0x4;
	
	/**
	 * Rounds only price (one pcs)
	 */
	private static final int ROUND_COST = 0x8;
	
	/**
	 * Trims only price (one pcs)
	 */
	private static final int TRIM_COST = 0x10;	
	
	/**
	 * Rounds (if necessary) the price according to OFID_TRIMPRICE.<br>
	 * Rounding is done to the 2 digits after point.
	 * @param price price before rounding
	 * @return price taking to account options
	 */
	public static double roundCurrency(final double price) {
		return roundCurrency (price, -1);
	}
	
	/**
	 * Rounds (if necessary) price and total according to OFID_TRIMPRICE.
	 * @param price price before rounding
	 * @param quantity quantity multiplier, or -1 for no multiplication
	 * @return total taking to account options
	 */
	public static double roundCurrency(final double price, 
			final double quantity) {
	
		// Goes through String.valueOf so the decimal written for the double is kept; new
		// BigDecimal(double) would carry binary error like 0.1000000000000000055.
		final BigDecimal bdPrice = new BigDecimal(String.valueOf(price));
		BigDecimal bdQuantity = null;
		
		// A quantity of exactly -1 means "no quantity": only the unit price is processed.
		if (quantity != -1) {
			bdQuantity = new BigDecimal(String.valueOf(quantity));
		}
	
		return roundCurrency(bdPrice, bdQuantity);
	}
	
	public static double roundCurrency(BigDecimal price, final BigDecimal quantity) {
		double res;
		
		if (MathUtils.OFID_TRIMPRICE == DONT_MODIFY) {
			
			BigDecimal result = price;
			
			if (quantity != null) {
				result = price.multiply(quantity);
			}
			
			res = result.doubleValue();
		} 
		else {
			// When ROUND and TRIM are both set, ROUND wins. E.g. with ROUND_COST and ROUND_SUM,
			// 1.005 becomes 1.01, and times 3 gives 3.03.
			if ((MathUtils.OFID_TRIMPRICE & ROUND_COST) != 0) {
				price = price.setScale(2, RoundingMode.HALF_UP);
			} 
			else if ((MathUtils.OFID_TRIMPRICE & TRIM_COST) != 0) {
				price = price.setScale(2, RoundingMode.DOWN);
			}				
			
			
			if (quantity != null) {
				price = price.multiply(quantity);
				if ((MathUtils.OFID_TRIMPRICE & ROUND_SUM) != 0) {
					price = price.setScale(2, RoundingMode.HALF_UP);
				} 
				else if ((MathUtils.OFID_TRIMPRICE & TRIM_SUM) != 0) {
					price = price.setScale(2, RoundingMode.DOWN);
				}
			}
			
			res = price.doubleValue();
		}
		
		return res;
	}
	
	
	/**
	 * Rounding to 9 digits after point
	 * @param amount amount of ware
	 * @return rounded amount
	 */
	public static double roundAmountToWriteToSQL(final double amount) {
		BigDecimal tmp = new BigDecimal(String.valueOf(amount)); 
		// Nine decimal places with half-up rounding, e.g. 0.1234567895 becomes 0.123456790.
		tmp = tmp.setScale(9, RoundingMode.HALF_UP);
		
		return tmp.doubleValue();
	}
	
	/**
	 * 
	 * @param multiplier
	 * @param multiplicand
	 * @return multiplier * multiplicand accurate
	 */
	public static int multiply (double multiplier, int multiplicand) {
		
		// Goes through String.valueOf so the decimal written for the double is kept, so 2.5
		// times 1 rounds to 3 and a value written as x.5 rounds up.
		BigDecimal bdfactor1 = new BigDecimal(String.valueOf(multiplier));
		BigDecimal bdfactor2 = new BigDecimal(multiplicand);
		BigDecimal result = bdfactor1.multiply(bdfactor2);
		result = result.setScale( 0, RoundingMode.HALF_UP );
		
		// intValue keeps only the low 32 bits, so results outside the int range wrap around.
		return result.intValue();
	}
}
