/*
 * Position-based access to list items: count, id and item.
 */
package ru.pelraro.android.optimum.ui.states;

import ru.pelraro.android.optimum.ui.listitems.Item;

public interface IDataSource {
	int getItemCount();
	int getItemId(int position);
	Item getItem(int position);
}
