/*
 * Shows the settings of one database as a six-row list and lets the user change them. The database
 * id and name come from the launching Intent, and `init` loads that database's prefs from
 * `DatabaseController` to build the rows. `PropertyListAdapter` reads the rows back through the
 * `IDataSource` methods here. A row click either opens the server address list, shows an editor or
 * confirm dialog, or toggles VPN directly. Every accepted change is written to the prefs first;
 * then `init` rebuilds all rows and `notifyListChanged` redraws the list.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.ui.common.CommonListActivity;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.IStringEditorListener;
import ru.pelraro.android.optimum.ui.listitems.CheckBoxItem;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.PropertyListAdapter;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public class DatabaseSettingsActivity extends CommonListActivity implements IDataSource {
    /**
     * Intent extra keys; the id key is also forwarded to `AddressListActivity` so that screen
     * edits the same database.
     */
    public static final String KEY_SELECTED_DATABASE_ID = "SelectedDatabaseID";
    public static final String KEY_SELECTED_DATABASE_NAME = "SelectedDatabaseName";

    /**
     * Row keys double as positions in `_items`, because `init` adds the rows in exactly this
     * order; `onListItemClick` and `onCreateDialog` index `_items` with these constants, so the
     * add order in `init` must match them.
     */
    private static final int ITEM_DATABASE = 0;
    private static final int ITEM_SERVERS = 1;
    private static final int ITEM_NETWORK_TIMEOUT = 2;
    private static final int ITEM_USING_SSL = 3;
    private static final int ITEM_USING_VPN = 4;
    private static final int ITEM_ACCESS_CODE = 5;

    /**
     * Dialog ids passed to `makeDialog` and resolved in `onCreateDialog`.
     */
    private static final int DIALOG_CONFIRM_TOGGLE_SSL = 0;
    private static final int DIALOG_NETWORK_TIMEOUT = 1;
    private static final int DIALOG_EDIT_ACCESS_CODE = 2;

    /**
     * Static fields, so their values live on across instances of this activity and are overwritten
     * only when `onCreate` sees a non-null Intent.
     */
    private static int _databaseID;
    private static String _databaseName;

    /**
     * Text for the SSL confirm dialog; `onListItemClick` sets it before `makeDialog`, because
     * `onCreateDialog` receives only the dialog id.
     */
    private static String _dlgMsg;

    /**
     * Prefs of the selected database; every read for the rows and every write from the dialogs
     * goes through this object.
     */
    private DatabaseController.DatabasePrefs _prefs;

    /**
     * Rows in display order, replaced as a whole on each `init` call.
     */
    private ArrayList<SimpleItem> _items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_list_activity);

        createActivityCaption(getString(R.string.database_settings_activity_header), 0, 0);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing id extra falls back to 0; a missing name becomes an empty string, so the
            // database row never shows null.
            _databaseID = intent.getIntExtra(KEY_SELECTED_DATABASE_ID, 0);
            _databaseName = intent.getStringExtra(KEY_SELECTED_DATABASE_NAME);
            _databaseName = _databaseName == null ? "" : _databaseName;
        }

        // Fills `_items` before the adapter is attached; the adapter gets its rows from
        // `getItemCount` and `getItem`.
        init();

        setListAdapter(new PropertyListAdapter(this, this));
    }

    /**
     * Reloads the prefs by id and rebuilds every row from the stored values, so the list shows the
     * state after the latest write.
     */
    private final void init() {
        _prefs = DatabaseController.getDatabaseByID(_databaseID);
        _items = new ArrayList<SimpleItem>();

        _items.add(createItem(ITEM_DATABASE));
        _items.add(createItem(ITEM_SERVERS));
        _items.add(createItem(ITEM_NETWORK_TIMEOUT));
        _items.add(createItem(ITEM_USING_SSL));
        _items.add(createItem(ITEM_USING_VPN));
        _items.add(createItem(ITEM_ACCESS_CODE));
    }

    /**
     * Reads all four stored values on every call, then builds the row for the given key; a key
     * outside the six constants returns null.
     */
    private SimpleItem createItem(int key) {
        SimpleItem result = null;

        int networkTimeout = _prefs.getNetworkTimeout();
        boolean ssl = _prefs.isSSLEnabled();
        boolean vpn = _prefs.isVPNEnabled();
        String accessCode = _prefs.getProtectedModeCode();

        switch (key) {
            case ITEM_DATABASE:
                result = new SimpleItem(key, getString(R.string.pref_database_title), _databaseName);
                break;
            case ITEM_SERVERS:
                result = new SimpleItem(key, getString(R.string.pref_key_server_addresses_summary),
                        getString(R.string.pref_key_server_addresses_title), true);
                break;
            case ITEM_NETWORK_TIMEOUT:
                result = new SimpleItem(key, getString(R.string.pref_sync_timeout_summary),
                        Integer.toString(networkTimeout), true);
                break;
            case ITEM_USING_SSL:
                vpn = true;
                result = new CheckBoxItem(key, ssl, getString(R.string.pref_sync_use_ssl_title),
                        getSSLStateString(ssl), vpn);
                break;
            case ITEM_USING_VPN:
                result = new CheckBoxItem(key, vpn, getString(R.string.pref_vpn_using_title),
                        getVPNStateString(vpn), true);
                break;
            case ITEM_ACCESS_CODE:
                result = new SimpleItem(key, getString(R.string.pref_protected_mode_code_summary),
                        accessCode, true, false, true);
                break;
        }

        return result;
    }

    /**
     * Summary text under the SSL check box for the given state.
     */
    private String getSSLStateString(boolean isOn) {
        return getString(isOn ? R.string.pref_sync_use_ssl_on : R.string.pref_sync_use_ssl_off);
    }

    /**
     * Summary text under the VPN check box for the given state.
     */
    private String getVPNStateString(boolean isOn) {
        return getString(isOn ? R.string.pref_vpn_using_on : R.string.pref_vpn_using_off);
    }

    public int getItemCount() {
        return _items.size();
    }

    public Item getItem(int index) {
        return _items.get(index);
    }

    /**
     * Ids are plain positions, matching the row-key constants.
     */
    public int getItemId(int index) {
        return index;
    }

    /**
     * Builds a dialog per id; each OK path stores the new value, then calls `init` and
     * `notifyListChanged` so the rows show it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case DIALOG_CONFIRM_TOGGLE_SSL: {
                // OK stores the opposite of this row's checked state; for example, a checked row
                // means SSL gets disabled.
                final CheckBoxItem item = (CheckBoxItem) _items.get(ITEM_USING_SSL);

                ISimpleCallback onOk = new ISimpleCallback() {
                    @Override
                    public void callback() {
                        _prefs.setSSLEnabled(!item.getState());
                        init();
                        notifyListChanged();
                    }
                };

                // No cancel callback is passed, so cancelling leaves the prefs untouched.
                result = Dialogs.createConfirmDialog(this, _dlgMsg, onOk, null);

                break;
            }
            case DIALOG_NETWORK_TIMEOUT: {
                IStringEditorListener listener = new IStringEditorListener() {
                    @Override
                    public void onStringEntered(String value) {
                        // The entered text is converted to an integer before it is stored as the
                        // timeout.
                        _prefs.setNetworkTimeout(Convert.toInteger(value));
                        init();
                        notifyListChanged();
                    }

                    @Override
                    public void onEndEdit() {
                    }
                };

                String title = getString(R.string.pref_sync_timeout_dialog_title);
                // The editor is prefilled with the stored timeout.
                String value = Integer.toString(_prefs.getNetworkTimeout());
                result = Dialogs.createIntegerStringDialog(this, title, value, listener);

                break;
            }
            case DIALOG_EDIT_ACCESS_CODE: {
                // The editor is prefilled with the code currently shown in the access-code row.
                final SimpleItem item = _items.get(ITEM_ACCESS_CODE);

                IStringEditorListener listener = new IStringEditorListener() {
                    @Override
                    public void onStringEntered(String value) {
                        _prefs.setAccessCode(value);
                        init();
                        notifyListChanged();
                    }

                    @Override
                    public void onEndEdit() {
                    }
                };

                String title = getString(R.string.pref_protected_mode_code_dialog_title);
                String value = item.getValue();
                result = Dialogs.createIntegerStringDialog(this, title, value, listener, true);

                break;
            }
        }

        return result;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        switch (position) {
            case ITEM_SERVERS: {
                Intent intent = new Intent(this, AddressListActivity.class);
                intent.putExtra(KEY_SELECTED_DATABASE_ID, _databaseID);
                startActivity(intent);
                break;
            }
            case ITEM_NETWORK_TIMEOUT: {
                makeDialog(DIALOG_NETWORK_TIMEOUT);
                break;
            }
            case ITEM_USING_SSL: {
                CheckBoxItem item = (CheckBoxItem) _items.get(position);
                // The message depends on the current state: a checked row asks about switching SSL
                // off, an unchecked one about switching it on.
                _dlgMsg = getString(item.getState() ?
                        R.string.pref_switch_ssl_off : R.string.pref_switch_ssl_on);
                makeDialog(DIALOG_CONFIRM_TOGGLE_SSL);
                break;
            }
            case ITEM_USING_VPN: {
                CheckBoxItem item = (CheckBoxItem) _items.get(position);
                // VPN toggles at once, with no confirmation, unlike SSL.
                _prefs.setVPNEnabled(!item.getState());
                init();
                notifyListChanged();
                break;
            }
            case ITEM_ACCESS_CODE: {
                makeDialog(DIALOG_EDIT_ACCESS_CODE);
                break;
            }
        }
    }
}
