/*
 * Builds the app's main navigation screen as tiles, one per visible tab, and opens the matching
 * list screen when a tile is tapped. createView chooses the screen: the full navigation grid if
 * Persons reports an agent, otherwise a welcome screen. Both screens inflate tiles through
 * createButton, which tags each tile with its TabType so that the shared click listener can map it
 * to an intent action. Settings and Synchronization are started for a result, and their return
 * runs createView again so the tiles are rebuilt.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.DayResultListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.tabs.Tab;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

public class NavigationFragment extends ProgressFragment {

    /**
     * Request code that onActivityResult checks before rebuilding; the click listener uses it only
     * for Settings and Synchronization.
     */
    public static final int OPEN_ACTIVITY = 50101;

    private View _rootView;
    private LayoutInflater _inflater;
    private List<Tab> _tabs;
    /**
     * Shared by every grid button: zero width with weight 1 splits a row's width evenly between
     * its buttons, and -1 (MATCH_PARENT) fills the row's height.
     */
    private final LinearLayout.LayoutParams _paramsButton =
            new LinearLayout.LayoutParams(0, -1, 1.0f);
    /**
     * Shared by every grid row: full width, and zero height with weight 1 splits the table's
     * height evenly among the rows.
     */
    private final LinearLayout.LayoutParams _paramsRow =
            new LinearLayout.LayoutParams(-1, 0, 1.0f);


    public static NavigationFragment newInstance() {
        return new NavigationFragment();
    }

    private View.OnClickListener _listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TabType type = (TabType) v.getTag();

            Intent intent = null;
            int requestCode = -1;
            // Only Settings and Synchronization get a positive request code, so only their return
            // reaches onActivityResult; every other screen is opened with plain startActivity.
            switch (type) {
                case Settings:
                    intent = new Intent("cdc.intent.action.PREFERENCES");
                    requestCode = OPEN_ACTIVITY;
                    break;
                case Synchronization:
                    intent = new Intent("cdc.intent.action.SYNC_LIST");
                    requestCode = OPEN_ACTIVITY;
                    break;
                case Balances:
                    intent = new Intent("cdc.intent.action.BALANCES_LIST");
                    break;
                case Events:
                    intent = new Intent("cdc.intent.action.EVENTS_LIST");
                    break;
                case Additional:
                    intent = new Intent("cdc.intent.action.DAYRESULTS_LIST");
                    // The day results list is opened in View mode, passed inside the nested bundle
                    // stored under "KEY_BUNDLE".
                    Bundle args = new Bundle();
                    args.putSerializable("key_mode", DayResultListActivity.Mode.View);
                    intent.putExtra("KEY_BUNDLE", args);
                    break;
                case Products:
                    intent = new Intent("cdc.intent.action.PRODUCTS_LIST");
                    break;
                case Targets:
                    intent = new Intent("cdc.intent.action.TARGETS_LIST");
                    break;
                case Reports:
                    intent = new Intent("cdc.intent.action.REPORTS_LIST");
                    break;
                case Clients:
                    intent = new Intent("cdc.intent.action.CLIENTS_LIST");
                    break;
                case Messages:
                    intent = new Intent("cdc.intent.action.MESSAGES_LIST");
                    break;
                case Routes:
                    intent = new Intent("cdc.intent.action.ROUTES_LIST");
                    break;
                case Documents:
                    intent = new Intent("cdc.intent.action.DOCUMENTS_LIST");
                    break;
                case Courses:
                    intent = new Intent("cdc.intent.action.COURSES_LIST");
                    break;
                case Tests:
                    intent = new Intent("cdc.intent.action.TESTS_LIST");
                    break;
                // A type with no case leaves intent null, so the tap does nothing.
                default:
                    break;
            }

            if (intent != null) {
                // Restricting the intent to this app's package lets only this app's components
                // match the custom action.
                intent.setPackage(getActivity().getPackageName());
                if (requestCode > 0) {
                    startActivityForResult(intent, requestCode);
                } else {
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Kept because the screens are inflated later in createView and createButton, after this
        // view has been returned.
        _inflater = inflater;
        return _rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView because the tabs and agent are read from
        // Services at this point.
        createView();
    }

    /**
     * Reads the visible tabs first because both screens loop over _tabs. Runs again on return from
     * Settings or Synchronization and from recreate, and each run replaces the content.
     */
    private void createView() {
        _tabs = Services.getTabsManager().getTabsVisible();
        if (Persons.getAgent() != null) {
            showNavigationScreen();
        } else {
            showWelcomeScreen();
        }
    }

    private void showWelcomeScreen() {
        setContentView(_inflater, R.layout.fragment_navigation_welcome);
        View image = _rootView.findViewById(R.id.logo);
        image.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.logo_appearance));
        LinearLayout table = (LinearLayout) _rootView.findViewById(R.id.buttons);
        // Cleared first because createView can run again on the same root view, and the old tiles
        // would otherwise remain.
        table.removeAllViews();
        // Welcome tiles are full width with content height and an 8-pixel margin above and below;
        // they get no icon because createButton receives false.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2, 1.0f);
        p.setMargins(0, 8, 0, 8);
        for (Tab tab : _tabs) {
            View button = createButton(tab, false);
            table.addView(button, p);
        }
    }

    private void showNavigationScreen() {
        setContentView(_inflater, R.layout.navigation_activity);
        LinearLayout table = (LinearLayout) _rootView.findViewById(R.id.navigation_table);
        table.removeAllViews();
        // Fewer than four tabs are stacked in a single column; four or more go into rows of two.
        // With five tabs, tabs 0 and 1 fill the first row and 2 and 3 the second, while 4 sits
        // alone in a third row and its weight gives it the full width.
        if (_tabs.size() < 4) {
            LinearLayout.LayoutParams p =
                    new LinearLayout.LayoutParams(-1, -2, 1.0f);
            for (Tab tab : _tabs) {
                View button = createButton(tab, true);
                table.addView(button, p);
            }
        } else {
            LinearLayout row = null;
            for (int i = 0; i < _tabs.size(); ++i) {
                Tab tab = _tabs.get(i);

                // A new row starts at every even index, and index 0 is even, so row already exists
                // when the first button is added.
                if (i % 2 == 0) {
                    row = new LinearLayout(getActivity());
                    table.addView(row, _paramsRow);
                }

                View button = createButton(tab, true);
                row.addView(button, _paramsButton);
            }
        }
    }

    @Override
    protected void onLoadFinished() {}

    @Override
    protected InitableImpl getInitableData() {
        return null;
    }

    private View createButton(Tab tab, boolean showButton) {
        int layoutId = R.layout.view_navigation_button;
        View tile = _inflater.inflate(layoutId, null);
        tile.setId(tab.getType().ordinal());

        TextView textView = (TextView) tile.findViewById(android.R.id.title);
        textView.setText(tab.getTitle());
        // Only navigation tiles get the tab icon, placed left of the title or above it according
        // to the menu setting, which is read again for every tile.
        if (showButton) {
            SettingsManager manager = new SettingsManager(getActivity());

            if (manager.isMainMenuIconsOnLeft()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(tab.getIcon(), null, null, null);
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, tab.getIcon(), null, null);
                textView.setGravity(Gravity.CENTER);
            }
        }

        tile.setOnClickListener(_listener);
        tile.setTag(tab.getType());
        return tile;
    }

    /**
     * После возврата из настроек или синхронизации обновляем
     * экран навигации
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The rebuild ignores resultCode, so the tiles are refreshed even when the opened screen
        // was cancelled.
        if (requestCode == NavigationFragment.OPEN_ACTIVITY) {
            createView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void recreate() {
        createView();
    }
}
