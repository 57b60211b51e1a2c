package ru.pelraro.android.optimum.supervisor.map;

/**
 * Interface to communicate between time line panel and player.
 */
public interface ITrackPlayer {
	/**
	 * Called, when player was started after pause or from selected position
	 * 
	 * @param position
	 *            Current control panel position
	 */
	void onStartPlaying(int position);

	/**
	 * Called, when player was stopped;
	 */
	void onStopPlaying();

	/**
	 * Called, when playing position was changed by user
	 * 
	 * @param position
	 *            Current position
	 */
	void onPositionChanged(int position);

	/**
	 * Called, when playing speed was changed by user
	 * 
	 * @param speed
	 *            Speed value in ms
	 */
	void onSpeedChanged(int speed);
}
