package ru.pelraro.android.optimum.common.util;

import android.os.Build;
import android.widget.TimePicker;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class TimeUtils {

    /**
     * Both values use the epoch day in the default time zone; only their hour, minute, second and
     * millisecond fields are used.
     */
    public static final Time DAY_BEGIN = createTimeFrom(0, 0, 0, 0);
    public static final Time DAY_END = createTimeFrom(23, 59, 59 , 999);

    public static Date dateBegin(Date date) {
        return setTime(date, DAY_BEGIN);
    }

    public static Date dateEnd(Date date) {
        return setTime(date, DAY_END);
    }

    public static Date setTime(Date date, Time time) {
        if(time == null) {
            return date;
        }

        Calendar calendar = GregorianCalendar.getInstance();
        // Only the time-of-day fields of time are copied into date; its date part is ignored.
        calendar.setTime(time);

        return setTime(date, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND));
    }

    public static Date setTime(Date date, int hour, int minute) {
        return setTime(date, hour, minute, 0, 0);
    }

    public static Date setTime(Date date, int hour, int minute, int second, int millisecond) {
        if(date == null) {
            return null;
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);

        return calendar.getTime();
    }

    /**
     * Create Time instance using specified TimePicker object.
     *
     * @param timePicker object that provide Time object.
     * @return time stored in TimePicker object or null if timePicker is null.
     */
    public static Time createTimeFrom(TimePicker timePicker) {
        if (timePicker == null)
            return null;

        int hour, minute;
        // getHour and getMinute exist from API 23 on; older versions need the deprecated Integer
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        }
        else {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }

        return createTimeFrom(hour, minute);
    }

    /**
     * Create Time instance using specified hours and minutes.
     * Seconds and milliseconds of the Time will be set to 0.
     *
     * @param hours Amount of hours.
     * @param minutes Amount of minutes.
     * @return Time instance with specified hours and minutes.
     */
    public static Time createTimeFrom(int hours, int minutes) {
        return createTimeFrom(hours, minutes, 0, 0);
    }

    public static Time createTimeFrom(int hours, int minutes, int seconds, int milliseconds) {
        Calendar calendar = GregorianCalendar.getInstance();
        // Starts from the epoch day so every Time made here shares one date, and the time fields
        // alone decide the order.
        calendar.setTimeInMillis(0);

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, milliseconds);

        return new Time(calendar.getTimeInMillis());
    }

    public static Time createTimeFrom(Date date) {
        if(date == null) {
            return null;
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);

        return createTimeFrom(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND));
    }

    public static int getHour(Time time) {
        if(time == null) {
            return 0;
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);

        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Time time) {
        if(time == null) {
            return 0;
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);

        return calendar.get(Calendar.MINUTE);
    }

    public static int getSecond(Time time) {
        if(time == null) {
            return 0;
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);

        return calendar.get(Calendar.SECOND);
    }

    public static int getMillisecond(Time time) {
        if(time == null) {
            return 0;
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);

        return calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Добавить минуты к времени.
     * Время не переходит в следующие сутки, у значения будет максимум 23:59.
     *
     * @param time Базовое время.
     * @param amount Добавляемое количество минут.
     * @return Новое время.
     */
    public static Time addMinutes(Time time, int amount) {
        if (time == null) {
            return null;
        }

        if (amount < 0) {
            // Negating Integer.MIN_VALUE gives MIN_VALUE again, so the two methods would call each
            // other forever.
            return subMinutes(time, -amount);
        }
        if (amount == 0) {
            return time;
        }

        int minutes = getMinutes(time);
        int end = getMinutes(DAY_END);

        // Clamps at DAY_END, which is 23:59 in minutes; 23:50 plus 30 adds only 9 minutes. The
        // order of the comparison avoids minutes + amount overflowing.
        int adding = minutes > end - amount ? end - minutes : amount;

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);
        // Seconds and milliseconds are kept, so 23:59:30 can be the result.
        calendar.add(Calendar.MINUTE, adding);

        return new Time(calendar.getTimeInMillis());
    }

    /**
     * Отнять минуты от времени.
     * Время не переходит в предыдущие сутки, у значения будет минимум 0:00.
     *
     * @param time Базовое время.
     * @param amount Отнимаемое количество минут.
     * @return Новое время.
     */
    public static Time subMinutes(Time time, int amount) {
        if (time == null) {
            return null;
        }

        if (amount < 0) {
            return addMinutes(time, -amount);
        }
        if (amount == 0) {
            return time;
        }

        int minutes = getMinutes(time);
        // Clamps at 0:00; 0:10 minus 30 subtracts only 10 minutes, keeping any seconds.
        int sub = minutes < amount ? minutes : amount;

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);
        calendar.add(Calendar.MINUTE, -sub);

        return new Time(calendar.getTimeInMillis());
    }

    /**
     * Получить количество минут во времени.
     *
     * @param time Время для подсчета количества минут.
     * @return Количество минут.
     */
    private static int getMinutes(Time time) {
        // Minutes since midnight: 13:45 gives 825.
        return getHour(time) * 60 + getMinute(time);
    }
    private TimeUtils() { }
}
