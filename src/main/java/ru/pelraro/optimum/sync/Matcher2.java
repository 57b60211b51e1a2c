package ru.pelraro.optimum.sync;

import androidx.annotation.Nullable;

/**
 * Predicate that must accept null items.
 */
public interface Matcher2<E> {
    boolean matches(@Nullable E item);
}
