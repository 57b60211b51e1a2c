/*
 * Models whether a coordinate is currently known as a two-state enum whose resolve moves between
 * Unavailable and Available on each reading. Each constant loads its description and text strings
 * from resources when the enum class is first initialized, so the application object must already
 * exist by then.
 */
package ru.pelraro.android.optimum.gps;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.gps.core.Coordinate;

enum CoordinatesState {
	Unavailable(
		R.string.no_gps_coords,
		R.string.gps_coords_lost_text,
		R.drawable.ic_stat_gps_lost) {
		@Override
		public CoordinatesState resolve(Coordinate coords) {
			if (null != coords) {
				return Available;
			}
			return this;
		}
	},
	Available(
		R.string.gps_coords_found,
		R.string.gps_coords_found_text,
		R.drawable.ic_stat_gps_found) {
		@Override
		public CoordinatesState resolve(Coordinate coords) {
			if (null == coords) {
				return Unavailable;
			}
			return this;
		}
	};

	private String _description;
	private String _text;
	private int _iconId;

	CoordinatesState(int resDescriptionId, int resTextId, int iconId) {
		_description = OptimumApplication.app().getString(resDescriptionId);
		_text = OptimumApplication.app().getString(resTextId);
		_iconId = iconId;
	}

	@Override
	public String toString() {
		return _description;
	}

	public String text() {
		return _text;
	}

	public int icon() {
		return _iconId;
	}

	/**
	 * Each constant returns itself when the reading matches its state, so callers can compare the
	 * old and new results to detect a change.
	 */
	public abstract CoordinatesState resolve(Coordinate coords);
}
