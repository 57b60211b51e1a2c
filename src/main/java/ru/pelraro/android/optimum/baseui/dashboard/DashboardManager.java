/*
 * Splits the storage's card list into rows that hold at most a given number of columns, keeping
 * list order. It maps each card to and from its list index, which serves as its loader id. Rows
 * are built once, in the constructor.
 */
package ru.pelraro.android.optimum.baseui.dashboard;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.baseui.dashboard.base.DashboardRow;

public class DashboardManager implements IDashboardManager {

	private ArrayList<DashboardRow> _dashboard;
	private List<DashboardCard> _cards;
	private int _columnsCount;

	public DashboardManager(IDashboardStorage dashboardStorage) {
		// Two columns by default.
		this(dashboardStorage, 2);
	}

	public DashboardManager(IDashboardStorage dashboardStorage, int columnsCount) {
		_columnsCount = columnsCount;
		_dashboard = new ArrayList<>();

		_cards = dashboardStorage.getCards();
		createDashboard();
	}

	@Override
	public int getColumnCount() {
		return _columnsCount;
	}

	private void createDashboard() {
		_dashboard.clear();

		// A first row is always added, so zero cards still give one empty row and getRowCount
		// returns 1.
		DashboardRow row = new DashboardRow(_columnsCount);
		_dashboard.add(row);
		for (DashboardCard card : _cards) {
			if (row.canAdd(card)) {
				row.add(card);
			} else {
				row = new DashboardRow(_columnsCount);

				_dashboard.add(row);
				row.add(card);
			}
		}
	}

	@Override
	public int getRowCount() {
		return _dashboard.size();
	}

	@Override
	public DashboardRow getDashboardRow(int i) {
		return _dashboard.get(i);
	}

	@Override
	public int getLoaderId(DashboardCard card) {
		// Returns -1 for a card not in the list; a card listed twice maps to its first position.
		return _cards.indexOf(card);
	}

	@Override
	public DashboardCard getByLoaderId(int loaderId) {
		return _cards.get(loaderId);
	}

	@Override
	public int getCardsCount() {
		return _cards.size();
	}

	@Override
	public boolean isEmpty() {
		return getCardsCount() == 0;
	}
}
