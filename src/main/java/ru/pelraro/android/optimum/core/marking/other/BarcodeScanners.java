package ru.pelraro.android.optimum.core.marking.other;

/**
 * Какой из сканеров будет использоваться.
 */
public enum BarcodeScanners {
	/**
	 * Supported scanner models. Code may depend on these constant names.
	 */
	Mindeo_MS_3690,
	Datalogic_DBT_6400
}
