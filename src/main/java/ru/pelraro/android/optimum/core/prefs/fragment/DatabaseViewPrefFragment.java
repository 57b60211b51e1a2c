/*
 * Shows one database's settings as a two-line list of title and current value, and edits them on
 * tap. The database id comes from the fragment arguments. Every read and write goes through the
 * DatabasePrefs that DatabaseController returns for that id, fetched again for each action.
 * updateItems rebuilds all six rows from those prefs; it runs on resume and after each change, so
 * the list always shows the stored values. The timeout and access code are edited in a shared text
 * dialog, SSL is switched after a confirmation, VPN is switched at once, and the server addresses
 * open SyncAddressPrefActivity.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.SyncAddressPrefActivity;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;

/**
 * Settings of one database (argument "key_selected_database_id"): its name, the server
 * addresses, network timeout, SSL, VPN and the access code of the protected mode.
 */
public class DatabaseViewPrefFragment extends Fragment {

    /**
     * Bundle key under which the arguments passed to getInstance must carry the database id.
     */
    public static final String KEY_SELECTED_DATABASE_ID = "key_selected_database_id";

    /**
     * Row positions; they must match the order in which updateItems adds rows, since
     * onItemSelected switches on the clicked position.
     */
    private static final int ITEM_DATABASE = 0;
    private static final int ITEM_SERVERS = 1;
    private static final int ITEM_NETWORK_TIMEOUT = 2;
    private static final int ITEM_USING_SSL = 3;
    private static final int ITEM_USING_VPN = 4;
    private static final int ITEM_ACCESS_CODE = 5;

    private int _databaseID;
    /**
     * Each item is a pair of strings: index 0 is the row title and index 1 is its value.
     */
    private ArrayAdapter<String[]> _adapter;

    public static DatabaseViewPrefFragment getInstance(Bundle args) {
        DatabaseViewPrefFragment fragment = new DatabaseViewPrefFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // No arguments, or no id in them, gives database id 0.
        _databaseID = args != null ? args.getInt(KEY_SELECTED_DATABASE_ID, 0) : 0;

        ListView listView = new ListView(getActivity());
        // The item type is String[], so the adapter's default text, the array's toString, would be
        // meaningless; getView therefore writes both halves of the pair into the two text views
        // itself.
        _adapter = new ArrayAdapter<String[]>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<String[]>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                String[] item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item[0]);
                ((TextView) view.findViewById(android.R.id.text2)).setText(item[1]);
                return view;
            }
        };
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The addresses may have been changed on the address screen.
        updateItems();
    }

    private DatabaseController.DatabasePrefs getPrefs() {
        // Looked up anew on each call, so no prefs object is held across screen changes.
        return DatabaseController.getDatabaseByID(_databaseID);
    }

    private void updateItems() {
        DatabaseController.DatabasePrefs prefs = getPrefs();
        List<String[]> items = new ArrayList<String[]>();
        items.add(new String[]{getString(R.string.pref_database_title), prefs.getDatabaseName()});
        items.add(new String[]{getString(R.string.pref_key_server_addresses_title),
                getString(R.string.pref_key_server_addresses_summary)});
        items.add(new String[]{getString(R.string.pref_sync_timeout_summary),
                Integer.toString(prefs.getNetworkTimeout())});
        items.add(new String[]{getString(R.string.pref_sync_use_ssl_title),
                getString(prefs.isSSLEnabled() ? R.string.pref_sync_use_ssl_on : R.string.pref_sync_use_ssl_off)});
        items.add(new String[]{getString(R.string.pref_vpn_using_title),
                getString(prefs.isVPNEnabled() ? R.string.pref_vpn_using_on : R.string.pref_vpn_using_off)});
        items.add(new String[]{getString(R.string.pref_protected_mode_code_summary),
                prefs.getProtectedModeCode()});
        // The list is replaced as a whole, and the six rows always come in the same order.
        _adapter.clear();
        _adapter.addAll(items);
    }

    private void onItemSelected(int position) {
        final DatabaseController.DatabasePrefs prefs = getPrefs();
        switch (position) {
            case ITEM_SERVERS: {
                // The database id travels inside a nested Bundle stored under the "KEY_BUNDLE"
                // extra, keyed by SyncAddressPrefFragment's constant.
                Intent intent = new Intent(getActivity(), SyncAddressPrefActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(SyncAddressPrefFragment.KEY_SELECTED_DATABASE_ID, _databaseID);
                intent.putExtra("KEY_BUNDLE", bundle);
                startActivity(intent);
                break;
            }
            case ITEM_NETWORK_TIMEOUT:
                // The dialog's OK button refreshes the rows even when the text was not a number
                // and nothing was saved.
                showEditDialog(getString(R.string.pref_sync_timeout_dialog_title),
                        Integer.toString(prefs.getNetworkTimeout()), new ValueListener() {
                            @Override
                            public void onValue(String value) {
                                try {
                                    prefs.setNetworkTimeout(Integer.parseInt(value));
                                } catch (NumberFormatException e) {
                                    // not a number: the timeout stays as it was
                                }
                            }
                        });
                break;
            case ITEM_USING_SSL: {
                // The current value is captured when the row is tapped, and OK writes its
                // opposite, so the message shown matches the switch that is applied.
                final boolean ssl = prefs.isSSLEnabled();
                new AlertDialog.Builder(getActivity())
                        .setMessage(ssl ? R.string.pref_switch_ssl_off : R.string.pref_switch_ssl_on)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.setSSLEnabled(!ssl);
                                updateItems();
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null)
                        .show();
                break;
            }
            case ITEM_USING_VPN:
                // Unlike SSL, VPN flips immediately, with no confirmation dialog.
                prefs.setVPNEnabled(!prefs.isVPNEnabled());
                updateItems();
                break;
            case ITEM_ACCESS_CODE:
                showEditDialog(getString(R.string.pref_protected_mode_code_dialog_title),
                        prefs.getProtectedModeCode(), new ValueListener() {
                            @Override
                            public void onValue(String value) {
                                // The typed text is passed on unchanged, with no parsing.
                                prefs.setAccessCode(value);
                            }
                        });
                break;
            // ITEM_DATABASE lands here, so the database name row cannot be edited from this
            // screen.
            default:
                break;
        }
    }

    /**
     * Receives the confirmed dialog text; it is called only from the OK button.
     */
    private interface ValueListener {
        void onValue(String value);
    }

    private void showEditDialog(String title, String value, final ValueListener listener) {
        final EditText edit = new EditText(getActivity());
        // The field starts with the current value, and this same input type applies to every use
        // of the dialog.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setText(value);
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(edit)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs first so that updateItems then reads the value just
                        // stored; Cancel has no listener and changes nothing.
                        listener.onValue(edit.getText().toString());
                        updateItems();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
