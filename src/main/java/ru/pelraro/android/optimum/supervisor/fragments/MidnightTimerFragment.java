/*
 * Counts down the seconds to local midnight and alerts a listener. A java.util.Timer ticks every
 * second on its own thread and posts updateTimer to the UI thread. updateTimer decrements _secs,
 * shows the countdown once 15 minutes remain and blinks it in the last minute. At zero it starts a
 * fresh count for the next day and calls onMidnight.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;

/*
 * Фрагмент с таймером, делающий оповещения когда до 24.00 остается 15 минут
 * или наступает полночь.
 */
public class MidnightTimerFragment extends Fragment {

	/**
	 * Интерфейс для получения оповещений
	 */
	public interface IMidnightTimerListener {
		/**
		 * Вызывается когда до 24.00 осталось 15 минут
		 */
		public void onEveMidnight();

		/**
		 * Вызывается когда наступает 24.00
		 */
		public void onMidnight();
	}

	private static final long FIFTEEN_MINUTES = 60 * 15;
	private static final long ONE_MINUTE = 60;

	private TextView _timeView;
	private Timer _task;
	/**
	 * Seconds left until midnight, decremented once per tick by updateTimer.
	 */
	private long _secs;
	private Animation _blink;
	private IMidnightTimerListener _listener;

	private class SecondTask extends TimerTask {

		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					updateTimer();
				}
			});
		}
	}

	/**
	 * Получить фрагмент с таймером
	 * 
	 * @return фрагмент
	 */
	public static MidnightTimerFragment getInstance() {
		return new MidnightTimerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_midnight_timer,
				container, false);

		_timeView = (TextView) rootView.findViewById(R.id.timer);
		// Fades between full and 20 percent opacity, 400 ms each way after a 400 ms delay,
		// reversing endlessly.
		_blink = new AlphaAnimation(1f, 0.2f);
		_blink.setDuration(400);
		_blink.setStartOffset(400);
		_blink.setRepeatMode(Animation.REVERSE);
		_blink.setRepeatCount(Animation.INFINITE);
		startNewTimer();

		return rootView;
	}

	/**
	 * Установить слушатель событий
	 * 
	 * @param listener
	 *            слушатель событий
	 */
	public void setListener(IMidnightTimerListener listener) {
		_listener = listener;
	}

	private void updateTimer() {
		--_secs;
		if (_secs <= 0) {
			startNewTimer();
			if (_listener != null) {
				_listener.onMidnight();
			}
		} else {
			// Equality makes onEveMidnight fire once per countdown, on the tick that reaches
			// exactly 900 seconds.
			if (_secs == FIFTEEN_MINUTES && _listener != null) {
				_listener.onEveMidnight();
			}

			if (_secs <= FIFTEEN_MINUTES) {
				_timeView.setVisibility(View.VISIBLE);
			}
			if (_secs < ONE_MINUTE) {
				_timeView.startAnimation(_blink);
			}

			_timeView.setText(ToString.minuteSecs((int) _secs));
		}
	}

	private void startNewTimer() {
		_timeView.setVisibility(View.GONE);
		_timeView.clearAnimation();

		_secs = calcSecsToMidnight();
		// When the count starts inside the last 15 minutes, the equality check in updateTimer
		// never sees 900, so the warning is sent here instead.
		if (_secs <= FIFTEEN_MINUTES && _listener != null) {
			_listener.onEveMidnight();
		}

		// The previous Timer is cancelled so only one ticking thread drives the countdown.
		if (_task != null) {
			_task.cancel();
		}
		_task = new Timer();
		_task.schedule(new SecondTask(), 1000, 1000);
	}

	private long calcSecsToMidnight() {
		long secInDay = 60 * 60 * 24;

		Date now = new Date();
		Date begin = DateUtils.dateOnly(now);
		// Example: at 23:50:00 the day has run 85800 seconds, leaving 86400 minus 85800 = 600.
		long secsFromMidnight = (now.getTime() - begin.getTime()) / 1000;

		return secInDay - secsFromMidnight;

	}

	@Override
	public void onDestroy() {
		_task.cancel();
		super.onDestroy();
	}
}
