/*
 * Item predicate that accepts every document item, so all positions of a document count.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.itempredicates;

import ru.pelraro.android.optimum.logic.docs.DocumentItem;

public final class BelongsToDocument extends ItemPredicate {
	public static final int TYPE_ID = 2830008;

	@Override
	public boolean match(DocumentItem object) {
		return true;
	}
}
