/*
 * Pools views for reuse, with one stack per view type. getRecycledView pops the view added last
 * for that type, or returns null when none is pooled.
 */
package ru.pelraro.android.optimum.core.reports.layout;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

public class Recycler {
	
	private Stack<View>[] views;

	@SuppressWarnings("unchecked")
	public Recycler(int types) {
		views = new Stack[types];
		for (int i = 0; i < types; i++) {
			views[i] = new Stack<View>();
		}
	}

	public void addRecycledView(View view, int viewType) {
		views[viewType].push(view);
	}
	
	public View getRecycledView(int viewType) {
		try { return views[viewType].pop();	}
		catch (EmptyStackException e) { return null; }
	}

}
