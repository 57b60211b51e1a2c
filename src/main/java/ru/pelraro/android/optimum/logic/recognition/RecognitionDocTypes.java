/*
 * Document type id constants used by the recognition code.
 */
package ru.pelraro.android.optimum.logic.recognition;

public class RecognitionDocTypes
{
	public static final int FacingCount = 16000003;
	public static final int PriceMonitoringIC = 16000004;
	public static final int RecognitionResultsReport = 16000005;
	public static final int ShelfShareIC = 16000006;
}
