/*
 * Contract for one test that says whether a trade condition holds for a document and its current
 * item.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;

public interface ITradeCondition {
	boolean check(Document doc, DocumentItem currentItem);
}
