/*
 * Tile variant of content data that adds only a lookup of the first AmountColumn among the
 * editable columns, returning null when there is none.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.logic.document.AmountColumn;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;

public class DocumentContentTileData extends DocumentContentData {
	@Override
	public void init(Bundle bundle) {
		super.init(bundle);
	}

	public DocumentContentTileData(Context context, DataChangeListener listener) {
		super(context, listener);
	}

	public IEditableColumn getAmountColumn() {
		for (IEditableColumn col : getEditableColumns())
			if (col instanceof AmountColumn)
				return col;

		return null;
	}
}
