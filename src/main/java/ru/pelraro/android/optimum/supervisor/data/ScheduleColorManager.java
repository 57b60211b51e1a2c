/*
 * Maps each schedule day status to a colour resource from a fixed eight-colour palette, so the
 * list grid and the calendar show the same status in the same colour.
 */
package ru.pelraro.android.optimum.supervisor.data;

import androidx.annotation.ColorRes;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.Schedule;

/**
 * Colour of a schedule day status, the same on every schedule screen: each status value gets one
 * colour of a fixed palette, chosen by its id.
 */
public class ScheduleColorManager {

	private static final int[] COLORS = {
			R.color.green, R.color.blue, R.color.orange, R.color.red,
			R.color.purple, R.color.yellow, R.color.gray_medium, R.color.blue_light
	};

	@ColorRes
	public static int getDayColor(Schedule.DayStatus status) {
		// abs before the modulo keeps the index in 0..7 for negative ids; ids 3 and 11 both give
		// red.
		return COLORS[Math.abs(status.id()) % COLORS.length];
	}
}
