/*
 * Lists the sync network addresses stored for one database and lets the user add, edit or delete
 * them through dialogs. The database ID comes from the fragment arguments. A tap opens the edit
 * dialog, a long press opens a delete confirmation, and the menu action opens an empty add dialog.
 * Each dialog reports back through onActivityResult, which changes the adapter's list, writes the
 * whole list back to the database as one string, and then reloads the adapter from the database.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.common.network.NetworkAddresses;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;

public class SyncAddressPrefFragment extends ListFragment {
    /**
     * Argument and result-bundle key for the list position an edit or delete applies to. The add
     * dialog leaves it unset, so it reads back as -1.
     */
    public static final String KEY_SELECTED_ADDRESS = "key_selected_address";
    public static final String KEY_SELECTED_DATABASE_ID = "key_selected_database_id";

    /**
     * Request codes passed to setTargetFragment or the two-button dialog. onActivityResult
     * switches on them to choose which change to apply.
     */
    private static final int DIALOG_DELETE_ADDRESS = 0;
    private static final int DIALOG_EDIT_ADDRESS = 1;
    private static final int DIALOG_ADD_ADDRESS = 2;

    private AddressAdapter _adapter;
    /**
     * Set in onCreateView, which runs before onActivityCreated builds the adapter, so the adapter
     * loads the right database. It is 0 when no arguments are given.
     */
    private int _databaseID;

    public static Fragment getInstance(Bundle args){
        SyncAddressPrefFragment fragment = new SyncAddressPrefFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        _databaseID = bundle != null ? bundle.getInt(KEY_SELECTED_DATABASE_ID, 0) : 0;
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        NetworkAddress address = _adapter.getItem(position);
        Bundle bundle = new Bundle();
        // The position goes out in the bundle and comes back in the dialog's result, so
        // onActivityResult replaces the same row. The port travels as text, and parsePort reads it
        // back.
        bundle.putInt(KEY_SELECTED_ADDRESS, position);
        bundle.putString("SAVED_ADDRESS", address.getAddress());
        bundle.putString("SAVED_PORT", String.valueOf(address.getPort()));
        AddressEditDialogFragment fragment = AddressEditDialogFragment.newInstance(bundle);
        fragment.setTargetFragment(this, DIALOG_EDIT_ADDRESS);
        fragment.show(getFragmentManager(), "AddressEditDialogFragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps _adapter across configuration changes, so the null check
        // below reuses it instead of reloading from the database.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if(_adapter == null){
            _adapter = new AddressAdapter(getActivity());
        }
        setListAdapter(_adapter);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_SELECTED_ADDRESS, position);
                bundle.putString("message",
                        getString(R.string.pref_delete_address, getListAdapter().getItem(position)));
                // The confirmation dialog targets this fragment with DIALOG_DELETE_ADDRESS.
                // onActivityResult reads the position back from the returned bundle under
                // KEY_SELECTED_ADDRESS.
                DialogsFragment.twoButtonDialog(
                        SyncAddressPrefFragment.this,
                        DIALOG_DELETE_ADDRESS,
                        bundle);
                return true;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sync_address_pref, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_add_address){
            // An empty bundle carries no position, so the result comes back with index -1 and
            // onActivityResult appends rather than replaces.
            Bundle bundle = new Bundle();
            AddressEditDialogFragment fragment = AddressEditDialogFragment.newInstance(bundle);
            fragment.setTargetFragment(this, DIALOG_ADD_ADDRESS);
            fragment.show(getFragmentManager(), "AddressEditDialogFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled dialog changes nothing. A missing address or position field below also
        // returns early, before anything is saved.
        if(resultCode != Activity.RESULT_OK) return;

        Bundle bundle = data.getBundleExtra("KEY_BUNDLE");

        // This is the adapter's own list, so the change below alters what the list shows until the
        // reload.
        ArrayList<NetworkAddress> addresses = _adapter.getItems();
        int index = bundle.getInt(KEY_SELECTED_ADDRESS, -1);
        String address = bundle.getString("SAVED_ADDRESS");
        // Example: an edit result with SAVED_PORT "abc" stores the new address with port 1126, the
        // parsePort fallback.
        int port = parsePort(bundle.getString("SAVED_PORT"));
        switch (requestCode){
            case DIALOG_DELETE_ADDRESS:
                if (index < 0) return;
                addresses.remove(index);
                break;
            case DIALOG_ADD_ADDRESS:
                if (address == null) return;
                addresses.add(new NetworkAddress(address, port));
                break;
            case DIALOG_EDIT_ADDRESS:
                if (address == null || index < 0) return;
                addresses.set(index, new NetworkAddress(address, port));
                break;
        }
        // Saving must come before notifyDataSetChanged, because that call replaces the adapter's
        // list with a fresh read from the database and would otherwise drop the change.
        String addressesString = NetworkAddresses.makeAddressesString(addresses);
        DatabaseController.getDatabaseByID(_databaseID).setNetworkAddresses(addressesString);
        _adapter.notifyDataSetChanged();

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns 1126 when the text is null or not a whole number, such as "" or "80a". A parseable
     * value such as "-5" is returned unchanged.
     */
    private int parsePort(String data){
        int port = 1126;
        if(data != null){
            try{
                port = Integer.parseInt(data);
            }catch(NumberFormatException e){}
        }
        return port;
    }

    /**
     * Its items come straight from the database record for _databaseID rather than from
     * ArrayAdapter's own storage, which is why getCount and getItem are overridden.
     */
    private class AddressAdapter extends ArrayAdapter<NetworkAddress> {

        ArrayList<NetworkAddress> _items;

        public AddressAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
            updateItems();
        }

        private void updateItems(){
            _items = DatabaseController
                    .getDatabaseByID(_databaseID)
                    .getNetworkAddresses();
        }

        @Override
        public int getCount() {
            return _items.size();
        }

        @Override
        public NetworkAddress getItem(int position) {
            return _items.get(position);
        }

        /**
         * Reloads the list from the database before redrawing, so the view matches what was last
         * saved.
         */
        @Override
        public void notifyDataSetChanged() {
            updateItems();
            super.notifyDataSetChanged();
        }

        public ArrayList<NetworkAddress> getItems(){
            return _items;
        }
    }
}
