package ru.pelraro.android.optimum.common.util;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {
	private static final double ROUNDER = (double) 1000;

	public static final double EPSILON = 0.0001;
	private static final int DEFAULT_PRECISION = 5;
	private static final int DIVISION_PRECISION = 4;

	/**
	 * ROUND_* and TRIM_* are separate bit flags; when both are set for the same value, rounding
	 * wins over trimming.
	 */
	public static final int DEFAULT = 0x00;
	public static final int ROUND_COST = 0x01 << 3;
	public static final int ROUND_SUM = 0x01 << 1;
	public static final int TRIM_COST = 0x02 << 3;
	public static final int TRIM_SUM = 0x02 << 1;


	public static double roundCurrency(double value1, int options) {
		return roundCurrency(value1, -1, options);
	}

	public static double roundCurrency(double value1, double value2, int options) {
		// String.valueOf gives the short decimal form, so 0.1 stays 0.1 rather than the exact
		// binary expansion. A value2 of exactly -1 means no multiplier.
		return roundCurrency(new BigDecimal(String.valueOf(value1)), value2 != -1 ? new BigDecimal(String.valueOf(value2)) : null, options);
	}

	public static double roundCurrency(BigDecimal value1, BigDecimal value2, int options) {
		if(options == DEFAULT) {
			// With no options the product is not rounded at all.
			return value2 != null ? value1.multiply(value2).doubleValue() : value1.doubleValue();
		}

		// The cost is rounded or trimmed to 2 decimals before multiplying, so 1.005 with
		// ROUND_COST becomes 1.01 and times 3 gives 3.03.
		if((options & ROUND_COST) != 0)
			value1 = value1.setScale(2, RoundingMode.HALF_UP);
		else if((options & TRIM_COST) != 0)
			value1 = value1.setScale(2, RoundingMode.DOWN);

		if(value2 != null) {
			value1 = value1.multiply(value2);

			if((options & ROUND_SUM) != 0)
				value1 = value1.setScale(2, RoundingMode.HALF_UP);
			else if((options & TRIM_SUM) != 0)
				value1 = value1.setScale(2, RoundingMode.DOWN);
		}

		return value1.doubleValue();
	}

	/**
	 * Округление числа для записи в базу
	 * Округляется до 9 знаков после запятой
	 * 
	 * @param number
	 *            Округляемое значение
	 * @return Округленное значение
	 */
	public static double roundAmountToWriteToSQL(double number) {
		BigDecimal database = new BigDecimal(String.valueOf(number));
		BigDecimal res = database.setScale(9, RoundingMode.HALF_UP);
		return res.doubleValue();
	}

	/**
	 * умножение с округлением результата до целого
	 * 
	 * @param val1
	 *            первый множитель
	 * @param val2
	 *            второй множитель
	 * @return результат произведения
	 */
	public static int multiply(double val1, int val2) {
		// Goes through String.valueOf so the decimal written for the double is kept, so 2.675
		// is rounded as 2.675.
		BigDecimal decimal = new BigDecimal(String.valueOf(val1));
		BigDecimal multiply_result = decimal.multiply(new BigDecimal(val2));
		BigDecimal cost = multiply_result.setScale(0, RoundingMode.HALF_UP);

		// intValue keeps only the low 32 bits when the product exceeds the int range.
		return cost.intValue();
	}

	/**
	 * Сравнение двух чисел типа double с
	 * точностью, равной EPSILON
	 * 
	 * @param val1
	 *            первое число
	 * @param val2
	 *            второе число
	 * @return true если числа равны, false если нет
	 */
	public static boolean compareDoubles(Double val1, Double val2) {
		if (val1 == null && val2 == null)
			return true;
		else if (val1 == null || val2 == null)
			return false;
		else
			return Math.abs((val1 - val2)) < EPSILON;
	}

	public static double roundDouble(double val) {
		// Rounds to 3 decimals: 1.23456 gives 1234.56, which rounds to 1235, then 1.235.
		return (double) Math.round(val * ROUNDER) / ROUNDER;
	}

	/**
	 * 
	 * Производит конвертацию String в double.
	 * Пробелы удаляются, при ошибке разбора пробуется другой десятичный разделитель.
	 * 
	 * @param s
	 * @return
	 * @throws NumberFormatException
	 */
	 public static double parseDouble(String s) throws NumberFormatException{
		 if(s == null){
			 return 0;
		 }
		 double toReturn;	 
		 try{
			 // Only plain spaces are removed; a non-breaking space would still make the parse
			 // fail.
			 s = s.replaceAll(" ", "");
			 toReturn =  Double.parseDouble(s); 
		 }catch(NumberFormatException e){
			 // If a comma is present it is turned into a point; otherwise the point is turned into
			 // a comma, which Double.parseDouble rejects, so the original error is thrown again.
			 toReturn = s.contains(",") ? Double.parseDouble(s.replace(",", ".")) : Double.parseDouble(s.replace(".", ","));
		 }
		 return toReturn;
	 }

	/**
	 * Конвертация строки в BigDecimal.
	 *
	 * @param s Строка для конвертации.
	 * @throws NumberFormatException
	 */
	public static BigDecimal parseBigDecimal(String s) throws NumberFormatException{
		// Spaces are not removed here, unlike parseDouble, and a null string gives null rather
		// than 0.
		BigDecimal toReturn = BigDecimal.ZERO;
		if(s == null){
			return null;
		}

		try{
			toReturn =  new BigDecimal(s);
		}catch(NumberFormatException e){
			toReturn = s.contains(",") ? new BigDecimal(s.replace(",", ".")) : new BigDecimal(s.replace(".", ","));
		}
		return toReturn;
	}

	public static BigDecimal divide(@NonNull BigDecimal value1, @NonNull BigDecimal value2, int options) {
		// Cost and sum flags both divide to 4 decimals; with no flags the result has 5 decimals. A
		// zero divisor throws ArithmeticException.
		if((options & ROUND_COST) != 0 || (options & ROUND_SUM) != 0) {
			return value1.divide(value2, DIVISION_PRECISION, RoundingMode.HALF_UP);
		}

		if((options & TRIM_COST) != 0 || (options & TRIM_SUM) != 0) {
			return value1.divide(value2, DIVISION_PRECISION, RoundingMode.DOWN);
		}

		return value1.divide(value2, DEFAULT_PRECISION, RoundingMode.HALF_UP);
	}
}
