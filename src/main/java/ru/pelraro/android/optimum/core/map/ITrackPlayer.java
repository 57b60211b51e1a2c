package ru.pelraro.android.optimum.core.map;

/**
 * Callbacks for playing a track back along its positions.
 */
public interface ITrackPlayer {
	/*
	 * Starts from position
	 */
	void onStartPlaying(int position);
	void onStopPlaying();
	/*
	 * Update current position on map
	 */
	void onPositionChanged(int position);
	void onSpeedChanged(int speed);
	int getSpeed();
}
