/*
 * Feeds a list screen with one database's network addresses, found by id through
 * DatabaseController and shown as "address : port". A selected index, -1 for none, tells the
 * editing context whether choose replaces that address or appends a new one. Every change writes
 * the whole list back as one string and rebuilds the rows, which clears the selection. Then it
 * tells the activity to redraw.
 */
package ru.pelraro.android.optimum.ui.data;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.sync.NetworkAddress;
import ru.pelraro.android.optimum.sync.NetworkAddresses;
import ru.pelraro.android.optimum.ui.common.IIpAddressChooserContext;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.prefs.AddressListActivity;
import ru.pelraro.android.optimum.ui.prefs.DatabaseController;
import ru.pelraro.android.optimum.ui.states.IDataSource;

public class AddressListDataController implements IDataSource {

    private AddressListActivity _activity;
    private int _databaseID;
    private ArrayList<PropertiesItem> _items;
    private ArrayList<NetworkAddress> _addresses;
    private int _selectedIndex;
    private final String _description;

    public AddressListDataController(AddressListActivity activity, int databaseID) {
        _activity = activity;
        _databaseID = databaseID;
        // The caption is read from the activity's resources once and reused by each editing
        // context.
        _description = activity.getString(R.string.pref_edit_address_caption);
        buildItemList();
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public Item getItem(int position) {
        return _items.get(position);
    }

    @Override
    public int getItemId(int position) {
        // The position serves as the id, since rows carry no other key.
        return position;
    }

    private void buildItemList() {
        _selectedIndex = -1;
        // Rows and addresses share index order, so a row's position indexes _addresses directly.
        _addresses = DatabaseController.getDatabaseByID(_databaseID).getNetworkAddresses();
        _items = new ArrayList<PropertiesItem>();
        for (NetworkAddress addr : _addresses) {
            _items.add(new PropertiesItem("", addr.getAddress() + " : " + addr.getPort()));
        }
    }

    public boolean isSelectedExists() {
        // selectAddress accepts any int, so every use of the index goes through this bounds check.
        return _selectedIndex >= 0 && _selectedIndex < _items.size();
    }

    public String getSelectedAsString() {
        return isSelectedExists() ? _items.get(_selectedIndex).getValue() : "";
    }

    public void clearSelection() {
        _selectedIndex = -1;
    }

    /**
     * Выбрать адрес в списке по номеру позиции на экране.
     * @param position - номер позиции
     */
    public void selectAddress(int position) {
        _selectedIndex = position;
    }

    public void deleteSelectedAddress() {
        if (isSelectedExists()) {
            // The stored string is rebuilt from the addresses that remain, e.g. deleting the
            // middle one of three keeps two.
            _addresses.remove(_selectedIndex);
            String addrString = NetworkAddresses.makeAddressesString(_addresses);
            DatabaseController.getDatabaseByID(_databaseID).setNetworkAddresses(addrString);
            buildItemList();
            _activity.notifyListChanged();
        }
    }

    public IIpAddressChooserContext getAddressEditingContext() {
        return new IIpAddressChooserContext() {

            @Override
            public String description() {
                return _description;
            }

            @Override
            public NetworkAddress value() {
                if (isSelectedExists()) {
                    return _addresses.get(_selectedIndex);
                }
                // With no selection the editor starts from NetworkAddress.Null, and choose will
                // then append.
                return NetworkAddress.Null;
            }

            @Override
            public void choose(NetworkAddress address) {
                if (isSelectedExists()) {
                    _addresses.set(_selectedIndex, address);
                } else {
                    _addresses.add(address);
                }
                String addrString = NetworkAddresses.makeAddressesString(_addresses);
                DatabaseController.getDatabaseByID(_databaseID).setNetworkAddresses(addrString);
                buildItemList();
                _activity.notifyListChanged();
            }
        };
    }
}
