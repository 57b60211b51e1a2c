package ru.pelraro.android.optimum.core.util;

import android.os.Build;
import android.widget.TimePicker;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils
{
    /** Начало суток {@value hh:mm:ss.mmm} */
    public static final Time DAY_BEGIN = createTimeFrom(0, 0, 0, 0);

    /** Конец суток {@value hh:mm:ss.mmm} */
    public static final Time DAY_END = createTimeFrom(23, 59, 59, 999);

    /**
     * Установить в дату начало суток
     *
     * @param date Дата
     * @return Дата с установленным временем {@value hh:mm:ss.mmm}
     */
    public static Date dateBegin(Date date)
    {
        return setTime(date, DAY_BEGIN);
    }

    /**
     * Установить в дату конец суток
     *
     * @param date Дата
     * @return Дата с установленным временем {@value hh:mm:ss.mmm}
     */
    public static Date dateEnd(Date date)
    {
        return setTime(date, DAY_END);
    }

    /**
     * Установить время в дату
     *
     * @param date Дата
     * @param time Время
     * @return Дата с установленным временем
     */
    public static Date setTime(Date date, Time time)
    {
        // A null time returns the same date instance unchanged.
        if (time == null)
            return date;

        // The Time is read back in the default time zone, the same zone createTimeFrom used to
        // build it. So DAY_END still gives 23:59:59.999 here.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);

        return setTime(date, calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND),
            calendar.get(Calendar.MILLISECOND));
    }

    /**
     * Установить время в дату
     *
     * @param date   Дата
     * @param hour   часы
     * @param minute минуты
     * @return Дата с установленным временем
     */
    public static Date setTime(Date date, int hour, int minute)
    {
        return setTime(date, hour, minute, 0, 0);
    }

    /**
     * Установить время в дату
     *
     * @param date        Дата
     * @param hour        часы
     * @param minute      минуты
     * @param second      секунды
     * @param millisecond миллисекунды
     * @return Дата с установленным временем
     */
    public static Date setTime(Date date, int hour, int minute, int second, int millisecond)
    {
        // A null date yields null rather than an exception.
        if (date == null)
            return null;
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);

        // Calendar is lenient by default, so out-of-range values roll over instead of failing. For
        // example, minute 90 becomes one hour and 30 minutes.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);

        return calendar.getTime();
    }

    /**
     * Создать экземпляр класса Time
     *
     * @param timePicker Элемент выбора времени
     * @return Экземпляр класса Time
     */
    public static Time createTimeFrom(TimePicker timePicker)
    {
        if (timePicker == null)
            return null;

        int h, m;
        // TimePicker.getHour and getMinute exist only from API 23. Older devices fall back to the
        // deprecated getters.
        if (Build.VERSION.SDK_INT >= 23)
        {
            h = timePicker.getHour();
            m = timePicker.getMinute();
        }
        else
        {
            //noinspection deprecation
            h = timePicker.getCurrentHour();
            //noinspection deprecation
            m = timePicker.getCurrentMinute();
        }
        return createTimeFrom(h, m);
    }

    /**
     * Создать экземпляр класса Time
     *
     * @param hour   часы
     * @param minute минуты
     * @return Созданный экземпляр
     */
    public static Time createTimeFrom(int hour, int minute)
    {
        return createTimeFrom(hour, minute, 0, 0);
    }

    /**
     * Создать экземпляр класса Time
     *
     * @param hour        часы
     * @param minute      минуты
     * @param second      секунды
     * @param millisecond миллисекунды
     * @return Созданный экземпляр
     */
    public static Time createTimeFrom(int hour, int minute, int second, int millisecond)
    {
        Calendar calendar = GregorianCalendar.getInstance();
        // Starting from millisecond 0 pins the date part to the local calendar day of the epoch.
        // Only the hour, minute, second and millisecond fields vary, so two Times built from the
        // same fields are equal.
        calendar.setTimeInMillis(0);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return new Time(calendar.getTimeInMillis());
    }

    /**
     * Создать экземпляр класса Time
     *
     * @param date Дата
     * @return Созданный экземпляр
     */
    public static Time createTimeFrom(Date date)
    {
        if (date == null)
            return null;
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);

        // Only the hour and minute are kept. The seconds and milliseconds of the date are dropped.
        return createTimeFrom(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Часы
     *
     * @param time Время
     * @return Часы
     */
    public static int getHour(Time time)
    {
        // A null time yields 0, which looks the same as midnight.
        if (time == null)
            return 0;
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Минуты
     *
     * @param time Время
     * @return Минуты
     */
    public static int getMinute(Time time)
    {
        if (time == null)
            return 0;
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Секунды
     *
     * @param time Время
     * @return Секунды
     */
    public static int getSecond(Time time)
    {
        if (time == null)
            return 0;
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Миллисекунды
     *
     * @param time Время
     * @return Миллисекунды
     */
    public static int getMillisecond(Time time)
    {
        if (time == null)
            return 0;
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);
        return calendar.get(Calendar.MILLISECOND);
    }

}
