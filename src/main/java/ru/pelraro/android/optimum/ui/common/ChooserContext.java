/*
 * Adapts an item list to IChooserContext: choose(int) passes the item at that index to the
 * subclass's choose(T).
 */
package ru.pelraro.android.optimum.ui.common;

import java.util.ArrayList;

public abstract class ChooserContext<T> implements IChooserContext<T> {

	public ChooserContext(ArrayList<T> items) {
		_items = items;
	}

	public ArrayList<T> items() {
		return _items;
	}

	public int selection() {
		return 0;
	}

	public void choose(int which) {
		choose(_items.get(which));
	}

	public String caption() {
		return null;
	}
	
	private final ArrayList<T> _items;
}
