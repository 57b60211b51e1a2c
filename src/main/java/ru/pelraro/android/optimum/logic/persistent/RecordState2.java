package ru.pelraro.android.optimum.logic.persistent;

/**  
 * RecordState2
 * 
 * Дополнительные состояния документов.
*/
public class RecordState2 {
    /**
     * Extra document state code, kept apart from the base record states.
     */
    public static final int Recognized = 16001;
}
