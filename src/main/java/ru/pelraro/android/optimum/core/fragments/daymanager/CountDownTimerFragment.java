/*
 * Shows the time left until a goal moment given in milliseconds under KEY_GOAL_TIME, compared
 * against DateUtils.now(). A java.util.Timer ticks once a second on its own thread, and SecondTask
 * hands each tick to updateTimer on the UI thread. Each tick recomputes the seconds left, shows
 * the text during the last fifteen minutes, and blinks it during the last minute. The listener's
 * onEveGoal runs when fifteen minutes remain and onGoal runs at zero, after which the timer is
 * cancelled. The timer also stops in onDestroy and in stopAllTimers.
 */
package ru.pelraro.android.optimum.core.fragments.daymanager;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;

/**
 * Displays a count down timer.
 *
 */
public class CountDownTimerFragment extends Fragment {

	private TextView _timeView;
	private ICountDownTimerListener _listener;

	private Animation _blink;
	private Timer _task;

	public static final String KEY_GOAL_TIME = "key_goal_time";
	
	/**
	 * Both constants are in seconds, the unit returned by calcSecsToGoal.
	 */
	private static final long FIFTEEN_MINUTES = 15 * 60;
	private static final long ONE_MINUTE = 60;
	
	private long _secs;
	private long _goal;
	
	public static CountDownTimerFragment getInstance(Bundle arguments)
	{
		CountDownTimerFragment instance = new CountDownTimerFragment();
		instance.setArguments(arguments);
		return instance;
	}
	
	public interface ICountDownTimerListener {
		void onEveGoal();
		void onGoal();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_countdown_timer, container, false);
		
		_timeView = (TextView)view.findViewById(R.id.timer);
		
		// With the default of 0 the goal is already past, so no timer is started.
		_goal = getArguments().getLong(CountDownTimerFragment.KEY_GOAL_TIME, 0);
		
		_blink = new AlphaAnimation(1.0f, 0.2f);
		_blink.setDuration(400);
		_blink.setStartOffset(400);
		// A value of 2 is Animation.REVERSE, so the text fades between full and 20% opacity and
		// back.
		_blink.setRepeatMode(2);
		_blink.setRepeatCount(Animation.INFINITE);
		
		// A listener must be set before this point to receive the immediate onEveGoal call from
		// startNewTimer.
		if (DateUtils.now().getTime() < _goal)
			startNewTimer();
		
		return view;
	}
	
	public void setListener(ICountDownTimerListener listener) {
		_listener = listener;
	}
	
	private void updateTimer()
	{
	
		// The goal stays fixed and each tick measures the time anew, so a late tick does not add
		// drift.
		_secs = calcSecsToGoal();
		
		if (_secs <= 0)
		{
			if (_listener != null)
				_listener.onGoal();
			
			if (_task != null)
			{
				_task.cancel();
			}
			return;
		}
		else if (_secs == FIFTEEN_MINUTES)
		{
			if (_listener != null)
				_listener.onEveGoal();
		}
		if (_secs <= FIFTEEN_MINUTES)
		{
			_timeView.setText(ToString.minuteSecs((int)_secs));
			_timeView.setVisibility(View.VISIBLE);
		}
		
		// For example, 59 seconds left starts the blink; at 60 or more the text stays steady.
		if (_secs < ONE_MINUTE)
			_timeView.startAnimation(_blink);
		
	}
	
	private void startNewTimer() {
		_timeView.setVisibility(View.GONE);
		_timeView.clearAnimation();

		_secs = calcSecsToGoal();
		
		// Starting inside the last fifteen minutes means the exact-900 tick is already past, so
		// onEveGoal is sent here instead.
		if (_secs <= FIFTEEN_MINUTES) {
			if (_listener != null)
				_listener.onEveGoal();
		}
		
		if (_task != null)
		{
			_task.cancel();
		}
		_task = new Timer();
		_task.schedule(new SecondTask(), 1 * 1000, 1 * 1000);
	}

	private long calcSecsToGoal() 
	{
		final long current = DateUtils.now().getTime();
		// Integer division truncates, so 1999 ms left gives 1 and 999 ms gives 0, which already
		// counts as reaching the goal.
		return (_goal - current) / 1000;
	}
	
	public void stopAllTimers()
	{
		if (_task != null)
			_task.cancel();
	}
	
	private class SecondTask extends TimerTask 
	{
		public void run() 
		{
			// Views may only be touched on the UI thread, while TimerTask runs on the Timer's own
			// thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateTimer();
				}
			});
		}
	}
	
	@Override
	public void onDestroy()
	{
		if (_task != null)
			_task.cancel();
		
		super.onDestroy();
	}
}
