/*
 * Formats values for display, database text and file names. Dates go through static
 * SimpleDateFormat instances built with the device's default locale and time zone, so month and
 * weekday names follow the device language. Null dates give EMPTY or a zero placeholder of the
 * same width. Money uses CURRENCY and quantities use AMOUNT; both are set up once in the static
 * block. list and split turn integer lists into comma text and back, and bundle renders an Android
 * Bundle for logs.
 */
package ru.pelraro.android.optimum.common.util;

import android.os.Bundle;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import ru.pelraro.android.optimum.common.log.Logger;

/**
 * Static helpers that turn money, quantities, dates and durations into strings; the shared
 * formatter instances are not synchronized.
 */
public abstract class ToString {
	/**
	 * Returned for null dates and invalid ranges instead of null.
	 */
	public final static String EMPTY = "";

	/**
	 * Tolerance for treating a quantity as whole in amount().
	 */
	private static final double MIN_AMOUNT = 0.000001;
	private static final String LIST_DELIMITER = ",";

	private static final DateFormat TIME = new SimpleDateFormat("HH:mm");
	private static final DateFormat DATETIME_SHORT = new SimpleDateFormat("dd.MM.yy HH:mm");
	private static final DateFormat DATETIME = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static final DateFormat DATESHORTTIME = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private static final DateFormat DATE = new SimpleDateFormat("dd.MM.yyyy");
	private static final DateFormat DATE_WITH_WEEK = new SimpleDateFormat("dd.MM.yyyy, EE");
	private static final DateFormat DAY = new SimpleDateFormat("d");
	/**
	 * LLLL is the standalone month name, the form used when the month stands without a day.
	 */
	private static final DateFormat MONTH = new SimpleDateFormat("LLLL");
	private static final DateFormat MONTH_YEAR = new SimpleDateFormat("LLLL yyyy");

	private static final DateFormat DB_ONLY_DATE = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat DB_ONLY_TIME = new SimpleDateFormat("HH-mm-ss");

	/**
	 * File-name forms use digits only; for example, 14:05:09 becomes "140509".
	 */
	private static final DateFormat FILE_ONLY_DATE = new SimpleDateFormat("yyyyMMdd");
	private static final DateFormat FILE_ONLY_TIME = new SimpleDateFormat("HHmmss");
	private static final DateFormat FILE_FULL = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Two zero-padded numbers. The first is not capped, so 62 minutes stay "62".
	 */
	private static final String SHORTTIME = "%02d:%02d";

	private static final DecimalFormat CURRENCY = new DecimalFormat();
	private static final DecimalFormat AMOUNT = new DecimalFormat();

	static {
		// Money is grouped with a space in threes, e.g. 1234567.5 prints as "1 234 567.50".
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
		dfs.setGroupingSeparator(' ');
		dfs.setDecimalSeparator('.');

		CURRENCY.setDecimalFormatSymbols(dfs);
		CURRENCY.setGroupingSize(3);
		CURRENCY.setMinimumFractionDigits(2);
		CURRENCY.setMaximumFractionDigits(2);

		dfs = new DecimalFormatSymbols(Locale.ENGLISH);
		dfs.setDecimalSeparator('.');

		// Grouping size 0 turns digit grouping off, so quantities such as 1234.5 print without a
		// separator.
		AMOUNT.setGroupingSize(0);
		AMOUNT.setDecimalFormatSymbols(dfs);
		AMOUNT.setMinimumFractionDigits(0);
		// Up to three decimals and none forced: 1.5 prints as "1.5" and 2.25 as "2.25".
		AMOUNT.setMaximumFractionDigits(3);
	}

	/**
	 * Always two decimals; for example, 5 gives "5.00".
	 */
	public static String money(double amount) {
		return CURRENCY.format(amount);
	}

	/**
	 * @param roundType MathUtils rounding options applied before formatting.
	 */
	public static String money(double amount, int roundType) {
		return CURRENCY.format(MathUtils.roundCurrency(amount, roundType));
	}

	public static String amount(double value) {
		// Values within 0.000001 of a whole number print without a fraction.
		if (Math.abs(value - Math.round(value)) < MIN_AMOUNT)
			return Long.toString(Math.round(value));
		// Other values are rounded to three decimals first. For 1.23456, round(1234.56) = 1235,
		// which gives 1.235. A value such as 2.9999995 is already within the tolerance of 3 and
		// prints "3".
		return AMOUNT.format((double) Math.round(value * 1000) / 1000);
	}

	public static String fileSize(double size) {
		// Always two decimals with a dot whatever the device locale; for example, 1.5 gives
		// "1.50".
		return String.format(Locale.ENGLISH, "%.2f", size);
	}

	public static String date(Date date) {
		// This and the following date methods return EMPTY for null rather than throwing.
		return (date != null) ? DATE.format(date) : EMPTY;
	}

	public static String dateShortTime(Date date) {
		return (date != null) ? DATESHORTTIME.format(date) : EMPTY;
	}

	public static String dateTime(Date date) {
		return (date != null) ? DATETIME.format(date) : EMPTY;
	}

	public static String dateTimeShort(Date date) {
		return (date != null) ? DATETIME_SHORT.format(date) : EMPTY;
	}

	public static String dateWithWeek(Date date) {
		return (date != null) ? DATE_WITH_WEEK.format(date) : EMPTY;
	}

	public static String time(Date date) {
		return (date != null) ? TIME.format(date) : EMPTY;
	}

	public static String day(Date date) {
		return (date != null) ? DAY.format(date) : EMPTY;
	}

	public static String month(Date date) {
		return (date != null) ? MONTH.format(date) : EMPTY;
	}

	public static String monthYear(Date date) {
		return (date != null) ? MONTH_YEAR.format(date) : EMPTY;
	}

	public static String dateOnlyMonth(Date date) {
		// Same text as monthYear.
		return monthYear(date);
	}

	/**
	 * Seconds as hours and minutes, e.g. 3725 gives "01:02".
	 */
	public static String hourMinute(int secs) {
		// Hours are not capped at 24: 90000 seconds give "25:00".
		return String.format(Locale.ENGLISH, SHORTTIME, secs / 3600, (secs % 3600) / 60);
	}

	/**
	 * Seconds as minutes and seconds, e.g. 125 gives "02:05".
	 */
	public static String minuteSecs(int secs) {
		return String.format(Locale.ENGLISH, SHORTTIME, secs / 60, secs % 60);
	}

	public static String getDBDate(Date date) {
		// Each null placeholder here has the same width as a real value.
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

	/**
	 * Minutes and seconds between the dates, e.g. 3725 seconds gives "62:05"; an invalid or
	 * reversed range is logged and gives "00:00".
	 */
	public static String getDifference(Date start, Date end) {
		if (start == null || end == null || start.after(end)) {
			// The dates reach the log as %s arguments, so a null one shows as "null".
			Logger.error("ToString", "Invalid period: %s - %s", start, end);
			return "00:00";
		}
		// Whole seconds; leftover milliseconds are dropped.
		long duration = (end.getTime() - start.getTime()) / 1000;
		return String.format(Locale.getDefault(), SHORTTIME, duration / 60, duration % 60);
	}

	/**
	 * Hours, minutes and seconds between the dates, e.g. "01:02:05"; empty for an invalid range.
	 */
	public static String getTimeDifference(Date start, Date end) {
		if (start == null || end == null || start.after(end))
			return EMPTY;
		long duration = (end.getTime() - start.getTime()) / 1000;
		// Hours grow past 24: a 26-hour span gives "26:00:00".
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", duration / 3600,
				(duration % 3600) / 60, duration % 60);
	}

	/**
	 * The items joined with commas, e.g. "1,2,3"; read back by split.
	 */
	public static String list(Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (Object item : items) {
				// A delimiter goes before every item once something has been written. A null or
				// empty collection gives an empty string.
				if (sb.length() > 0)
					sb.append(LIST_DELIMITER);
				sb.append(item);
			}
		}
		return sb.toString();
	}

	public static ArrayList<Integer> split(String value) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		if (value != null) {
			// String.split drops trailing empty parts and blank items are skipped, so "1, ,2,"
			// gives [1, 2] and an empty string gives an empty list. An item that is not a number
			// makes Integer.valueOf throw NumberFormatException.
			for (String item : value.split(LIST_DELIMITER)) {
				item = item.trim();
				if (item.length() > 0)
					result.add(Integer.valueOf(item));
			}
		}
		return result;
	}

	public static String bundle(Bundle bundle) {
		if (bundle == null)
			return "null";
		StringBuilder sb = new StringBuilder("{");
		for (String key : bundle.keySet()) {
			// The builder starts as "{", so a length above 1 means an entry is already written. A
			// Bundle with a=1 and b=x gives "{a=1, b=x}", in key-set order.
			if (sb.length() > 1)
				sb.append(", ");
			sb.append(key).append('=').append(bundle.get(key));
		}
		return sb.append('}').toString();
	}
}
