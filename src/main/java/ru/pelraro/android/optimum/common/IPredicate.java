/*
 * Single-method test that reports whether a given object matches a condition.
 */
package ru.pelraro.android.optimum.common;

public interface IPredicate<T>
{
    boolean match(T obj);
}
