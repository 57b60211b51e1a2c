/*
 * Converts between Date and a Julian day number held as a double. It reads and writes the default
 * time zone's calendar fields, with whole-second precision.
 */
package ru.pelraro.optimum.db;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Класс состоящий из служебных функций для работы с датами.
 */
public class Julianday {
    /**
     * Преобразование даты в юлианский день.
     *
     * @param date дата исходная
     * @return преобразованное значение
     */
    public static double toDouble(@NonNull Date date) {
        if (date == null) {
            throw new NullPointerException("date == null");
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(date.getTime());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (month <= 2) {
            year--;
            month += 12;
        }

        // The Gregorian correction is always applied. For example, 2000-01-01 12:00 gives year
        // 1999, month 13, b = -13. Then -13 + 2452653 + 428 + 1 = 2453069, minus 1524.5, plus 0.5
        // day, equals 2451545.0.
        int b = 2 - (year / 100) + ((year / 100) / 4);
        double ret = b + ((int) (365.25 * (year + 4716))) + ((int) (30.6001 * (month + 1))) + day;

        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);

        return ret - 1524.5 + ((((double) hh) * 3600.0 + ((double) mm) * 60.0 + (double) ss) / 86400.0);
    }

    /**
     * Обратное преобразование в дату.
     *
     * @param julian значение double даты
     * @return дата
     */
    @NonNull
    public static Date toDate(double julian) {
        // Adding half a day moves the day boundary from noon to midnight, so z is the day number
        // and fract the time of day. For 2451545.0, z = 2451545 and fract = 0.5.
        julian = julian + 0.5;

        int z = (int) julian;

        double fract = julian - (double) z;

        // Undoes the Gregorian correction. For z = 2451545 the century term is 15, so a = 2451545
        // + 1 + 15 - 3 = 2451558.
        int a = z + 1 + (int) (((double) z - 1.86721625e6) / 36524.25) - ((int) (((double) z - 1.86721625e6) / 36524.25)) / 4;

        int b = a + 1524;
        int c = (int) (((double) b - 122.1) / 365.25);
        int d = (int) (365.25 * (double) c);
        int e = (int) (((double) (b - d)) / 30.6001);

        int day = b - d - (int) (30.6001 * e);

        int month = e;

        // Continuing the trace gives e = 14, then month 1, year c - 4715 = 2000 and day 1.
        if (month < 14)
            month--;
        else
            month -= 13;

        int year;

        if (month > 2)
            year = c - 4716;
        else
            year = c - 4715;

        // Now calculate hh:mm:ss:

        int totms = ((int) (fract * 8.64e7 + 0.5));
        // totms is the day fraction rounded to whole milliseconds. fract 0.5 gives 43200 seconds,
        // which is hour 12.
        double totsExact = 0.001 * (double) totms;
        int tots = (int) totsExact;
        double fractSec = totsExact - (double) tots;

        int hr = tots / 3600;
        tots -= hr * 3600;
        int min = tots / 60;
        int sec = tots - min * 60;

        // Calendar months start at 0, hence month - 1. fractSec is below one, so adding it and
        // truncating leaves sec unchanged.
        return buildDate(year, month - 1, day, hr, min, (int) (fractSec + sec));
    }

    private static Date buildDate(int year, int month, int day,
                                  int hours, int minutes, int seconds) {
        Calendar cal = GregorianCalendar.getInstance();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, seconds);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    private Julianday() {
    }
}
