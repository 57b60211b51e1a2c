/*
 * Shows a person's details as id-tagged rows and lets the bank-detail rows be edited. The person
 * comes from the incoming data, and buildItemList creates rows for client, address, seven account
 * fields and, when present, blocking messages. Editing follows a fixed order: beginEditingItem
 * picks the row, the editor context reads its caption and value, entered text goes to the matching
 * account setter, and ending the edit copies the stored value back into the row and refreshes the
 * list.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.DocumentTypeBlock;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.ui.JurPersonInfoActivity;
import ru.pelraro.android.optimum.ui.common.BaseStringEditorContext;
import ru.pelraro.android.optimum.ui.common.IStringEditorContext;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class JurPersonInfoDataController extends AbstractState
        implements PersonStaticItems {
    private Person _p;
    private ArrayList<SimpleItem> _items;

    @Override
    protected void initState(DataContainer data) {
        _p = (Person) data.get(Person.class);
        _items = new ArrayList<SimpleItem>();
        buildItemList();
    }

    @Override
    protected Class<? extends Activity> activityClass() {
        return JurPersonInfoActivity.class;
    }

    public int getItemCount() {
        return _items.size();
    }

    public Item getItem(int position) {
        return _items.get(position);
    }

    private void buildItemList() {
        _items.clear();

        // Read once while building, and only the bank rows use it; client, address and blocking
        // rows are never editable.
        final boolean isEditable = _p.isEditable();

        // item ids: 0 client, 2 address, 6..12 bank details, 13 blocking
        _items.add(new SimpleItem(0,
                getString(R.string.client), _p.getShortName(), false));
        _items.add(new SimpleItem(2,
                getString(R.string.address), _p.getAddress(), false));

        _items.add(new SimpleItem(6,
                getString(R.string.bank), _p.getAccount().getBankName(),
                isEditable));
        _items.add(new SimpleItem(7,
                getString(R.string.rs), _p.getAccount().getBankAccount(),
                isEditable));
        _items.add(new SimpleItem(8,
                getString(R.string.bik), _p.getAccount().getBik(), isEditable));
        _items.add(new SimpleItem(9,
                getString(R.string.ks), _p.getAccount().getCorrAccount(),
                isEditable));
        _items.add(new SimpleItem(10,
                getString(R.string.inn), _p.getAccount().getInn(), isEditable));
        _items.add(new SimpleItem(11,
                getString(R.string.okpo), _p.getAccount().getOkpo(), isEditable));
        _items.add(new SimpleItem(12,
                getString(R.string.okonh), _p.getAccount().getOkonh(),
                isEditable));

        final List<DocumentTypeBlock> blocks = _p.getBlocking();
        // The blocking row is added only when there is at least one block; blocks are joined by
        // newlines, so two blocks give "first\nsecond".
        if (blocks.size() > 0) {
            StringBuilder message = new StringBuilder();

            for (DocumentTypeBlock block : blocks) {
                if (message.length() > 0)
                    message.append('\n');
                message.append(block.toString());
            }

            _items.add(new SimpleItem(13,
                    getString(R.string.block), message.toString(), false));
        }
    }

    public boolean isNewClient() {
        return _p.isNew();
    }

    /**
     * Linear search over the rows; null when no row has that id.
     */
    private SimpleItem getSimpleItem(int id) {
        for (SimpleItem item : _items) {
            if (item.id() == id)
                return item;
        }
        return null;
    }

    /**
     * Starts at 0, the client row id, until beginEditingItem sets it, so beginEditingItem must
     * come before the editor is used.
     */
    private int _editItemID;

    public void beginEditingItem(int id) {
        _editItemID = id;
    }

    private String getEditingItemName() {
        SimpleItem item = getSimpleItem(_editItemID);
        // An empty caption is returned when no row matches.
        return item == null ? "" : item.name();
    }

    private String getEditingItemValue() {
        SimpleItem item = getSimpleItem(_editItemID);
        return item == null ? "" : item.getValue();
    }

    private void setEditingItemValue(String newValue) {
        // Ids outside 6 to 12 are ignored, so the client, address and blocking rows are never
        // written to the person.
        switch (_editItemID) {
        case 6:
            _p.getAccount().setBankName(newValue);
            break;
        case 7:
            _p.getAccount().setBankAccount(newValue);
            break;
        case 8:
            _p.getAccount().setBik(newValue);
            break;
        case 9:
            _p.getAccount().setCorrAccount(newValue);
            break;
        case 10:
            _p.getAccount().setInn(newValue);
            break;
        case 11:
            _p.getAccount().setOkpo(newValue);
            break;
        case 12:
            _p.getAccount().setOkonh(newValue);
            break;
        }
    }

    private void endEditingItem() {
        // Stays empty for ids with no matching account field.
        String value = "";

        switch (_editItemID) {
        case 6:
            value = _p.getAccount().getBankName();
            break;
        case 7:
            value = _p.getAccount().getBankAccount();
            break;
        case 8:
            value = _p.getAccount().getBik();
            break;
        case 9:
            value = _p.getAccount().getCorrAccount();
            break;
        case 10:
            value = _p.getAccount().getInn();
            break;
        case 11:
            value = _p.getAccount().getOkpo();
            break;
        case 12:
            value = _p.getAccount().getOkonh();
            break;
        }

        SimpleItem item = getSimpleItem(_editItemID);

        // A null from the account getter leaves the row as it was and skips the refresh.
        if (item != null && value != null) {
            item.setValue(value);
            fireListChanged();
        }
    }

    public boolean isEditable() {
        return _p.isEditable();
    }

    public IStringEditorContext createItemEditor() {
        return new JurPersonItemEditor();
    }

    /**
     * Holds no state of its own: every call goes back to the row chosen by the latest
     * beginEditingItem.
     */
    private class JurPersonItemEditor extends BaseStringEditorContext {
        @Override
        public String initialValue() {
            return getEditingItemValue();
        }

        @Override
        public String caption() {
            return getEditingItemName();
        }

        @Override
        public void onStringEntered(String s) {
            setEditingItemValue(s);
        }

        @Override
        public void onEndEdit() {
            endEditingItem();
        }
    }
}
