/*
 * Maps coordinate availability to notification resources. A null coordinate gives Unavailable and
 * any other gives Available, each carrying description, text and icon resource ids for display.
 */
package ru.pelraro.android.optimum.logic.gps;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.R;

enum CoordinatesState {

	Unavailable(R.string.no_gps_coords, R.string.gps_coords_lost_text, R.drawable.ic_stat_gps_lost),
	Available(R.string.gps_coords_found, R.string.gps_coords_found_text, R.drawable.ic_stat_gps_found);
	
	private CoordinatesState(int descriptionId, int textId, int iconId) {
		_descriptionResId = descriptionId;
		_textResId = textId;
		_iconId = iconId;
	}
	
	public int textResId() {
		return _textResId;
	}
	
	public int iconResId() {
		return _iconId;
	}
	
	private int _descriptionResId, _textResId, _iconId;

	public static CoordinatesState getState(Coordinate coordinate) {
		return coordinate == null ? Unavailable : Available;
	}
}
