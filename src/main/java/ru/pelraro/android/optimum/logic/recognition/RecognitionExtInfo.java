/*
 * Declares an empty public class in the recognition package, holding no state.
 */
package ru.pelraro.android.optimum.logic.recognition;

public class RecognitionExtInfo {
}
