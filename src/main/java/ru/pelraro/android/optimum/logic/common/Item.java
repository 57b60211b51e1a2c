/*
 * Empty marker type that declares no methods for implementers to provide.
 */
package ru.pelraro.android.optimum.logic.common;

public interface Item {
}
