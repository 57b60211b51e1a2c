/*
 * Collects matched items as four-value rows, in the order of COLUMNS, for use as search suggestion
 * cursor data; a read outside the stored range yields a placeholder row of zeros and empty
 * strings.
 */
package ru.pelraro.android.optimum.ui.search;

import java.util.ArrayList;

public class SearchResults {
	public static final String[] COLUMNS = new String[] {
			"_id", //$NON-NLS-1$
			"suggest_text_1", //$NON-NLS-1$
			"suggest_text_2", //$NON-NLS-1$
			"suggest_intent_data"}; //$NON-NLS-1$

	private ArrayList<Object[]> _results = null;

	public SearchResults() {
		_results = new ArrayList<Object[]>();
	}

	public void addRow(int id,
			String name,
			String description) {
		// The id is stored twice, once as the row id and once as the intent data.
		_results.add(new Object[] {
				id,
				name,
				description,
				id
		});
	}

	public int getRowCount() {
		return _results.size();
	}

	public Object[] getRow(int position) {
		return position >= 0 && position < _results.size()
				? _results.get(position)
				: new Object[] {
						0,
						"", //$NON-NLS-1$
						"", //$NON-NLS-1$
						0
				};
	}
}
