/*
 * Column bound to a document that creates cells and reports its visibility and input mode.
 */
package ru.pelraro.android.optimum.logic.document;

import ru.pelraro.android.optimum.logic.docs.ComplexDocument;

public interface IEditableColumn extends IColumn
{
	ComplexDocument<?> document();
	IField create();
	boolean isCustomInputUses();
	boolean isVisible();
}
