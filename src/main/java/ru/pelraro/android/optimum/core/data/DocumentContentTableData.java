/*
 * Table variant that shows every editable column flagged visible, with no paging: the first index
 * is always 0 and there is never a next column. The visible count is cached by each
 * getUserVisibleColumns call, and getAverage divides the sum of all row totals by the row count.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class DocumentContentTableData extends DocumentContentListData{
	private int _count = -1;

	public DocumentContentTableData(Context context, DataChangeListener listener) {
		super(context, listener);
	}

	@Override
	public void init(Bundle bundle) {
		super.init(bundle);
	}

	@Override
	public int getFirstVisibleColumns() {
		return 0;
	}

	@Override
	public int getCountVisibleColumns() {
		// Before the first computation the count is computed by building the list, which also
		// caches it.
		if (_count < 0)
			return getUserVisibleColumns().size();
		return _count;
	}

	@Override
	public int getMaxPossibleColumns() {
		return super.getCountAllColumns();
	}

	@Override
	public boolean hasNextColumn() {
		return false;
	}

	@Override
	public ArrayList<IEditableColumn> getUserVisibleColumns() {
		ArrayList<IEditableColumn> result = new ArrayList<IEditableColumn>();
		IEditableColumn[] columns = _contentManager.getEditableColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isVisible()) {
				result.add(columns[i]);
			}
		}

		_count = result.size();
		return result;
	}

	public double getAverage() {
		double total = 0;
		double count = getList().size();

		for (ProductTreeItem item : getList())
			total += getProductContentInfo(item).getSum();

		// An empty list gives 0/0, which in double arithmetic is NaN.
		return total/count;
	}
}
