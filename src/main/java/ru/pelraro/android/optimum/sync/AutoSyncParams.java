/*
 * Parses an auto-sync setting string into a daily time window, a normal period, an error retry
 * period and a retry count. From these it computes the next allowed sync moment. All times come
 * from the start of a day, taken with DateUtils.dateOnly, plus an offset within that day. When
 * working days are set, the result is moved to the first listed day on or after the candidate day.
 * Each window start gets a fresh random delay of up to five minutes. A result of 0 means no sync
 * should be scheduled.
 */
package ru.pelraro.android.optimum.sync;

import java.util.Date;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.util.RandomUtils;

/**
 * Parameters of auto-sync
 */
public class AutoSyncParams
{
    private boolean _needWorkingDays;
    private TreeSet<Date> _workingDays;
    
    private long _timeStart;
    private long _timeEnd;
    private int _period;
    private int _periodIfError;
    private int _repeatCount;
    
    private static final long DIVERGENCE = 300000; // 5 min
    
    /**
     * Accepts "HH:MM-HH:MM,period,errorPeriod,count", with comma or semicolon separators; both
     * periods are in minutes.
     */
    private static final Pattern PATTERN = Pattern.compile("(\\d+):(\\d+)-(\\d+):(\\d+)[,;](\\d+)[,;](\\d+)[,;](\\d+)");
    
    /**
     * Parses auto-sync parameters
     */
    public static AutoSyncParams create(String option)
    {
        // A non-matching or null option leaves every field zero, so isValid fails and all time
        // queries return 0.
        AutoSyncParams params = new AutoSyncParams();
        
        if (option == null)
            return params;

        Matcher matcher = PATTERN.matcher(option);
        
        if (matcher.matches())
        {
            int startHours   = Convert.toInteger(matcher.group(1));
            int startMinutes = Convert.toInteger(matcher.group(2));
            int endHours     = Convert.toInteger(matcher.group(3));
            int endMinutes   = Convert.toInteger(matcher.group(4));

            // For "08:00-20:00,60,10,3" this gives start 28,800,000 ms, end 72,000,000 ms, period
            // 3,600,000, error period 600,000 and 3 repeats.
            params._timeStart = (startHours * 60 + startMinutes) * 60 * 1000;
            params._timeEnd   = (endHours   * 60 + endMinutes)   * 60 * 1000;
            
            params._period        = Convert.toInteger(matcher.group(5)) * 60 * 1000;
            params._periodIfError = Convert.toInteger(matcher.group(6)) * 60 * 1000;
            params._repeatCount   = Convert.toInteger(matcher.group(7));
        }
        
        if (!params.isValid())
        {
            Logger.warn("AutoSyncParams", "Invalid auto-sync settings: %s", option);
        }

        return params;
    }
    
    public static AutoSyncParams create(String option, TreeSet<Date> workingDays)
    {
        AutoSyncParams params = AutoSyncParams.create(option);
        
        // Working days are attached only to valid params; invalid ones stay without working days.
        if (params.isValid())
        {
            params._needWorkingDays = true;
            params._workingDays = workingDays;
        }
        
        return params;
    }
    
    /**
     * Finds its possible to start auto-sync right now
     * @return true if its allowed to start
     */
    public boolean canStartRightNow()
    {
        // Passing a delta of 0 makes the result equal the current time only on an allowed day,
        // inside the window and after its diverged start.
        if (!isValid())
            return false;
        
        long currentTime = System.currentTimeMillis();
        long startTime = getNextAutoSyncTimeSince(currentTime, 0);
        
        return (currentTime == startTime);
    }
    
    /**
     * Finds next auto-sync time since given timestamp 
     * @return time in milliseconds
     */
    public long getNextAutoSyncTimeSince(long since)
    {
        if (!isValid())
            return 0;
        
        return getNextAutoSyncTimeSince(since, _period);
    }
    
    private long getNextAutoSyncTimeSince(long since, int deltaPeriod)
    {
        Date dateSince = new Date(since);
        
        Date startDate = DateUtils.dateOnly(dateSince);
        
        // Offset of since within its own day; the day advances when since plus the delta reaches
        // the window end. At 19:30 with a 60-minute period, 73,800,000 ≥ 72,000,000 moves to the
        // next day.
        long since1 = (since - startDate.getTime());
        if ((since1 + deltaPeriod) >= _timeEnd)
        {
            startDate = DateUtils.addDays(startDate, 1);
        }
        
        if (_needWorkingDays)
        {
            // The inclusive tailSet keeps startDate itself when it is a working day.
            NavigableSet<Date> dates = _workingDays.tailSet(startDate, true);
            
            if (dates.isEmpty())
            {
                Logger.info("AutoSyncParams", "No working days found after %s", ToString.dateTime(startDate));
                return 0;
            }
            
            startDate = DateUtils.dateOnly(dates.first());
        }
    
        // start of the window with a random shift, computed once
        long divergedStart = _timeStart + getDivergence();
    
        long startMoment = (startDate.getTime() + divergedStart);
    
        // Inside today's window the result is since plus the delta (10:00 gives 11:00). Before the
        // window, or on another day, it is that day's start plus up to five minutes.
        if (DateUtils.isSameDay(startDate.getTime(), since) && since1 >= divergedStart)
        {
            startMoment = (since + deltaPeriod);
        }

        return (startMoment);
    }
    
    private boolean isValid()
    {
        // The window start is not checked, so a window starting at midnight is valid.
        return (_period > 0 && _periodIfError > 0 && _repeatCount > 0 && _timeEnd > 0);
    }
    
    private long getDivergence()
    {
        RandomUtils utils = new RandomUtils();
        
        return (long)(utils.getDouble() * DIVERGENCE);
    }    
    
    /**
     * Get time for auto-sync for given attempt
     * @return time in milliseconds
     */
    public long getNextAutoSyncForAttempt(int attempt)
    {
        // Attempts beyond the repeat count return 0, which callers treat as giving up; otherwise
        // the error period is used as the delta from now.
        if (!isValid() || attempt > _repeatCount)
            return 0;
        
        return getNextAutoSyncTimeSince(System.currentTimeMillis(), _periodIfError);
    }
}
