package ru.pelraro.android.optimum.supervisor.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;

/**
 * Play control panel component for use with time line
 */
public class TrackPlayerControlPanel extends RelativeLayout implements
		SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener,
		View.OnClickListener {
	/**
	 * The play button's tag holds one of these two boxed constants; onClick compares by reference,
	 * which works because the tag is always set from these same objects.
	 */
	private static final Integer STATE_PLAY = 0;
	private static final Integer STATE_PAUSE = 1;
	/**
	 * Playback delays in ms indexed by spinner position, so the spinner must list exactly these
	 * four entries in this order; index 1 (1000 ms) is the default.
	 */
	private static int[] SPEEDS = {2000, 1000, 500, 300};
	private ITrackPlayer _player;
	private ImageButton _trackPlayButton;
	private Spinner _trackSpeedSpinner;
	private SeekBar _trackPlaySeekBar;
	private TextView _beginLabel;
	private TextView _endLabel;

	public TrackPlayerControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Connect listeners
	 */
	private void init() {
		// Inflating happens even in the layout editor; view lookups and listeners are skipped
		// there, so fields stay null in edit mode.
		inflate(getContext(), R.layout.track_player_control_panel, this);
		if (!isInEditMode()) {
			_trackPlayButton = ((ImageButton) findViewById(R.id.track_play));
			_trackPlayButton.setTag(STATE_PAUSE);
			_trackPlayButton.setOnClickListener(this);

			_trackSpeedSpinner = (Spinner) findViewById(R.id.track_speed);
			// Selecting before attaching the listener keeps this initial choice from reaching a
			// player.
			_trackSpeedSpinner.setSelection(1);
			_trackSpeedSpinner.setOnItemSelectedListener(this);

			_trackPlaySeekBar = ((SeekBar) findViewById(R.id.track_seek));
			_trackPlaySeekBar.setOnSeekBarChangeListener(this);

			_beginLabel = ((TextView) findViewById(R.id.route_begin_time));
			_endLabel = ((TextView) findViewById(R.id.route_end_time));
		}
	}
	
	/**
	 * Sets player thats control this panel
	 */
	public void setTrackPlayer(ITrackPlayer player) {
		_player = player;
	}

	/**
	 * Reset all the settings of component to default state and prepare
	 * time line
	 *
	 * @param maxValue
	 *            Max progress value
	 * @param beginTime
	 *            Text that should be displayed on begin label
	 * @param endTime
	 *            Text that should be displayed on end label
	 */
	public void setTimeLineSettings(int maxValue, String beginTime,
									String endTime) {
		// Progress is reset before setMax so an old position never exceeds a smaller new range.
		_trackPlaySeekBar.setProgress(0);

		// With nothing to play (max 0) the controls are disabled and both labels show the
		// empty-time text instead of the given times.
		_trackPlayButton.setEnabled(maxValue != 0);
		_trackPlaySeekBar.setEnabled(maxValue != 0);

		if (maxValue == 0) {
			_beginLabel.setText(R.string.time_null);
			_endLabel.setText(R.string.time_null);
		} else {
			_trackPlaySeekBar.setMax(maxValue);
			_beginLabel.setText(beginTime);
			_endLabel.setText(endTime);
		}
	}

	/**
	 * Makes settings after playing end
	 */
	public void onPlayingFinished() {
		_trackPlaySeekBar.setProgress(0);
	}

	/**
	 * Changes seek bar position according to provided value
	 * 
	 * @param value
	 *            Current seek bar position
	 */
	public void setPlayingProgress(int value) {
		_trackPlaySeekBar.setProgress(value);
	}

	/**
	 * Invokes, when user try pause or start playing
	 * 
	 * @param isPlaying
	 *            Indicates is playing started or off
	 */
	public void onChangePlayingStatus(boolean isPlaying) {
		_trackPlayButton.setTag(isPlaying ? STATE_PLAY : STATE_PAUSE);
		_trackPlayButton.setImageResource(isPlaying ? R.drawable.ic_action_pause
				: R.drawable.ic_action_play);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		/* Do Nothing */
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		/* Do Nothing */
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic updates from setPlayingProgress also arrive here; only user drags are
		// forwarded, so the player is not told about its own progress.
		if (fromUser && (_player != null)) {
			_player.onPositionChanged(progress);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (_player != null) {
			// Any speed change also stops playback; the user must press play again to resume at
			// the new speed.
			_player.onSpeedChanged(SPEEDS[position]);
			_player.onStopPlaying();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		/* Do Nothing */
	}

	@Override
	public void onClick(View v) {
		if ((_player != null) && (v == _trackPlayButton)) {
			// The tag tracks what the button shows: while playing a press stops, otherwise it
			// starts from the current seek position.
			if (v.getTag() == STATE_PLAY) {
				_player.onStopPlaying();
			} else {
				_player.onStartPlaying(_trackPlaySeekBar.getProgress());
			}
		}
	}
}
