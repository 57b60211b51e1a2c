/*
 * Single callback for when mileage input is needed.
 */
package ru.pelraro.android.optimum.ui.data;

	public interface IMileageExecutor {
		void onMileageNecessary();
	}
