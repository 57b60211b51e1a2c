/*
 * Collects the cards of one row and tracks how many of its columns they fill.
 */
package ru.pelraro.android.optimum.baseui.dashboard.base;

import java.util.ArrayList;

public class DashboardRow {
	private ArrayList<DashboardCard> _cards;
	private int _countColumns;

	public DashboardRow(int nCols) {
		_countColumns = nCols;
		_cards = new ArrayList<DashboardCard>();
	}

	public boolean canAdd(DashboardCard card) {
		int currentCols = calcCount();
		// An empty row takes any card, even one wider than the row, so every card finds a row.
		if (currentCols == 0) {
			return true;
		}
		// Width is summed again from the cards on each call.
		return currentCols + card.getColumns() <= _countColumns;
	}

	private int calcCount() {
		int result = 0;
		for (DashboardCard card : _cards) {
			result += card.getColumns();
		}
		return result;
	}

	public void add(DashboardCard card) {
		_cards.add(card);
	}

	public ArrayList<DashboardCard> getCards() {
		return _cards;
	}
}
