/*
 * Runs three countdown timers (question, block, test) from one background task. The task sleeps
 * about 500 ms, measures how much uptime really passed and sends that to the UI thread, where each
 * enabled timer is decremented. Timers report changes, enabling and expiry to every listener
 * registered on the context. startTimers must be called before anything ticks, and stopTimers
 * cancels the task. pause and resume only flip a flag that each tick checks, so the task keeps
 * running while paused. Each timer can also save and restore its remaining time per position.
 */
package ru.pelraro.android.optimum.core.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.core.R;

public class EducationTimerContext {
	/**
	 * Ids double as priority order: getTimers and getMaxPriorityTimer go question, then block,
	 * then test.
	 */
	public static final int TIMER_QUESTION = 0; 
	public static final int TIMER_BLOCK = 1; 
	public static final int TIMER_TEST = 2; 
	
	/**
	 * Each tick in onProgressUpdate checks this flag; while true, ticks are dropped rather than
	 * saved up, so paused time is never charged to any timer.
	 */
	private boolean _paused = false;
	private EducationTimerTask _task = new EducationTimerTask();
	private List<OnChangeListener> _listeners = new ArrayList<OnChangeListener>();
	
	private EducationTimer _timerQuestion = new EducationTimer(TIMER_QUESTION, R.string.timer_question);
	private EducationTimer _timerBlock = new EducationTimer(TIMER_BLOCK, R.string.timer_block);
	private EducationTimer _timerTest = new EducationTimer(TIMER_TEST, R.string.timer_test);
	
	/**
	 * An AsyncTask can be executed only once, so a finished or cancelled task is replaced by a new
	 * task instance before starting.
	 */
	public void startTimers() {
		if (_task.isCancelled() || _task.getStatus() == AsyncTask.Status.FINISHED) {
			_task = new EducationTimerTask();
		}
		// A fresh task is PENDING here; the check stops a second call from executing a task that
		// is already running, which AsyncTask refuses to do.
		if (_task.getStatus() != AsyncTask.Status.RUNNING) {
            _task.execute();
		}
	}
	
	public void stopTimers() {
		// cancel(true) interrupts the sleeping thread; the swallowed InterruptedException lets the
		// loop reach its isCancelled check and end.
		_task.cancel(true);
	}
	
	public void pause() {
		_paused = true;
	}
	
	public void resume() {
		_paused = false;
	}
	
	/**
	 * Any id other than the three TIMER_ constants gives null.
	 */
	public EducationTimer getTimer(int timerId) {
		switch (timerId) {
		case TIMER_QUESTION:
			return _timerQuestion;
		case TIMER_BLOCK:
			return _timerBlock;
		case TIMER_TEST:
			return _timerTest;
		default:
			return null;
		}
	}
	
	public EducationTimer[] getTimers() {
		return new EducationTimer[] {_timerQuestion, _timerBlock, _timerTest};
	}
	
	/**
	 * @return идентфикатор первого активного таймера или -1, если таймеров, реально завершающих тест нет.
	 */
	public int getMaxPriorityTimer() {
		EducationTimer[] timers = getTimers();
        for (EducationTimer t : timers) {
            // Example: question disabled and block enabled returns TIMER_BLOCK (1), even when the
            // test timer is enabled too.
            if (t.isEnabled()) {
                return t.getId();
            }
        }
        return -1;
	}
	
	/**
	 * @return true, если есть таймеры, включенные в настройках теста
	 */
	public boolean hasEnabledTimers() {
		EducationTimer[] timers = getTimers();
        for (EducationTimer t : timers) {
            if (t != null && t.isEnabled()) {
                return true;
            }
        }
        
        return false;
	}
	
	public void addListener(OnChangeListener listener) {
		_listeners.add(listener);
	}
	
	public void removeListener(OnChangeListener listener) {
		_listeners.remove(listener);
	}
	
	private void notifyOnChange(int timerId, long currentTime) {
        for (OnChangeListener listener : _listeners) {
            listener.onChanged(timerId, currentTime);
        }
	}
	
	private void notifyOnEnabled(int timerId, boolean status, long timeLeft) {
        for (OnChangeListener listener : _listeners) {
            listener.onEnabled(timerId, status, timeLeft);
        }
	}
	
	private void notifyOnExpired(int timerId) {
        for (OnChangeListener listener : _listeners) {
            listener.onExpired(timerId);
        }
	}
	
	private class EducationTimerTask extends AsyncTask<Void, Long, Void> {
		private static final int SLEEP_INTERVAL = 500;
		
		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				// Real elapsed uptime is measured around the sleep, so a late wake-up reports,
				// say, 503 instead of a fixed 500; uptimeMillis does not advance in deep sleep.
				long timer = SystemClock.uptimeMillis();
				
				try {
					Thread.sleep(SLEEP_INTERVAL);
				} catch (InterruptedException e) {
					// ничего не делаем
				}
				
				timer = SystemClock.uptimeMillis() - timer;
				publishProgress(timer);
			}
			
			return null;
		}
		
		/**
		 * Runs on the UI thread, so timer changes and all listener callbacks happen there.
		 */
		protected void onProgressUpdate(Long... timeElapsed) {
			if (_paused)
				return;
			
			long timer = timeElapsed[0].longValue();

            EducationTimerContext.EducationTimer[] timers = getTimers();
            for (EducationTimerContext.EducationTimer educationTimer : timers) {
                educationTimer.decTime(timer);
            }
		}
	}
	
	public class EducationTimer {
		private int _id;
		private int _titleResId;
		private long _time;
		private boolean _enabled;
		/**
		 * Position whose remaining time is loaded now, or -1 after a plain setTime.
		 */
		private int _position;
		/**
		 * Remaining time per position, created on first use by getCache.
		 */
		private Map<Integer, Long> _cache;
		
		public EducationTimer(int id, int titleResId) {
			_id = id;
			_titleResId = titleResId;
			_enabled = false;
			_position = -1;
		}
		
		public int getId() {
			return _id;
		}
		
		public String getTitle(Context context) {
			return context.getString(_titleResId);
		}
		
		public void setEnabled(boolean value) {
            _enabled = value;
			// Listeners are notified on every call, even when the value does not change.
			notifyOnEnabled(getId(), value, getTime());
		}
		
		public boolean isEnabled() {
			return _enabled;
		}
		
		public void setTime(long value) {
			_time = value;
			// A plain set detaches the time from any position, so the next restoreOrSetTime will
			// not cache it.
			_position = -1;
		}

        public void restoreOrSetTime(long setTime, int position) {
            Map<Integer, Long> cache = getCache();
            // Example: at position 2 with 30000 ms left, restoreOrSetTime(60000, 3) caches 2→30000
            // and loads 60000; a later call for position 2 restores 30000.
            if (_position != -1) {
                cache.put(_position, _time);
            }
            if (cache.containsKey(position)) {
                setTime(cache.get(position));
            } else {
                setTime(setTime);
            }
            // Must come after setTime, which resets _position to -1.
            _position = position;
        }
		
		public long getTime() {
			return _time;
		}
		
		public void decTime(long value) {
			// Disabled timers ignore ticks, so an expired timer stays at 0 until setTime changes
			// it.
			if (!isEnabled()) {
                return;
            }

			_time -= value;
            notifyOnChange(getId(), _time);

            if (_time < 0)
				_time = 0;
			
			// Example: 300 ms left and a 500 ms tick clamp to 0, then onEnabled(false, 0) and
			// onExpired fire, in that order.
			if (_time == 0) {
                setEnabled(false);
				notifyOnExpired(getId());
			}
		}

        public String getTimeFormatted() {
            long timeLeft = getTime();
            // Example: 125999 ms gives 125 s and "02:05"; minutes are not capped, so 3600000 ms
            // gives "60:00".
            timeLeft /= 1000;
            long minutesLeft = timeLeft / 60;
            long secondsLeft = timeLeft % 60;
            return String.format("%02d:%02d", minutesLeft, secondsLeft);
        }

        private Map<Integer, Long> getCache() {
            if (_cache == null) {
                _cache = new HashMap<Integer, Long>();
            }

            return _cache;
        }
	}
	
	public interface OnChangeListener {
		void onChanged(int timerId, long currentTime);
		void onEnabled(int timerId, boolean enabled, long timeLeft);
		void onExpired(int timerId);
	}
}
