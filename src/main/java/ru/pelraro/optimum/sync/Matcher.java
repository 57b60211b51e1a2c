/*
 * Single-method predicate over items of type E, usable as a lambda.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.Nullable;

/**
 * Predicate that must accept null items.
 */
public interface Matcher<E> {
    boolean matches(@Nullable E item);
}
