/*
 * Formats money, quantities, dates and durations as strings with fixed patterns. The number
 * formats are set up once in the static initializer with a dot as the decimal separator. Money
 * output also depends on the static useIntegerCurrency flag, which only updateFormatSettings
 * changes, so that method must be called after the integer-currency setting changes or money keeps
 * showing cents. Date helpers return an empty string for a null date, except the time, database
 * and file variants, which return zero-filled placeholders of the same shape.
 */
package ru.pelraro.android.optimum.common;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;

public abstract class ToString {
	public final static String EMPTY = "";
	public final static String SLASH = "/";

	public final static String NEW_LINE = "\n";
	public final static String SPACE = " ";

	/**
	 * Tolerance for treating a value as a whole number in amount; 2.0000004 is within it and
	 * prints as "2".
	 */
	private static final double MIN_AMOUNT = 0.000001;

	// Date formats
	private static final DateFormat TIME_SHROT = new SimpleDateFormat("HH:mm");
	private static final DateFormat DATETIME_SHROT = new SimpleDateFormat("dd.MM.yy HH:mm");
	private static final DateFormat DATETIME = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static final DateFormat DATESHORTTIME = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private static final DateFormat DATE = new SimpleDateFormat("dd.MM.yyyy");

	private static final DateFormat DB_ONLY_DATE = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat DB_ONLY_TIME = new SimpleDateFormat("HH-mm-ss");

	private static final DateFormat FILE_ONLY_DATE = new SimpleDateFormat("yyyyMMdd");
	private static final DateFormat FILE_ONLY_TIME = new SimpleDateFormat("HHmmss");
	private static final DateFormat FILE_FULL = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Hours and minutes, each zero-padded to at least two digits, used by seconds.
	 */
	private static final String SHORTTIME = "%02d:%02d";

	// Decimal formats
	private static final DecimalFormat INTEGER_CURRENCY = new DecimalFormat();
	private static final DecimalFormat CURRENCY = new DecimalFormat();
	private static final DecimalFormat AMOUNT = new DecimalFormat();
	private static final DecimalFormat REAL = new DecimalFormat();

	/**
	 * Read by money and moneyForEditing; it stays false, so cents are shown, until
	 * updateFormatSettings is called.
	 */
	private static boolean useIntegerCurrency = false;

	static {

	    // Money formats group by three digits with a space and use a dot for decimals; the integer
	    // variant drops all fraction digits and the other always shows exactly two.
	    DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
	    dfs.setGroupingSeparator(' ');
	    dfs.setDecimalSeparator('.');

	    INTEGER_CURRENCY.setDecimalFormatSymbols(dfs);
		INTEGER_CURRENCY.setGroupingSize(3);
		INTEGER_CURRENCY.setMinimumFractionDigits(0);
		INTEGER_CURRENCY.setMaximumFractionDigits(0);

        dfs = new DecimalFormatSymbols(Locale.ENGLISH);
		dfs.setGroupingSeparator(' ');
		dfs.setDecimalSeparator('.');

		CURRENCY.setDecimalFormatSymbols(dfs);
		CURRENCY.setGroupingSize(3);
		CURRENCY.setMinimumFractionDigits(2);
		CURRENCY.setMaximumFractionDigits(2);

		// AMOUNT and REAL keep the dot separator but have a grouping size of zero and show up to
		// three fraction digits, with trailing zeros dropped since the minimum is zero.
		dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        dfs.setDecimalSeparator('.');

		AMOUNT.setGroupingSize(0);
		AMOUNT.setDecimalFormatSymbols(dfs);
		AMOUNT.setMinimumFractionDigits(0);
		AMOUNT.setMaximumFractionDigits(3);

		dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        dfs.setDecimalSeparator('.');

		REAL.setGroupingSize(0);
		REAL.setDecimalFormatSymbols(dfs);
		REAL.setMinimumFractionDigits(0);
		REAL.setMaximumFractionDigits(3);
	}

	public static void updateFormatSettings() {
		// Copies the application's integer-currency setting into the static flag that money and
		// moneyForEditing read.
		useIntegerCurrency = OptimumApplication.app().isIntegerCurrencyUsed();
	}

	public static String money(double amount) {
        return money(amount, false);
    }

	/**
	 * Integer mode truncates toward zero by casting to long, so 12.99 prints as "12" and -12.99 as
	 * "-12"; otherwise the value is rounded with MathUtils.roundCurrency and printed with exactly
	 * two decimals.
	 */
	public static String money(double amount, boolean forceShowCents) {
		String result;

		// The forceShowCents flag overrides the integer-currency setting and keeps the
		// cents.
		if (useIntegerCurrency && !forceShowCents) {
			result = INTEGER_CURRENCY.format((long) amount);
		} else {
            amount = MathUtils.roundCurrency(amount);
            result = CURRENCY.format(amount);
        }

		return result;
	}

	/**
	 * Produces text without grouping separators: in integer mode 12.99 gives "12", otherwise the
	 * rounded value goes through %.2f with the English locale, so 1234.5 gives "1234.50" with a
	 * dot.
	 */
	public static String moneyForEditing(double amount) {
	    String result;

	    if (useIntegerCurrency) {
	        result = Long.toString((long) amount);
	    } else {
	        amount = MathUtils.roundCurrency(amount);
	        result = String.format(Locale.ENGLISH, "%.2f", amount);
	    }

	    return result;
	}

	/**
	 * The whole-number check truncates with a cast, so -2.0000001 still counts as whole and prints
	 * as "-2"; other values are rounded to three decimals first, e.g. 1.23456 becomes 1.235.
	 */
	public static String real(double value) {

	    boolean isInteger = Math.abs(value - (long) value) < 0.000001;
		String result;

		if (isInteger)
			result = Long.toString((long) value);
		else {
			value = (double) Math.round(value * 1000) / 1000;
			result = REAL.format(value);
		}

		return result;
	}

	public static String amount(double value) {

		// Unlike real, compares against the nearest whole number via Math.round, so 2.9999999
		// counts as whole and prints as "3".
		boolean isInteger = Math.abs(value - Math.round(value)) < MIN_AMOUNT;
		String result;

		if (isInteger)
			result = Long.toString(Math.round(value));
		else {
			value = (double) Math.round(value * 1000) / 1000;
			result = AMOUNT.format(value);
		}

		return result;
	}

	public static String dateShortTime(Date date) {

		return (date != null) ? DATESHORTTIME.format(date) : EMPTY;
	}

	public static String date(Date date) {

		return (date != null) ? DATE.format(date) : EMPTY;
	}

	/**
	 * Splits the seconds into whole hours and leftover minutes, dropping leftover seconds: 3725
	 * gives 1 hour and 2 minutes, printed "01:02".
	 */
	public static String seconds(int sec) {
		int h = sec / 3600;
		int m = (sec - h * 3600) / 60;

		return String.format(SHORTTIME, h, m);
	}


	public static String dateTime(Date date) {

		return (date != null) ? DATETIME.format(date) : EMPTY;
	}

	public static String dateTimeShort(Date date) {

		return (date != null) ? DATETIME_SHROT.format(date) : EMPTY;
	}

	public static String getTimeShort(Date date) {
		return (date != null) ? TIME_SHROT.format(date) : "00:00";
	}

	public static String getDBDate(Date date) {
		return (date != null) ? DB_ONLY_DATE.format(date) : "0000-00-00";
	}

	public static String getDBTime(Date date) {
		return (date != null) ? DB_ONLY_TIME.format(date) : "00-00-00";
	}

	public static String getFileDate(Date date) {
		return (date != null) ? FILE_ONLY_DATE.format(date) : "00000000";
	}

	public static String getFileTime(Date date) {
		return (date != null) ? FILE_ONLY_TIME.format(date) : "000000";
	}

	public static String getFileDateTime(Date date) {
		return (date != null) ? FILE_FULL.format(date) : "00000000000000";
	}

	public static String getDifference(Date start, Date end) {
		// Accepts only non-null dates where start is not after end; any other case is logged, as a
		// warning when only end is missing and as an error otherwise, and yields "00:00".
		if (start == null || end == null || !(start.before(end) || start.equals(end))) {
			if (start == null && end == null)
				Logger.error("ToString", "Start and End dates could not be null");
			else if (start == null)
				Logger.error("ToString", "Start date could not be null");
			else if (end == null)
				Logger.warn("ToString", "End date could not be null");
			else
				Logger.error("ToString", "Start date have to be before End date or equal to it");
			return "00:00";
		}
		// Elapsed whole seconds are printed as minutes and seconds, and minutes do not wrap at an
		// hour: 125 s gives "02:05" and 3700 s gives "61:40".
		long duration = (end.getTime() - start.getTime()) / 1000;
		return String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60);
	}
}
