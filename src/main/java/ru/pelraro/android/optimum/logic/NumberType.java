/*
 * Counter types used as keys of the DS_IDs table.
 */
package ru.pelraro.android.optimum.logic;

public interface NumberType {
    int DOCUMENT = 1;
    int MESSAGE = 2;
    int EVENT = 3;
}
