/*
 * Weak reference to an initialization listener with equality based on the referent. This lets a
 * set find an entry using a fresh wrapper around the same listener.
 */
package ru.pelraro.android.optimum.ui.states.initialization;

import java.lang.ref.WeakReference;

public class WeakListener extends WeakReference<IAsyncInitializationListener> {

    public WeakListener(IAsyncInitializationListener referent) {
        super(referent);
    }

    /**
     * Two references are equal when they share a referent (including two cleared references, which
     * both hold null) or when the other referent's equals accepts this one.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WeakReference<?>)) {
            return false;
        }
        Object ref1 = get();
        Object ref2 = ((WeakReference<?>) o).get();
        if (ref1 == ref2) {
            return true;
        }
        if (ref2 instanceof IAsyncInitializationListener) {
            return ref2.equals(ref1);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
