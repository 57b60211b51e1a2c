/*
 * Static helpers used across the client: checks that build the given exception type by reflection
 * and throw it, plus loop helpers that find, filter, compare and walk collections. check is the
 * only real check; checkArgument and throwIf just call it, so all three throw when the condition
 * is true, not when it is false.
 */
package com.syrodex.optimum.skynet.retail.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Argument checks and small list helpers. The checks throw when their condition holds.
 */
public final class Preconditions {

    public interface Predicate<T> {
        boolean test(T item);
    }

    public interface IndexedConsumer<T> {
        void accept(T item, int index);
    }

    private Preconditions() {
    }

    /**
     * Throws an exception of the given class, made with the message, when the condition is true.
     */
    public static void check(boolean condition, Class<? extends RuntimeException> exceptionClass, String message) {
        if (!condition) {
            return;
        }
        RuntimeException exception;
        try {
            // The class needs a public constructor taking one String; if there is none, or the
            // constructor throws, an IllegalStateException with the same message is thrown
            // instead, with the reflective exception as its cause.
            exception = exceptionClass.getConstructor(String.class).newInstance(message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(message, e);
        }
        throw exception;
    }

    public static void checkArgument(boolean condition, Class<? extends RuntimeException> exceptionClass, String message) {
        check(condition, exceptionClass, message);
    }

    public static void throwIf(boolean condition, Class<? extends RuntimeException> exceptionClass, String message) {
        check(condition, exceptionClass, message);
    }

    /**
     * The first item that matches, or null.
     */
    public static <T> T findFirst(Collection<T> items, Predicate<? super T> predicate) {
        // A matching null item is also returned as null, so the result cannot tell that match from
        // finding none.
        for (T item : items) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    public static <T> void forEachIndexed(List<T> items, IndexedConsumer<? super T> consumer) {
        for (int i = 0; i < items.size(); i++) {
            consumer.accept(items.get(i), i);
        }
    }

    /**
     * A new list of the matching items, in their order.
     */
    public static <T> List<T> filter(Collection<T> items, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Same size and equal items at each position; two nulls are equal.
     */
    public static boolean listsEqual(List<?> first, List<?> second) {
        // The same reference, including two nulls, is equal without any loop.
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            Object a = first.get(i);
            Object b = second.get(i);
            // Items are compared by equals at each position, so [1, 2] and [2, 1] differ.
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the collections have at least one item in common.
     */
    public static boolean overlaps(Collection<?> first, Collection<?> second) {
        // Loops over first and asks second's contains, so the cost depends on second's kind; if
        // either collection is empty the result is false.
        for (Object item : first) {
            if (second.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "0aff" gives {0x0a, 0xff}; the text must have an even number of hex digits.
     */
    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last digit, so "abc" gives the single byte 0xab; text that is
        // not hex makes parseInt throw.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low eight bits, so "ff", parsed as 255, is stored as the byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, so callers can still see the
            // interruption; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
