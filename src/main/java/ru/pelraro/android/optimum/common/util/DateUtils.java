/*
 * Date helpers built on Calendar and SimpleDateFormat in the device's default time zone. They
 * cover day truncation and day bounds, day and hour arithmetic, same-day comparisons, julian days
 * through Julianday, the protocol's two-int form, and the database text forms. Every formatter is
 * created inside the call that uses it, so no formatter state is shared between threads.
 */
package ru.pelraro.android.optimum.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ru.pelraro.optimum.db.Julianday;

/**
 * Date helpers. The database keeps dates as julian days (double, local time), in text as
 * "yyyy-MM-dd HH:mm:ss" (the form SQLite's julianday() reads).
 */
public class DateUtils {

	private static final String DB_DATE = "yyyy-MM-dd HH:mm:ss";
	private static final String DB_DATE_ONLY = "yyyy-MM-dd";
	/**
	 * Milliseconds in 24 hours, used only to turn a millisecond difference into days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	public static Date now() {
		return new Date();
	}

	/**
	 * Today without the time of day.
	 */
	public static Date nowDate() {
		return dateOnly(now());
	}

	/**
	 * Month is zero-based, as in Calendar.
	 */
	public static Date date(int year, int month, int day) {
		return dateTime(year, month, day, 0, 0, 0);
	}

	public static Date dateTime(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = new GregorianCalendar(year, month, day, hour, minute, second);
		// Fixes the milliseconds at 0, so dates built from the same fields are equal.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * The date's day without the time of day; null for null (callers pass optional bounds).
	 */
	public static Date dateOnly(Date date) {
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * The last millisecond of the date's day.
	 */
	public static Date dateEnd(Date date) {
		// Unlike dateOnly there is no null check, so a null date fails in Calendar.setTime. Paired
		// with dateOnly, it gives the inclusive bounds of one day.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	public static Date addDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	public static Date addHours(Date date, int hours) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.HOUR_OF_DAY, hours);
		return c.getTime();
	}

	/**
	 * Whole days from start's day to end's day (negative when end is earlier).
	 */
	public static int daysBetween(Date start, Date end) {
		// Both dates must be non-null, because dateOnly returns null for null. Rounding absorbs
		// local days that are not 24 hours long: across a one-hour clock shift the difference is
		// 23 or 25 hours, and 23/24 ≈ 0.96 and 25/24 ≈ 1.04 both round to 1.
		return (int) Math.round((double) (dateOnly(end).getTime() - dateOnly(start).getTime()) / DAY);
	}

	public static int compareDateOnly(Date d1, Date d2) {
		// Ignores the time of day. Both arguments must be non-null.
		return dateOnly(d1).compareTo(dateOnly(d2));
	}

	public static boolean isSameDay(long time1, long time2) {
		// Compares truncated local days, so 23:59 and 00:00 of the next day differ, while any two
		// times within one day match.
		return dateOnly(new Date(time1)).equals(dateOnly(new Date(time2)));
	}

	public static boolean isToday(Date date) {
		return date != null && isSameDay(date.getTime(), System.currentTimeMillis());
	}

	public static boolean isEmpty(Date date) {
		// A Date at epoch millisecond 0 counts as empty, just like null.
		return date == null || date.getTime() == 0;
	}

	/**
	 * Julian day number (as SQLite's julianday()) of the date.
	 */
	public static double to(Date date) {
		return Julianday.toDouble(date);
	}

	public static Date from(double julian) {
		return Julianday.toDate(julian);
	}

	/**
	 * The date as the protocol sends it: {(year - 2000) * 10000 + month * 100 + day,
	 * hour * 10000 + minute * 100 + second}, month from 1.
	 */
	public static int[] toIntArray(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Month gets +1 because Calendar months start at 0. The time part of 14:05:09 gives
		// 140509. A year before 2000 makes the first number negative.
		return new int[] {
				(c.get(Calendar.YEAR) - 2000) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND) };
	}

	public static String time(Date date) {
		// Locale.US fixes the digits and pattern symbols whatever the device language.
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
	}

	public static String dbDate(Date date) {
		return new SimpleDateFormat(DB_DATE, Locale.US).format(date);
	}

	public static String dbDateOnly(Date date) {
		return new SimpleDateFormat(DB_DATE_ONLY, Locale.US).format(date);
	}

	/**
	 * Reads a date written by dbDate; null for null, ParseException for text that is no such date.
	 */
	public static Date dbDate(String value) throws ParseException {
		return parse(DB_DATE, value);
	}

	public static Date dbDateOnly(String value) throws ParseException {
		return parse(DB_DATE_ONLY, value);
	}

	private static Date parse(String format, String value) throws ParseException {
		if (value == null)
			return null;
		// DateFormat.parse reads from the start of the text and ignores anything after a complete
		// match. It is lenient by default.
		return new SimpleDateFormat(format, Locale.US).parse(value);
	}
}
