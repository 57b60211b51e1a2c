/*
 * Trims from the head after each add, so the list keeps the newest elements.
 */
package ru.pelraro.android.optimum.gps.core.filters.common;

import java.util.LinkedList;

/**
 * Queue with size limitation: adding beyond the limit removes the oldest elements.
 *
 * @param <E> the type of elements held in this queue
 */
public class LimitedQueue<E> extends LinkedList<E> {

    private static final long serialVersionUID = 1L;
    private final int _limit;

    /**
     * @param limit limitation
     */
    public LimitedQueue(int limit) {
        super();
        _limit = limit;
    }

    @Override
    public boolean add(E e) {
        boolean result = super.add(e);
        // With limit 3, adding a fourth element drops the first. With limit 0 the added element is
        // removed at once, though add still returns true.
        while (size() > _limit) {
            removeFirst();
        }
        return result;
    }
}
