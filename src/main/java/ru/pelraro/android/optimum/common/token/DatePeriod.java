/*
 * A day-based date range, built only through the static factories because the constructor is
 * private. Each factory gives a period with both ends set, or both null for an empty period. A
 * single given date fills the missing end. Bounds are normalised with DateUtils.dateOnly, and with
 * DateUtils.dateEnd for the end in createSetEndTime. A start after the end is rejected.
 */
package ru.pelraro.android.optimum.common.token;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;

public class DatePeriod implements Serializable {

    @NonNull
    public static DatePeriod create() {
        return create(null, null);
    }

    @NonNull
    public static DatePeriod create(Date date) {
        return create(date, date);
    }

    @NonNull
    public static DatePeriod create(Date startDay, Date endDay) {
        Date start = startDay;
        Date end = endDay;

        // Order is checked only when both dates are given, since one given date cannot be out of
        // order.
        if (start!=null && end!=null) {
            start = DateUtils.dateOnly(start);
            end = DateUtils.dateOnly(end);

            if (start.after(end))
                throw new IllegalArgumentException("Begin date can't be after end date");
        }

        // With one date given the period covers that single date. With none, both ends stay null
        // and isEmpty is true.
        if (start==null && end!=null)
            start = end;
        if (end==null && start!=null)
            end = start;

        if (start!=null)
            start = DateUtils.dateOnly(start);
        if (end!=null)
            end = DateUtils.dateOnly(end);

        return new DatePeriod(start, end);
    }

    public static @NonNull DatePeriod createSetEndTime(Date startDay, Date endDay) {
        Date start = startDay;
        Date end = endDay;

        if (start!=null && end!=null) {
            start = DateUtils.dateOnly(start);
            // Here the end goes through DateUtils.dateEnd instead of dateOnly, which is the only
            // difference from create.
            end = DateUtils.dateEnd(end);

            if (start.after(end))
                throw new IllegalArgumentException("Begin date can't be after end date");
        }

        if (start==null && end!=null) {
            start = end;
        }
        if (end==null && start!=null) {
            end = start;
        }

        if (start!=null) {
            start = DateUtils.dateOnly(start);
        }
        if (end!=null) {
            end = DateUtils.dateEnd(end);
        }

        return new DatePeriod(start, end);
    }

    /**
     * @param date Последний день периода
     * @param daysCount Размер периода в днях, если меньше 1 будет равно 1
     */
    @NonNull
    public static DatePeriod create(Date date, int daysCount) {
        // Example: a date on the 10th with daysCount 7 steps back 6 days to the 4th, giving the
        // 4th through the 10th inclusive. A daysCount of 0 or -3 is treated as 1, a one-day
        // period.
        if (daysCount < 1)
            daysCount = 1;
        if (date==null)
            date = DateUtils.nowDate();

        Date start = null, end = date;

        // Calendar.getInstance() uses the default time zone, and DAY_OF_MONTH arithmetic rolls
        // across month and year boundaries.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        end = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, - (daysCount - 1));
        start = calendar.getTime();

        return create(start, end);
    }

    /**
     * @param daysCount Размер периода в днях, если меньше 1 будет равно 1
     */
    @NonNull
    public static DatePeriod create(int daysCount) {
        // Passing null makes the period end on DateUtils.nowDate().
        return create(null, daysCount);
    }

    public boolean isEmpty() {
        return _start == null && _end == null;
    }
    public boolean isSpan() {
        // Both ends are compared by day, so this is true only for a period longer than one day.
        if (_start!=null)
            return _end==null || !DateUtils.dateOnly(_start).equals(DateUtils.dateOnly(_end));
        else if (_end!=null)
            return !_end.equals(_start);
        return false;
    }

    private DatePeriod(Date startDay, Date endDay) {
        _start = startDay;
        _end = endDay;
    }

    @Nullable
    public Date getStart() {
        return _start;
    }
    @Nullable
    public Date getEnd() {
        return _end;
    }

    @Override
    public boolean equals(Object o) {
        if (o==null || !(o instanceof DatePeriod))
            return false;

        DatePeriod other = (DatePeriod)o;

        if (_start==null) {
            if (other._start != null)
                return false;
        }
        else if (!_start.equals(other._start))
            return false;
        else if (_end != null)
            return _end.equals(other._end);
        else if (other._end != null)
            return false;

        return true;
    }

    /**
     * The factories leave _start and _end either both null or both non-null.
     */
    private Date _start;
    private Date _end;
}
