/*
 * Shows the visible tabs from the tabs manager as the main menu list and opens the matching screen
 * when an entry is tapped. Each tab type maps to an implicit intent action restricted to this
 * app's package. The Additional entry also passes a bundle that asks for the day results list in
 * view mode. No data goes through the ProgressFragment loader: onLoadFinished does nothing and
 * getInitableData returns null.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.DayResultListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.tabs.Tab;
import ru.pelraro.android.optimum.core.tabs.TabType;

/*
 * Fragment show main menu items.
 */
public class MenuFragment extends ProgressFragment {
    private ListView _list;
    private MenuListAdapter _adapter;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setContentView(inflater, R.layout.fragment_menu);

        _list = (ListView) rootView.findViewById(R.id.menu_list);

        // The adapter reads the visible tab list once, when this view is created.
        _adapter = new MenuListAdapter(getActivity());
        _list.setAdapter(_adapter);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row positions map directly to tabs, so the tapped position picks the tab whose
                // type decides the screen.
                final Tab tab = _adapter.getItem(position);
                gotoTab(tab.getType());
            }
        });

        return rootView;
    }

    protected void gotoTab(TabType type) {

        Intent intent = null;
        switch (type) {
            case Settings:
                intent = new Intent("cdc.intent.action.PREFERENCES");
                break;
            case Synchronization:
                intent = new Intent("cdc.intent.action.SYNC_LIST");
                break;
            case Balances:
                intent = new Intent("cdc.intent.action.BALANCES_LIST");
                break;
            case Events:
                intent = new Intent("cdc.intent.action.EVENTS_LIST");
                break;
            // Day results open in view mode; the mode travels as a Serializable under key_mode
            // inside the KEY_BUNDLE extra.
            case Additional: {
                intent = new Intent("cdc.intent.action.DAYRESULTS_LIST");
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_mode", DayResultListActivity.Mode.View);
                intent.putExtra("KEY_BUNDLE", bundle);
            }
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
            default:
                // Tab types with no mapping only log a warning and start nothing.
                Logger.warn("MenuFragment", "Unknown menu item. Type: %d", type);
                break;
        }

        if (intent != null) {
            // Restricting the intent to this package keeps another app that declares the same
            // action from receiving it.
            intent.setPackage(getActivity().getPackageName());
            startActivity(intent);
        }
    }

    @Override
    protected void onLoadFinished() {
    }

    @Override
    protected InitableImpl getInitableData() {
        // Null here means there is nothing for the loader to initialize.
        return null;
    }

    private class MenuListAdapter extends BaseAdapter {
        private List<Tab> _tabs;
        private LayoutInflater _inflater;

        public MenuListAdapter(Context ctx) {
            // Taken once, so changes to the visible tabs appear only after the view and adapter
            // are created again.
            _tabs = Services.getTabsManager().getTabsVisible();
            _inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return _tabs.size();
        }

        @Override
        public Tab getItem(int position) {
            return _tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position only.
            return 0;
        }

        @SuppressLint("InflateParams")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Tab item = getItem(position);

            // Rows are recycled; the root of simple_list_item_1 holds the text1 view that is
            // filled below.
            if (convertView == null) {
                convertView = _inflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            TextView row = ((TextView) convertView.findViewById(android.R.id.text1));
            row.setText(item.getTitle());
            // setCompoundDrawables draws the icon to the left of the title using the bounds
            // already set on the drawable.
            row.setCompoundDrawables(item.getIcon(), null, null, null);

            return convertView;
        }
    }
}
