/*
 * Drives an ITrackPlayer from a small panel with a play/pause button, a seek bar and begin/end
 * time labels. The host calls setTrackPlayer first, then setTimeLineSettings to size the bar. As
 * playback runs, the host feeds in setPlayingProgress, onChangePlayingStatus and
 * onPlayingFinished. User seeks, taps and speed-menu picks flow back to the player through its
 * callbacks. The button's tag records whether playback is running; while paused, its icon shows
 * the player's current speed. onMeasure hides the track area when there is too little room for it.
 */
package ru.pelraro.android.optimum.core.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;

public class TrackPlayerControlPanel extends FrameLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Speed values handed to and read back from the player; any value other than the fast and slow
     * ones is treated as normal when choosing the icon and the checked menu item.
     */
    private static final int SPEED_FAST = 400;
    private static final int SPEED_NORMAL = 1000;
    private static final int SPEED_SLOW = 2000;

    /**
     * These boxed constants are stored as the button tag, so onClick compares the tag with these
     * same objects by identity.
     */
    private static final Integer STATE_PLAY = 0;
    private static final Integer STATE_PAUSE = 1;

    private ImageButton _trackPlayButton;
    private SeekBar _trackPlaySeekBar;
    private TextView _beginLabel;
    private TextView _endLabel;

    private RelativeLayout _track;
    private View _panel;

    private ITrackPlayer _player;

    public TrackPlayerControlPanel(final Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_track_player_control_panel, this);
        // In the layout editor only the inflated layout is shown; the view lookups and listener
        // wiring below are skipped there.
        if (isInEditMode()) {
            return;
        }

        _track = (RelativeLayout) findViewById(R.id.track);
        _panel = findViewById(R.id.panel);

        _trackPlayButton = (ImageButton) findViewById(R.id.track_play);
        // Starts as paused, so the first tap asks the player to start.
        _trackPlayButton.setTag(STATE_PAUSE);
        _trackPlayButton.setOnClickListener(this);
        _trackPlayButton.setOnLongClickListener(this);

        _trackPlaySeekBar = (SeekBar) findViewById(R.id.track_seek);
        _trackPlaySeekBar.setOnSeekBarChangeListener(this);

        _beginLabel = (TextView) findViewById(R.id.route_begin_time);
        _endLabel = (TextView) findViewById(R.id.route_end_time);
    }

    public void setTrackPlayer(ITrackPlayer player) {
        _player = player;

        // Refreshes the icon for the new player's speed; onChangePlayingStatus reads
        // _player.getSpeed() when not playing, so the player passed here is used at once.
        onChangePlayingStatus(false);
    }

    /**
     * A size of zero disables both controls and shows the placeholder time text. Otherwise the
     * bar's maximum becomes timeLineSize, so positions run from 0 to timeLineSize; every new
     * timeline starts at position 0.
     */
    public void setTimeLineSettings(int timeLineSize, String startTime, String endTime) {
        _trackPlaySeekBar.setProgress(0);
        _trackPlayButton.setEnabled(timeLineSize != 0);
        _trackPlaySeekBar.setEnabled(timeLineSize != 0);

        if (timeLineSize == 0) {
            _beginLabel.setText(R.string.time_null);
            _endLabel.setText(R.string.time_null);
        } else {
            _trackPlaySeekBar.setMax(timeLineSize);
            _beginLabel.setText(startTime);
            _endLabel.setText(endTime);
        }
    }

    public void onPlayingFinished() {
        _trackPlaySeekBar.setProgress(0);
    }

    public void setPlayingProgress(int progress) {
        _trackPlaySeekBar.setProgress(progress);
    }

    /**
     * Tag and icon change together. Playing shows the pause icon; paused shows a speed icon, e.g.
     * getSpeed() of 400 picks the fast icon, while 1000 or any unknown value picks the normal one.
     */
    public void onChangePlayingStatus(boolean playing) {
        _trackPlayButton.setTag(playing ? STATE_PLAY : STATE_PAUSE);

        if (playing) {
            _trackPlayButton.setImageResource(R.drawable.ic_action_pause);
        } else {
            switch (_player.getSpeed()) {
                case SPEED_FAST:
                    _trackPlayButton.setImageResource(R.drawable.ic_speed_fast);
                    break;
                case SPEED_SLOW:
                    _trackPlayButton.setImageResource(R.drawable.ic_speed_slow);
                    break;
                default:
                    _trackPlayButton.setImageResource(R.drawable.ic_speed_normal);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded; the programmatic setProgress calls from
        // setPlayingProgress and onPlayingFinished would otherwise echo back into the player.
        if (fromUser && _player != null) {
            _player.onPositionChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        if (_player == null) {
            return;
        }

        if (v == _trackPlayButton) {
            // Playing means stop. Paused means start from the bar's current position, so a seek
            // made while paused sets where playback resumes.
            if (v.getTag() == STATE_PLAY) {
                _player.onStopPlaying();
            } else {
                _player.onStartPlaying(_trackPlaySeekBar.getProgress());
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The room left for the track is the panel width minus the play button; minSpace is three
        // minimum clickable sizes.
        int width = _panel.getWidth() - _trackPlayButton.getWidth();
        int trackWidth = _track.getWidth();

        double minSpace = getResources().getDimension(R.dimen.minSizeClickableElement) * 3;

        // These widths come from the previous layout pass. A visible track narrower than minSpace
        // is hidden, but a width of 0 (not laid out yet) leaves it alone. A hidden track is shown
        // again once the free width exceeds minSpace.
        if (_track.getVisibility() == View.VISIBLE) {
            if (trackWidth > 0 && trackWidth < minSpace) {
                _track.setVisibility(View.GONE);
            }
        }

        if (_track.getVisibility() != View.VISIBLE) {
            if (width > minSpace) {
                _track.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.inflate(R.menu.popup_track_speed);
        // Pre-checks the menu item that matches the player's current speed.
        popup.getMenu().findItem(getMenuItemForSpeed(_player.getSpeed())).setChecked(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Changing speed also stops playback and resets the icon to the new speed, so the
                // user restarts playback at the chosen speed.
                if (_player != null) {
                    _player.onSpeedChanged(getSpeedForMenuItem(menuItem.getItemId()));

                    _player.onStopPlaying();
                    onChangePlayingStatus(false);
                }

                return false;
            }
        });

        popup.show();
        return true;
    }

    /**
     * Maps a speed to a menu id and back; unknown values fall back to normal in both directions.
     */
    private int getMenuItemForSpeed(int speed) {
        switch (speed) {
            case SPEED_FAST:
                return R.id.speed_fast;
            case SPEED_SLOW:
                return R.id.speed_slow;
        }
        return R.id.speed_normal;
    }

    private int getSpeedForMenuItem(int menuItemId) {
        if (menuItemId == R.id.speed_fast) return SPEED_FAST;
        if (menuItemId == R.id.speed_slow) return SPEED_SLOW;
        return SPEED_NORMAL;
    }
}
