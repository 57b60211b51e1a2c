/*
 * Builds the main dashboard's cards and keeps only those that report themselves available. Each
 * kept card is wrapped in a shell carrying its saved preferences, or a default preference item
 * when it has no saved entry. The shells are sorted once in the constructor. getCards then returns
 * only visible cards in that order, while getList exposes every available shell, visible or not,
 * for editing; save writes the preferences of all shells back through a new DashboardPrefs.
 */
package ru.pelraro.android.optimum.core.dashboard;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelraro.android.optimum.core.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCardShell;
import ru.pelraro.android.optimum.core.dashboard.card.CoursesChartWidget;
import ru.pelraro.android.optimum.core.dashboard.card.DocsListWidget;
import ru.pelraro.android.optimum.core.dashboard.card.EducationResultWidget;
import ru.pelraro.android.optimum.core.dashboard.card.EventsChartWidget;
import ru.pelraro.android.optimum.core.dashboard.card.EventsListWidget;
import ru.pelraro.android.optimum.core.dashboard.card.MessagesChartWidget;
import ru.pelraro.android.optimum.core.dashboard.card.MessagesListWidget;
import ru.pelraro.android.optimum.core.dashboard.card.NextRouteWidget;
import ru.pelraro.android.optimum.core.dashboard.card.RoutesChartWidget;
import ru.pelraro.android.optimum.core.dashboard.card.RoutesWidget;
import ru.pelraro.android.optimum.core.dashboard.card.SalesChartWidget;
import ru.pelraro.android.optimum.core.dashboard.card.SyncWidget;
import ru.pelraro.android.optimum.core.dashboard.card.TargetsListWidget;
import ru.pelraro.android.optimum.core.dashboard.card.TeamVisitsWidget;
import ru.pelraro.android.optimum.core.dashboard.card.TestsChartWidget;
import ru.pelraro.android.optimum.core.dashboard.card.TopClientsWidget;
import ru.pelraro.android.optimum.core.dashboard.card.TopProductsWidget;
import ru.pelraro.android.optimum.logic.dashboard.DashboardPrefItem;
import ru.pelraro.android.optimum.logic.dashboard.DashboardPrefs;

public class MainDashboardStorage implements IDashboardStorage {
    private Context _context;
    private ArrayList<DashboardCardShell> _list;

    public MainDashboardStorage(Context context) {
        _context = context;
        _list = new ArrayList<>();

        // create cards
        ArrayList<DashboardCard> cards = createCards();

        // load prefs
        DashboardPrefs prefs = new DashboardPrefs();
        prefs.load();

        // Unavailable cards are dropped before preferences apply, so they get no shell and are
        // left out of save.
        for (DashboardCard card : cards) {
            if (!card.isAvailable())
                continue;

            DashboardCardShell shell = new DashboardCardShell(card);
            DashboardPrefItem item = prefs.getPref(card.getId());
            if (item == null) {
                item = new DashboardPrefItem(card.getId());
            }
            shell.applyPreferences(item);

            _list.add(shell);
        }

        // Fixed shells come first. Two non-negative orders sort ascending, and since both are
        // non-negative the subtraction cannot overflow. A non-negative order comes before a
        // negative one, and two negative orders compare equal, so the stable Collections.sort
        // keeps their creation order. For example, non-fixed orders 3, -1, 0 sort as 0, 3, -1.
        Collections.sort(_list, new Comparator<DashboardCardShell>() {
            @Override
            public int compare(DashboardCardShell retval, DashboardCardShell inval) {
                if (retval.isFixed() != inval.isFixed())
                    return retval.isFixed() ? -1 : 1;

                int ret = retval.getOrder();
                int in = inval.getOrder();
                if (ret >= 0 && in >= 0)
                    return ret - in;
                return ret >= 0 ? -1 : (in >= 0 ? 1 : 0);
            }
        });
    }

    public ArrayList<DashboardCardShell> getList() {
        return _list;
    }

    @Override
    public ArrayList<DashboardCard> getCards() {
        // A new list is built on each call; hidden shells are skipped but keep their place in the
        // sorted list for later.
        ArrayList<DashboardCard> cards = new ArrayList<>();
        for (DashboardCardShell shell : _list) {
            if (shell.isVisible()) {
                cards.add(shell.getCard());
            }
        }
        return cards;
    }

    /**
     * Creation order here is the fallback order for shells whose order is negative.
     */
    private ArrayList<DashboardCard> createCards() {
        ArrayList<DashboardCard> list = new ArrayList<>();

        list.add(new SyncWidget(_context));
        list.add(new RoutesWidget(_context));
        list.add(new SalesChartWidget(_context));
        list.add(new RoutesChartWidget(_context));
        list.add(new NextRouteWidget(_context));
        list.add(new TargetsListWidget(_context));
        list.add(new EventsChartWidget(_context));
        list.add(new MessagesChartWidget(_context));
        list.add(new EventsListWidget(_context));
        list.add(new MessagesListWidget(_context));
        list.add(new DocsListWidget(_context));
        list.add(new TopProductsWidget(_context));
        list.add(new TopClientsWidget(_context));
        list.add(new CoursesChartWidget(_context));
        list.add(new TestsChartWidget(_context));
        list.add(new EducationResultWidget(_context));
        list.add(new TeamVisitsWidget(_context));

        return list;
    }

    /**
     * Preferences of every shell, hidden ones included, are gathered into a new DashboardPrefs
     * before the single save call.
     */
    public void save() {
        DashboardPrefs prefs = new DashboardPrefs();
        for (DashboardCardShell shell : _list) {
            prefs.add(shell.getPrefs());
        }
        prefs.save();
    }
}
