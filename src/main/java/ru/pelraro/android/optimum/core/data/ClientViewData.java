/*
 * Builds the property rows for one client's view or edit screen and writes edits back to that
 * client. init takes the Person from "key_id", or creates a new one when that key is absent. It
 * then works out editability from the read-only argument, the Clients tab, the day state and the
 * person, loads the client's attribute definitions and required ids, and calls buildItemList.
 * buildItemList refills the shared _items list with fixed fields, legal-person detail rows that
 * carry intents, a block summary and attribute rows. setValue routes an edited value back to the
 * Person by item id, and saveData persists the client only when canSaveClient passes.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.ClientLegalViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.propertyitem.AttributeItemFactory;
import ru.pelraro.android.optimum.core.propertyitem.DetailsPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.StringPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.TextPropertyItem;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentTypeBlock;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class ClientViewData extends InitableImpl {

    /**
     * Row ids for the fixed fields, for example EXID = 9990010 and SHORT_NAME = 9990005. setValue
     * switches on these ids, so an attribute whose id equalled one of them would be written to
     * that field instead.
     */
    private static final int NAME = 9990000;
    private static final int EXID = NAME + 10;
    private static final int ADDRESS = NAME + 20;
    private static final int PHONE = NAME + 30;
    private static final int CONTACT_PERSON = NAME + 40;
    private static final int COMMENT = NAME + 50;
    private static final int BLOCK = NAME + 60;
    private static final int SHORT_NAME = NAME + 5;
    private static final int LEGAL_PERSON = NAME + 1000;

    /**
     * The client being shown. init resolves one only while this is null, so repeating init keeps
     * the same object and its unsaved edits.
     */
    protected Person _person;
    /**
     * Set once in init. Every fixed and attribute row copies its editable flag from this value.
     */
    protected boolean _isEditable;

    protected ArrayList<PropertyItem> _items;
    /**
     * Attribute definitions available for this client. Attribute rows, findAttribute and setValue
     * only match ids found in this list.
     */
    protected ArrayList<Attribute> _pointAttributes;
    /**
     * Ids of attributes that must have a value. Row validity and canSaveClient both read this
     * list.
     */
    protected ArrayList<Integer> _requiredAttributesList;

    @Override
    public void init(Bundle arguments) {

        // An existing client is loaded when "key_id" is present; otherwise a new, unsaved client
        // object is created.
        if (_person == null) {
            if (arguments != null && arguments.containsKey("key_id")) {
                int clientId = arguments.getInt("key_id");
                _person = Persons.getClient(clientId);
            } else {
                _person = Person.createNewClientObject();
            }
        }

        // Null arguments count as not read-only.
        boolean isReadOnly = arguments == null ? false : arguments.getBoolean("key_readonly", false);

        // Even without the argument, the screen is read-only unless the Clients tab is editable
        // and the day is not read-only. For example, an editable tab on a read-only day still
        // gives isReadOnly = true.
        if (isReadOnly == false) {
            TabsManager tabManager = Services.getTabsManager();
            DayManager dayManager = DayManager.getInstance();

            isReadOnly = !(tabManager.isTabEditable(TabType.Clients) && !dayManager
                    .isReadOnly());
        }
        // A new person is editable whenever the screen is. An existing person also needs
        // isEditable(), so a locked existing client gives false.
        _isEditable = !isReadOnly && (_person.isEditable() || _person.isNew());
        _pointAttributes = Persons.getClientsAttributes(_person);
        _requiredAttributesList = Persons
                .getClientsRequiredAttributes(_person);
        // The list must exist before buildItemList, which clears and refills it in place.
        _items = new ArrayList<>();

        buildItemList(true);
    }

    public boolean isReadOnly() {
        return !_isEditable;
    }

    /**
     * Null, empty and whitespace-only text are all invalid; "  " gives false.
     */
    private boolean isTextValid(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Clears and refills the same _items instance, so a list obtained earlier from getItems shows
     * the new rows. The rows come in a fixed order: fixed fields, legal rows, block row, then
     * attributes.
     */
    public void buildItemList(boolean withValuesOnly) {
        _items.clear();
        // Name and short name are the only fixed text fields whose validity is set, using
        // isTextValid.
        PropertyItem item = new StringPropertyItem(NAME,
                getString(R.string.client), _person.getFullName()).setLimit(100);
        item.setEditable(_isEditable);
        item.setValid(isTextValid(_person.getFullName()));
        _items.add(item);

        item = new StringPropertyItem(SHORT_NAME,
                getString(R.string.item_short_name), _person.getShortName()).setLimit(100);
        item.setEditable(_isEditable);
        item.setValid(isTextValid(_person.getShortName()));
        _items.add(item);

        // The external id row is never editable, whatever _isEditable is.
        item = new StringPropertyItem(EXID, getString(R.string.exid),
                _person.exId());
        item.setEditable(false);
        _items.add(item);

        item = new StringPropertyItem(ADDRESS,
                getString(R.string.address), _person.getAddress()).setLimit(100);

        item.setEditable(_isEditable);
        _items.add(item);

        item = new StringPropertyItem(PHONE, getString(R.string.phone),
                _person.getPhone());
        item.setEditable(_isEditable);
        _items.add(item);

        item = new StringPropertyItem(CONTACT_PERSON,
                getString(R.string.contact_person), _person.getContactPerson());
        item.setEditable(_isEditable);
        _items.add(item);

        item = new TextPropertyItem(COMMENT, getString(R.string.Comment),
                _person.getComment());
        item.setEditable(_isEditable);
        _items.add(item);

        // A new client gets one detail row for itself under LEGAL_PERSON. An existing client gets
        // one row per legal person, each with id 100.
        if (_person.isNew()) {
            Intent intent = createClientIntent(_person);
            item = new DetailsPropertyItem(LEGAL_PERSON,
                    getString(R.string.legal_name), _person.name(), R.drawable.ic_legal_person,
                    intent, 2);
            item.setEditable(false);
            _items.add(item);
        } else {
            for (Person legal: _person.getLegalPersons()) {
                Intent intent = createClientIntent(legal);
                item = new DetailsPropertyItem(100,
                        getString(R.string.legal_name), legal.name(), R.drawable.ic_legal_person,
                        intent, 2);
                item.setEditable(false);
                _items.add(item);
            }
        }

        List<DocumentTypeBlock> blocking = _person.getBlocking();

        // An empty block list adds no row.
        if (blocking.size() > 0) {
            StringBuilder builder = new StringBuilder();

            // A newline goes before every name except the first, so Order and Payment produce two
            // lines with no trailing break.
            for (DocumentTypeBlock type : blocking) {
                if (builder.length() > 0)
                    builder.append("\n");

                String blockName = getDocumentTypeBlockName(getContext(), type);
                builder.append(blockName);
            }

            item = new StringPropertyItem(BLOCK,
                    getString(R.string.block), builder.toString());
            item.setEditable(false);
            _items.add(item);
        }

        // withValuesOnly is passed through, so false also adds empty rows for every unused
        // attribute.
        _items.addAll(attributesList(withValuesOnly));
    }

    /**
     * Creates and fills list of attributes for UI
     *
     * @param withValuesOnly
     *            - if <b>true</b> - attributes without values will be discarded, <br/>
     *            otherwise list will contain all available attributes
     * @return Created and filled list
     */
    protected ArrayList<PropertyItem> attributesList(boolean withValuesOnly) {
        ArrayList<PropertyItem> list = new ArrayList<>();

        AttributeItemFactory factory = new AttributeItemFactory(getContext());

        // Walks the attributes the person holds. Keys that have no definition in _pointAttributes
        // produce no row.
        for (Map.Entry<AttributeKey, AttributeValue> entry : _person
                .attributes()) {

            int attrId = entry.getKey().getAttrId();

            // Validity is judged on the actual value, while the row displays entry.getValue().
            AttributeValue attrValue = _person.attributes()
                    .getActualValue(attrId);

            // looking for corresponding attribute in the local cache
            for (Attribute attr : _pointAttributes) {
                if (attr.id() == attrId) {

                    // This sets the required flag on the shared definition object in
                    // _pointAttributes.
                    attr.setRequired(_requiredAttributesList.contains(attrId));

                    PropertyItem attrItem = factory.create(attr,
                            entry.getValue());
                    attrItem.setEditable(_isEditable
                            && isAttributeEditable(_person, attr));
                    // A row is valid when the attribute is not required or its actual value is
                    // non-empty.
                    attrItem.setValid(!_requiredAttributesList
                            .contains(attrId) || !attrValue.isEmpty());

                    list.add(attrItem);
                    // Only the first definition with a matching id is used.
                    break;
                }
            }
        }
        // Sorting uses PropertyItem's natural ordering and covers only rows that have values.
        // Empty rows added below stay after them in definition order.
        Collections.sort(list);

        if (withValuesOnly) {
            return list;
        }

        for (Attribute attr : _pointAttributes) {

            // Adds a row only for definitions whose id has no row yet.
            if (CollectionUtil.indexOf(list, attr.id()) == -1) {
                attr.setRequired(_requiredAttributesList.contains(attr.id()));

                PropertyItem attrItem = factory.create(attr, null);
                attrItem.setEditable(_isEditable && isAttributeEditable(_person, attr));
                // An empty row is valid only when its attribute is not required.
                attrItem.setValid(!_requiredAttributesList.contains(attr.id()));

                list.add(attrItem);
            }
        }
        return list;
    }

    /**
     * Maps a block type to its localized label. A type with no case here returns null.
     */
    protected static String getDocumentTypeBlockName(Context context, DocumentTypeBlock type) {
        String blockName = null;

        switch (type) {
            case Order:
                blockName = context.getString(R.string.block_order);
                break;

            case OrderMoneyback:
                blockName = context.getString(R.string.block_order_moneyback);
                break;

            case OrderUnplanned:
                blockName = context.getString(R.string.block_order_unplanned);
                break;

            case Payment:
                blockName = context.getString(R.string.block_payment);
                break;

            case Invoice:
                blockName = context.getString(R.string.block_invoice);
                break;

            case OrderAndPreorder:
                blockName = context.getString(R.string.block_order_preorder);
                break;
        }
        return blockName;
    }

    /**
     * Creates <class>Intent</class> instance, for passing to
     * <class>DetailsPropertyItem</class> factory.
     */
    private Intent createClientIntent(Person person) {
        // The intent opens ClientLegalViewActivity with the account bundle under "KEY_BUNDLE" and
        // the person's name as "KEY_SUBTITLE".
        Bundle bundle = createAccountBundle(person);

        Intent intent = new Intent(getContext(), ClientLegalViewActivity.class);
        intent.putExtra("KEY_BUNDLE", bundle);
        intent.putExtra("KEY_SUBTITLE", person.name());

        return intent;
    }

    /**
     * Create <code>Bundle</code> instance with <code>Account</code> information
     * that will be passed to <code>ClientLegalViewActivity</code>
     */
    private Bundle createAccountBundle(Person legalPerson) {
        Bundle bundle = new Bundle();

        // The client name always comes from the owning client _person, not from legalPerson.
        bundle.putString(ClientLegalViewData.Field.CLIENT_NAME.name(),
                _person.name());
        // The legal screen is read-only unless this screen is editable and the legal person is
        // editable or new.
        bundle.putBoolean("key_readonly",
                !(_isEditable && (legalPerson.isEditable() || legalPerson.isNew())));

        // An existing legal person is passed by id only. For a new one, the client's own data is
        // written into the bundle instead.
        if (!legalPerson.isNew()) {
            bundle.putInt("key_id", legalPerson.id());
        } else {
            ClientLegalViewData.saveToBundle(getContext(), _person, bundle);
        }
        return bundle;
    }

    public void setAccountValue(Bundle bundle) {
        // Applies a bundle returned from the legal screen to _person.
        ClientLegalViewData.loadFromBundle(_person, bundle);
    }

    /**
     * Fixed-field ids read the "string_value" text. Any other id is treated as an attribute id,
     * and ids not found in _pointAttributes are ignored.
     */
    public void setValue(int id, Bundle bundle) {
        switch (id) {
            case NAME:
                String name = bundle
                        .getString("string_value");

                _person.setFullName(name);
                break;

            case SHORT_NAME:
                String short_name = bundle
                        .getString("string_value");

                _person.setShortName(short_name);
                break;

            case ADDRESS:
                String address = bundle
                        .getString("string_value");

                _person.setAddress(address);
                break;

            case PHONE:
                String phone = bundle
                        .getString("string_value");

                _person.setPhone(phone);
                break;

            case CONTACT_PERSON:
                String contact = bundle
                        .getString("string_value");

                _person.setContactPerson(contact);
                break;

            case COMMENT:
                String comment = bundle
                        .getString("string_value");

                _person.setComment(comment);
                break;

            default: // save attributes
                Attribute attr = findAttribute(id);
                if (attr == null) {
                    break;
                }

                // The factory turns the bundle into a value typed for this attribute.
                AttributeValue value = AttributeItemFactory.parseResult(attr,
                        bundle);

                _person.setAttribute(attr.id(), value);
                break;
        }
    }

    /**
     * Linear search that returns the first definition with that id, or null.
     */
    protected Attribute findAttribute(int id) {
        for (Attribute attr : _pointAttributes) {
            if (attr.id() == id) {
                return attr;
            }
        }
        return null;
    }

    protected boolean isAttributeEditable(Person person, Attribute attr) {
        // This checks the person's own isEditable() only, with no exception for new persons.
        if (!person.isEditable()) {
            return false;
        }
        return isAttributeEditable(attr);
    }

    public static boolean isAttributeEditable(Attribute attr) {
        if (!attr.isEditable()) {
            return false;
        }
        // An enumerable attribute also needs at least one choice; an enumerable attribute with an
        // empty values() gives false.
        return !attr.isEnumerable() || attr.values().size() > 0;
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    public List<PropertyItem> getItems() {
        return _items;
    }

    public boolean isDataChanged() {
        return _person.isChanged();
    }

    /**
     * Returns <b>true</b>, if data was saved correctly<br/>
     * <b>false</b> - otherwise
     */
    public boolean saveData() {
        // Persons.update runs only after the mandatory checks succeed; otherwise nothing is
        // written.
        if (canSaveClient()) {
            Persons.update(_person);
            return true;
        }

        return false;
    }

    /**
     * Checks if client attributes are filled
     *
     * @return <b>true</b> if all mandatory attributes are filled<br/>
     * <b>false</b> - otherwise
     */
    public boolean canSaveClient() {
        // Unlike isTextValid, isEmpty() lets whitespace-only names through here.
        if (_person.getFullName().isEmpty() || _person.getShortName().isEmpty()) {
            return false;
        }

        // Each required id must have a non-null, non-empty actual value. With no required ids,
        // only the two names are checked.
        for (int attrId : _requiredAttributesList) {
            AttributeValue value = _person.attributes().getActualValue(attrId);

            if (value == null || value.isEmpty())
                return false;
        }

        return true;
    }

    public int getClientId() {
        return _person.id();
    }
}
