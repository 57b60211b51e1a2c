/*
 * Keeps a dashboard's cards wrapped in shells that carry per-card preferences. A subclass
 * constructor calls init, which loads the saved preferences, asks createAllCards for candidates,
 * drops unavailable ones, applies each card's preferences and sorts the shells. getCards then
 * returns the visible cards in that order, and save writes every shell's preferences back.
 */
package ru.pelraro.android.optimum.core.dashboard.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.baseui.dashboard.IDashboardStorage;
import ru.pelraro.android.optimum.baseui.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.baseui.dashboard.base.DashboardCardShell;
import ru.pelraro.android.optimum.logic.dashboard.DashboardPrefItem;
import ru.pelraro.android.optimum.logic.dashboard.DashboardPrefs;

public abstract class BaseDashboardStorage implements IDashboardStorage {

	private ArrayList<DashboardCardShell> _cardShells = new ArrayList<>();

	/*****************************************************************************
	 * 
	 : Public
	 * 
	 ******************************************************************************/

	@Override
	public List<DashboardCard> getCards() {
		// Hidden shells stay in the list but are left out here; each call returns a fresh list.
		ArrayList<DashboardCard> result = new ArrayList<>();

		for (DashboardCardShell shell : _cardShells) {
			if (shell.isVisible()) {
				result.add(shell.getCard());
			}
		}
		return result;
	}

	public List<DashboardCardShell> getCardShells() {
		// Returns the live list, so a caller's changes to it alter what save writes.
		return _cardShells;
	}

	public void save() {
		DashboardPrefs prefsList = new DashboardPrefs();

		for (DashboardCardShell shell : _cardShells) {
			prefsList.add(shell.getPrefs());
		}

		prefsList.save();
	}

	/*****************************************************************************
	 * 
	 : Protected
	 * 
	 ******************************************************************************/

	protected void init() {
		DashboardPrefs prefs = new DashboardPrefs();
		prefs.load();

		List<DashboardCard> widgets = createAllCards();
		for (DashboardCard widget : widgets) {
			if (!widget.isAvailable()) {
				continue;
			}

			DashboardCardShell card = new DashboardCardShell(widget);
			// Preferences are found by card id and this storage's type; a card with nothing saved
			// gets a new DashboardPrefItem.
			DashboardPrefItem item = prefs.getPref(widget.getId(), getType());
			if (item == null) {
				item = new DashboardPrefItem(widget.getId(), getType());
			}

			card.applyPreferences(item);

			_cardShells.add(card);
		}

		// Fixed shells sort before unfixed ones; then shells with a non-negative order come first
		// in ascending order and negative ones come after, in created order, since
		// Collections.sort is stable. Example: unfixed orders 3, -1, 0 sort to 0, 3, -1.
		Collections.sort(_cardShells, new Comparator<DashboardCardShell>() {
			@Override
			public int compare(DashboardCardShell lhs, DashboardCardShell rhs) {
				// check fixed
				if (lhs.isFixed() != rhs.isFixed()) {
					if (!lhs.isFixed()) {
						return 1;
					}

					return -1;
				}
				int order1 = lhs.getOrder();
				int order2 = rhs.getOrder();
				// check order
				if (order1 < 0 || order2 < 0) {
					if (order1 >= 0) {
						return -1;
					}
					if (order2 >= 0) {
						return 1;
					}

					return 0;
				}

				// Both orders are non-negative here, so the difference cannot overflow.
				return order1 - order2;
			}
		});

	}

	/*****************************************************************************
	 * 
	 : Abstract methods
	 * 
	 ******************************************************************************/

	abstract protected List<DashboardCard> createAllCards();
}
