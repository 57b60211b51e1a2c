/*
 * Keeps detached views in one last-in, first-out stack per view type so they can be handed back
 * for reuse.
 */
package ru.pelraro.android.optimum.core.common.table;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

public class Recycler {
    private Stack<View>[] views;

    @SuppressWarnings("unchecked")
    public Recycler(int viewTypeCount) {
        views = new Stack[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            views[i] = new Stack<>();
        }
    }

    public void addRecycledView(View view, int viewType) {
        views[viewType].push(view);
    }

    /**
     * An empty stack gives null instead of an exception, but a view type outside 0 to
     * viewTypeCount minus one still throws.
     */
    public View getRecycledView(int viewType) {
        View view;
        try {
            view = views[viewType].pop();
        } catch (EmptyStackException e) {
            view = null;
        }
        return view;
    }
}
