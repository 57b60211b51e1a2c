package ru.pelraro.android.optimum.gps.core;

/**
 * Contains invalid parameter values.
 *
 */
public class Invalid {
    
    /**
     * Identificator
     */
    public static final int ID = -1;
}
