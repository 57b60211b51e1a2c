/*
 * Iterator that yields only those elements of the wrapped iterator that the Matcher accepts. It
 * looks one element ahead so that hasNext can answer.
 */
package ru.pelraro.optimum.db;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

import ru.pelraro.optimum.sync.Matcher;

class FilteringIterator<E> implements Iterator<E> {
    private final Iterator<? extends E> wrapped;

    private final Matcher<? super E> matcher;

    /**
     * True while nextElement holds a matched element not yet returned by next. Repeated hasNext
     * calls reuse it instead of advancing again.
     */
    private boolean hasElement = false;

    private E nextElement;

    FilteringIterator(@NonNull Iterator<? extends E> wrapped, @NonNull Matcher<? super E> matcher) {
        this.wrapped = wrapped;
        this.matcher = matcher;
    }

    @Override
    public boolean hasNext() {
        return hasElement || advance();
    }

    @Override
    public E next() {
        if (hasElement || advance()) {
            hasElement = false;
            return nextElement;
        }

        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        // After hasNext has looked ahead, the wrapped iterator sits past the element that next
        // returned, so removing through it would hit the wrong element.
        if (hasElement) {
            throw new IllegalStateException("remove() cannot be called");
        }

        wrapped.remove();
    }

    private boolean advance() {
        while (wrapped.hasNext()) {
            E next = wrapped.next();
            if (matcher.matches(next)) {
                hasElement = true;
                nextElement = next;
                return true;
            }
        }

        return false;
    }
}
