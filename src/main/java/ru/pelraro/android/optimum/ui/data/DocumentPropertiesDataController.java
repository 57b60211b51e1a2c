/*
 * Drives the properties page of a document being edited: it builds an ordered list of rows for the
 * current document and hands the activity small editor and chooser contexts that change the
 * document. Fixed fields become SimpleItem rows made by createSimpleItem, and each document
 * attribute becomes an AttributeItem row. Every context writes to _doc, refreshes the display
 * string of its own row and then fires a list change; doFireListChanged rebuilds the whole list
 * when the attributes manager reports a change. initState must run first, since it fills _doc,
 * _ownFirms, _legalPersons and _stocks, which the contexts read later. Validation gathers
 * constraint and recommended-amount exceptions, marks the rows whose exception class matches,
 * scrolls to the first of them and keeps a message for the activity.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Attributes;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypeBlock;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.IPersonContext;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.StoreInfo;
import ru.pelraro.android.optimum.logic.TotalScoreManager;
import ru.pelraro.android.optimum.logic.docs.Contract;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.exception.AmountException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoLegalPersonException;
import ru.pelraro.android.optimum.logic.exception.NoPaymentTypeException;
import ru.pelraro.android.optimum.logic.exception.NoPriceListException;
import ru.pelraro.android.optimum.logic.exception.NoRecomCoefficientException;
import ru.pelraro.android.optimum.logic.exception.NoRecomNextVisitDateException;
import ru.pelraro.android.optimum.logic.exception.NoRequiredAttribute;
import ru.pelraro.android.optimum.logic.exception.NoSaleActionNameException;
import ru.pelraro.android.optimum.logic.exception.NoShippingDateEndException;
import ru.pelraro.android.optimum.logic.exception.NoShippingDateException;
import ru.pelraro.android.optimum.logic.exception.NoVanWarehouseException;
import ru.pelraro.android.optimum.logic.exception.OwnFirmMissingException;
import ru.pelraro.android.optimum.logic.exception.SetException;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.DocumentPropertiesActivity;
import ru.pelraro.android.optimum.ui.PresentationActivity;
import ru.pelraro.android.optimum.ui.common.BaseFloatEditorContext;
import ru.pelraro.android.optimum.ui.common.BaseStringEditorContext;
import ru.pelraro.android.optimum.ui.common.ChooserContext;
import ru.pelraro.android.optimum.ui.common.IAttributeEditorContext;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.IDateChooserContext;
import ru.pelraro.android.optimum.ui.common.IStringEditorContext;
import ru.pelraro.android.optimum.ui.listitems.AttributeItem;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.SearchableInfo;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class DocumentPropertiesDataController extends DocumentDataController
        implements DocumentStaticItems {
    /**
     * Assigned only when validation fails, so a later passing run leaves the previous message in
     * place.
     */
    private String _validationErrorMsg;
    /**
     * Rows in display order; getItem and getSearchableItems use positions in this list, and
     * buildItemList clears and refills it.
     */
    private List<PropertiesItem> _items = new ArrayList<PropertiesItem>(10);

    /**
     * Loaded only for editable documents; OwnFirmChooserContext builds its name list from it in
     * the same order, so chooser indexes map straight back to entries.
     */
    private ArrayList<Person> _ownFirms;
    /**
     * Set by selectItem; AttributeEditorContext reads it once when it is constructed, so the row
     * must be selected before createAttributeEditorContext is called.
     */
    private Item _selectedItem = null;

    /**
     * Cached from getDocument() in initState; nearly every method here reads the document through
     * this field.
     */
    private Document _doc;
    /**
     * Stays null unless the document is an ItemsDocument that uses a warehouse; buildItemList adds
     * the stock row for some types only when this is non-null.
     */
    private ArrayList<StoreInfo> _stocks;
    /**
     * Set only for documents that use legal persons, and filtered in initState to drop persons
     * blocked for this document type.
     */
    private ArrayList<Person> _legalPersons;
    /**
     * Each row field below is assigned by createSimpleItem when that row id is built, and stays
     * null for rows that are not in the current layout, which is why several contexts check for
     * null before updating one.
     */
    private SimpleItem _ownFirmItem;

    private SimpleItem _dateItem;
    private SimpleItem _commentItem;
    private SimpleItem _billNumberItem;
    private SimpleItem _summItem;
    private SimpleItem _stockItem;
    private SimpleItem _clientItem;
    private SimpleItem _shipmentDateItem;
    private SimpleItem _shipmentDateEndItem;
    private SimpleItem _recomCoefItem;
    private SimpleItem _recomNextVisitItem;
    private SimpleItem _legalPersonItem;
    private SimpleItem _saleActionNameItem;
    private SimpleItem _contractDateStartItem;
    private SimpleItem _contractDateEndItem;

    @Override
    protected void initState(DataContainer data) {
        // The superclass state has to be set up before getDocument() is read on the next line.
        super.initState(data);
        _doc = getDocument();

        if (!isReadOnly()) {
            _ownFirms = Persons.getOwnFirms();

            // Gives a missing own firm a default: the agent for merchandising documents, otherwise
            // the default entry of _ownFirms, and Person.Null when that list is empty, so an
            // editable document never leaves here with a null own firm.
            if (_doc.getOwnFirm() == null) {
                Person ownFirm = Person.Null;
                if (isMerchandising() || isMerchendisingPhoto())
                    ownFirm = Persons.getAgent();

                else if (!_ownFirms.isEmpty())
                    ownFirm = Persons.getDefaultOwnFirm(_ownFirms);

                _doc.setOwnFirm(ownFirm);
            }
        }

        if (_doc.isLegalPersonUses()) {
            _legalPersons = _doc.getClient().getLegalPersons();
            DocumentType docType = _doc.type();
            // An explicit iterator is used so a blocked person can be removed while looping;
            // removing through the list inside a for-each would throw
            // ConcurrentModificationException.
            Iterator<Person> personIt = _legalPersons.iterator();
            while(personIt.hasNext()) {
                Person person = personIt.next();
                List<DocumentTypeBlock> blocks = person.getBlocking();
                // One block that applies to this document type is enough to drop the person, hence
                // the break after the first match.
                for (DocumentTypeBlock block : blocks) {
                    if (block.isBlocked(null, docType)) {
                        personIt.remove();
                        break;
                    }
                }
            }

            if (!isReadOnly()) {
                // Picks a default legal person only when none is set and at least one unblocked
                // candidate remains. It is applied when the agent flag does not forbid it, when
                // the document is an invoice by sample orders, or when exactly one candidate
                // exists. With the flag set, two candidates and an ordinary document, the field
                // stays empty.
                if (_doc.getJuridicalPerson() == null
                        && _legalPersons.size() > 0) {

                    if (!Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_DONT_SET_JURPERSON_IN_DOC)
                            || Documents.isInvoiceBySampleOrders(_doc)
                            || _legalPersons.size() == 1)
                        _doc.setJuridicalPerson(_legalPersons.get(DEFAULT_NUMBER));
                }
            }
        }

        if (isItemsDocument()) {
            ItemsDocument itemsDoc = (ItemsDocument) _doc;
            if (itemsDoc.isWarehouseUses()) {
                // The localized "all" text is passed along with the client when the store list is
                // loaded.
                _stocks = Products.getStores(_doc.getClient(), getString(R.string.all));
            }
        }

        // Defaults are applied before the list is built so the new rows show the defaulted values;
        // setDefaultValue also depends on _stocks, which is loaded just above.
        Boolean setDefaults = data.getBool("SET_DEFAULT_VALUES_FLAG", false);
        if (setDefaults && !isReadOnly()) {
            setDefaultValue();
        }

        // The list is built only when empty, so a state that already holds rows keeps them.
        if (_items.isEmpty()) {
            buildItemList();
        }
    }

    @Override
    protected Class<? extends Activity> activityClass() {
        return DocumentPropertiesActivity.class;
    }

    /**
     * The selected item is cast to AttributeItem when the context is constructed, so only an
     * attribute row may be selected before calling this.
     */
    public IAttributeEditorContext createAttributeEditorContext() {
        return new AttributeEditorContext();
    }

    private class AttributeEditorContext implements IAttributeEditorContext {

        /**
         * Captured once; selecting another row later does not change which attribute this context
         * edits.
         */
        private AttributeItem ai = (AttributeItem) getSelectedItem();

        public AttributeEditorContext() {
        }

        @Override
        public AttributeItem getAttributeItem() {
            return ai;
        }

        @Override
        public void onSetValue(AttributeKey k, AttributeValue v) {
            DocumentAttributes list =
                _attributesManager.attributes(_doc, ai.getAttribute());
            if (v == null) {
                if (isConditionAttribute(k, list)) {
                    _attributesManager.resetAttributes();
                    list.clear();
                }
                else {
                    list.remove(k);
                }
            }
            else {
                if (isConditionAttribute(k, list)) {
                    list.clear();
                }

                list.setValue(k, v);
            }
        }

        /**
         * True only when k's attribute id is among the condition attributes and the list already
         * holds a value for k, so setting a condition attribute for the first time clears nothing.
         */
        private boolean isConditionAttribute(AttributeKey k, DocumentAttributes list) {
            for (Integer attribute: _attributesManager.getConditionAttributes()) {
                if (attribute == k.getAttrId() && list.getValue(k) != null) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onEndEdit() {
            endEdit(ai);
        }

    }

    /**
     * Reads back the stored value and formats it by attribute kind: a date attribute shows the
     * date only, a date-time attribute shows the date with short time, and anything else shows its
     * text. A missing value shows as an empty string. The number row is refreshed as well, and
     * doFireListChanged rebuilds the list when the edit left the attributes manager marked as
     * changed.
     */
    private void endEdit(AttributeItem ai) {
        Attribute attr = ai.getAttribute();
        AttributeValue value =
                _attributesManager.attributes(_doc, attr)
                        .getValue(ai.attrKey());
        String valueStr = "";
        if (value != null) {
            if (attr.isDate()) {
                valueStr = ToString.date(value.getDate());
            } else if (attr.isDateTime()) {
                valueStr = ToString.dateShortTime(value.getDate());
            } else {
                valueStr = value.getText();
            }
        }
        ai.setValue(valueStr);

        _numberItem.setValue(getDocNumberString());
        doFireListChanged();
    }

    public void selectItem(Item item) {
        _selectedItem = item;
    }

    public Item getSelectedItem() {
        return _selectedItem;
    }

    public String getComment() {
        return _doc.getComment();
    }

    public void setComment(String comment) {
        // The document is updated first so the row reads the new comment back from it.
        _doc.setComment(comment);
        _commentItem.setValue(getCommentString());

        fireListChanged();
    }

    private String getBillNumber() {
        // Casts to Payment, so it is only valid for payment documents; the bill number row with id
        // 10 appears only in the type 56 layout.
        return ((Payment)_doc).getBillNumber();
    }

    private void setBillNumber(String value) {
        ((Payment)_doc).setBillNumber(value);
        _billNumberItem.setValue(getBillNumberString());
        fireListChanged();
    }

    private double getSumm() {
        return _doc.getSumRoubles();
    }

    /**
     * Writes the same amount to both the sum and the rouble sum; the getter and the row read the
     * rouble sum.
     */
    private void setSumm(double summ) {
        _doc.setSum(summ);
        _doc.setSumRoubles(summ);
        _summItem.setValue(getSummString());

        fireListChanged();
    }

    /**
     * Returns null when there are no recommended amounts, the explicit coefficient when one is
     * set, and otherwise the default coefficient, so the editor opens with a value even before one
     * is entered.
     */
    private Double getRecomCoefficient() {
        RecommendedAmounts amounts = getRecommendedAmounts();
        if (amounts == null)
            return null;
        Double coef = amounts.getCoefficient();
        return coef != null
                ? coef.doubleValue()
                : amounts.getDefaultCoefficient();
    }

    /**
     * Does nothing without recommended amounts. Editability is refreshed along with the text
     * because the amounts object decides whether the coefficient may still be changed after it is
     * set.
     */
    private void setRecomCoefficient(double coeff) {
        RecommendedAmounts amounts = getRecommendedAmounts();
        if (amounts != null) {
            amounts.setCoefficient(coeff);
            _recomCoefItem.setValue(getRecomCoefString());
            _recomCoefItem.setEditable(amounts.isCoefficientEditable());

            fireListChanged();
        }
    }

    /**
     * Both navigations pass this state's own container to the next state.
     */
    public void gotoDocumentAttachments() {
        gotoState(DocumentAttachmentDataController.class, container());
    }

    public void gotoDocumentContent() {
        gotoState(DocumentContentDataController.class, container());
    }

    public void showClient() {
        // Interstate data is synchronized before leaving; the client card opens read-only and this
        // state is kept alive to return to.
        synchronizeInterstateData();
        DataContainer newContainer = new DataContainer();
        newContainer.put(Person.class, _doc.getClient());
        newContainer.put("keyIsReadOnlyClientCard", Boolean.TRUE);
        gotoStateKeepAlive(ClientInfoDataController.class, newContainer);
    }

    // item ids are the ones handled by createSimpleItem
    private void buildItemList() {
        _items.clear();

        // Row ids map to fields in createSimpleItem: 0 number, 12 own firm, 1 price list, 2 stock,
        // 3 client, 4 legal person, 5 payment type, 6 date, 7 and 8 shipment start and end, 9
        // comment, 10 bill number, 11 sum, 15 sale action, 16 and 17 contract start and end. Each
        // listed type has a fixed order, and any other type falls to the default layout.
        switch (_doc.getType()) {
            case 0:
            case 15:
            case 235: {
                _items.add(createSimpleItem(0));
                _items.add(createSimpleItem(12));
                _items.add(createSimpleItem(1));
                if (_stocks != null)
                    _items.add(createSimpleItem(2));
                _items.add(createSimpleItem(3));
                _items.add(createSimpleItem(4));
                _items.add(createSimpleItem(5));
                _items.add(createSimpleItem(6));
                // Shipment rows depend on agent attributes: a delivery-time setting of 2 hides
                // both, any other value shows the start row, and the end row is added only when
                // the end-date attribute is positive. A setting of 0 with an end-date attribute of
                // 1 shows both rows.
                if (Persons.getAgentAttributeInteger(Attributes.ID.OFID_CLEARDELIVERYTIME) != 2) {
                    _items.add(createSimpleItem(7));
                    if (Persons.getAgentAttributeInteger(Attributes.ID.OFID_DELIV_DATE_END) > 0) {
                        _items.add(createSimpleItem(8));
                    }
                }
                _items.add(createSimpleItem(9));

                break;
            }

            case 1: {
                _items.add(createSimpleItem(0));
                _items.add(createSimpleItem(12));
                _items.add(createSimpleItem(1));
                _items.add(createSimpleItem(3));
                _items.add(createSimpleItem(4));
                _items.add(createSimpleItem(5));
                _items.add(createSimpleItem(6));
                _items.add(createSimpleItem(9));
                break;
            }

            case 56: {
                _items.add(createSimpleItem(0));
                _items.add(createSimpleItem(12));
                _items.add(createSimpleItem(3));
                _items.add(createSimpleItem(4));
                _items.add(createSimpleItem(6));
                _items.add(createSimpleItem(9));
                _items.add(createSimpleItem(10));
                _items.add(createSimpleItem(11));
                break;

            }

            case 81: {
                _items.add(createSimpleItem(0));
                _items.add(createSimpleItem(12));

                if (_stocks != null) {
                    _items.add(createSimpleItem(2));
                }

                _items.add(createSimpleItem(6));
                _items.add(createSimpleItem(7));
                _items.add(createSimpleItem(9));
                break;
            }

            case 673: {
                _items.add(createSimpleItem(0));
                _items.add(createSimpleItem(12));
                _items.add(createSimpleItem(3));
                _items.add(createSimpleItem(4));
                _items.add(createSimpleItem(6));
                _items.add(createSimpleItem(16));
                _items.add(createSimpleItem(17));
                _items.add(createSimpleItem(11));
                _items.add(createSimpleItem(9));
                break;
            }

            default: {

                _items.add(createSimpleItem(0));
                // Type 223 is the only type here that gets the sale action row, which is why
                // getSaleActionName may cast to SaleAction.
                if (_doc.getType() == 223)
                    _items.add(createSimpleItem(15));

                // Because && binds tighter than ||, type 72 always gets the stock row, and type
                // 223 gets it only when it uses a warehouse.
                if (_doc.getType() == 72
                        ||
                    _doc.getType() == 223 && ((ItemsDocument) _doc).isWarehouseUses()) {
                    _items.add(createSimpleItem(2));
                }

                if (_doc.canChangeOwnFirm())
                    _items.add(createSimpleItem(12));

                if (_doc.isLegalPersonUses())
                    _items.add(createSimpleItem(4));

                if (!_doc.type().isInternalType()) {
                    _items.add(createSimpleItem(3));
                }

                _items.add(createSimpleItem(6));

                _items.add(createSimpleItem(9));

                break;
            }
        }

        // Recommended-amount rows go after the type layout, and only for editable documents whose
        // type can be recommended and which have amounts. createSimpleItem reads amounts for rows
        // 13 and 14 without a null check and relies on this guard.
        if (!isReadOnly() && _doc.type().canBeRecommended()) {
            RecommendedAmounts amounts = getRecommendedAmounts();
            if (amounts != null) {
                if (amounts.isCoefficientUsed()) {
                    _items.add(createSimpleItem(13));

                    // a restored document takes the last entered coefficient
                    if (_doc.isRestored()) {
                        restoreRecomCoefficient();
                    }
                }
                if (amounts.isDaysToNextVisitUsed())
                    _items.add(createSimpleItem(14));
            }
        }

        // Adds one AttributeItem per document attribute. The key and value come from the first
        // stored entry with that attribute's id; without one, a new key is made and getDefault
        // supplies the value, which may also write that default into the document.
        for (DocumentAttribute attr: _attributesManager.getAttributes()) {
            DocumentAttributes attributes = _attributesManager.attributes(_doc, attr);
            Map.Entry<AttributeKey, AttributeValue> pair = null;
            for (Map.Entry<AttributeKey, AttributeValue> entry: attributes) {
                if(entry.getKey().getAttrId() == attr.id()) {
                    pair = entry;
                    break;
                }
            }
            AttributeKey key;
            if (pair != null)
                key = pair.getKey();
            else
            	key = new AttributeKey(attr.id());

            AttributeValue value;
            if (pair != null)
                value = pair.getValue();
            else {
                value = getDefault(attr, key);
            }
            boolean isBarcode = (attr instanceof DocumentAttribute) &&
                    ((DocumentAttribute)attr).isBarcodeScannerInput();
            // Attribute rows are editable only when the page is not read-only and the attribute
            // itself allows editing.
            final AttributeItem ai = new AttributeItem(attr, key, value, isReadOnly() ? false : attr.isEditable(), false, isBarcode);
            // For the attribute with id 1565, when the document type has a positive total score
            // code, a TotalScoreManager is created whose listener writes each new score into this
            // row as text. Every rebuild replaces the manager.
            if (key.getAttrId() == 1565) {
                int scoreId = DocumentTypes.getAttributeValueInteger(_doc.type(), Attributes.ID.ATTR_CODE_TOTAL_SCORE);
                if (scoreId > 0) {
                    _totalScoreManager = new TotalScoreManager(scoreId);
                    _totalScoreManager.setOnTotalScoreListener(new TotalScoreManager.Listener() {
                        @Override
                        public void onTotalScoreChanged(final int score) {
                            ai.setValue(Integer.toString(score));
                        }
                    });
                }
            }

            _items.add(ai);
        }

    }

    /**
     * Reads the last coefficient that RecomCoeffEditContext saved, with "0" when there is none,
     * and applies it only when it is positive: a saved "1.5" sets 1.5, while "0" leaves the
     * amounts unchanged. Only text that has already parsed is ever saved, so Double.valueOf
     * receives a number.
     */
    private void restoreRecomCoefficient() {
        String value = Options.get("LastRunRecommended", "0");
        Double coeff = Double.valueOf(value);
        if (coeff > 0)
            setRecomCoefficient(coeff);
    }

    /**
     * Only enumerable attributes have a default: the value whose id equals the configured default
     * id is written into the document's attributes and returned. Returns null when the attribute
     * is not enumerable or no value matches.
     */
    public AttributeValue getDefault(Attribute a, AttributeKey k) {
        if (a.isEnumerable()) {
            int defaultAttId = Attributes.defautEnumerableValueId(a.id());
            for (AttributeValue attrValue: a.values()) {
                if (attrValue.id() == defaultAttId) {
                    _doc.getAttributes().setValue(k, attrValue); // update DocumentAttributes
                    return attrValue;
                }
            }
        }
        return null;
    }

    private SimpleItem createSimpleItem(int id) {
        // Row 13 and 14 builders dereference this without a null check; buildItemList requests
        // those rows only when it is non-null.
        SimpleItem item = null;
        RecommendedAmounts amounts = getRecommendedAmounts();

        // Starts as the page's editability, and some cases narrow it further.
        boolean isEditable = !isReadOnly();

        switch (id) {
            case 0: {
                // The number row is editable only when the session holds more than one document;
                // addNewDocument and deleteDocument recompute this.
                _numberItem = new SimpleItem(0, getString(R.string.number),
                        getDocNumberString(), canChangeDocumentNumber(), true);
                item = _numberItem;
                break;
            }

            case 6: {
                // The date row is never editable, even on an editable page.
                isEditable = false;
                _dateItem = new SimpleItem(6, getString(R.string.date),
                        getDateString(), isEditable, false);
                item = _dateItem;
                break;
            }

            case 1: {
                // The exception class passed to a row links it to that validation exception, so
                // updateHighlight can mark the row when the exception is raised.
                _priceListItem = new SimpleItem(1, getString(R.string.price),
                        getPriceListString(), isEditable, true,
                        NoPriceListException.class);
                item = _priceListItem;
                break;
            }

            case 2: {
                _stockItem = new SimpleItem(2, getString(R.string.stock),
                        getStockString(), isEditable, true,
                        NoVanWarehouseException.class);
                item = _stockItem;
                break;
            }

            case 3: {
                // The client row is given a literal true instead of isEditable, so it is set the
                // same way on read-only pages.
                _clientItem = new SimpleItem(3, getString(R.string.client),
                        getClientString(), true , false);
                item = _clientItem;
                break;
            }

            case 12: {
                // Own firm editing also needs the document to allow changing the own firm, and the
                // result is passed for both flags.
                isEditable = isEditable && _doc.canChangeOwnFirm();
                _ownFirmItem = new SimpleItem(12, getString(R.string.own_firm),
                        getDocOwnFirmString(), isEditable, isEditable,
                        OwnFirmMissingException.class);
                item = _ownFirmItem;
                break;
            }

            case 4: {
                // Legal person editing is switched off for invoices by sample orders, whose legal
                // person initState already fixed.
                isEditable = isEditable && !Documents.isInvoiceBySampleOrders(_doc);
                _legalPersonItem = new SimpleItem(4, getString(R.string.legal_name),
                        getJurPersonString(), isEditable, true,
                        NoLegalPersonException.class);
                item = _legalPersonItem;
                break;
            }

            case 5: {
                _paymentTypeItem = new SimpleItem(5, getString(R.string.payment_type),
                        getPaymentTypeString(), isEditable, true,
                        NoPaymentTypeException.class);
                item = _paymentTypeItem;
                break;
            }

            case 10: {
                _billNumberItem = new SimpleItem(10, getString(R.string.number_bill),
                        getBillNumberString(), isEditable, false);
                item = _billNumberItem;
                break;
            }

            case 11: {
                _summItem = new SimpleItem(11, getString(R.string.summ),
                        getSummString(), isEditable, false);
                item = _summItem;
                break;
            }

            case 7: {
                _shipmentDateItem = new SimpleItem(7, getString(R.string.shipment_date),
                        getShipmentDateString(), isEditable, false,
                        NoShippingDateException.class);
                item = _shipmentDateItem;
                break;
            }

            case 8: {
                _shipmentDateEndItem = new SimpleItem(8, getString(R.string.shipment_date_end),
                        getShipmentDateEndString(), isEditable, false,
                        NoShippingDateEndException.class);
                item = _shipmentDateEndItem;
                break;
            }

            case 9: {
                _commentItem = new SimpleItem(9, getString(R.string.comment),
                        getCommentString(), isEditable, false);
                item = _commentItem;
                break;
            }

            case 13: {
                _recomCoefItem = new SimpleItem(13, getString(R.string.recom_coef),
                        getRecomCoefString(), isEditable && amounts.isCoefficientEditable(), false,
                        NoRecomCoefficientException.class);
                item = _recomCoefItem;
                break;
            }

            case 14: {
                _recomNextVisitItem = new SimpleItem(14, getString(R.string.recom_next_visit),
                        getRecomNextVisitString(), isEditable && amounts.isDaysToNextVisitEditable(), false,
                        NoRecomNextVisitDateException.class);
                item = _recomNextVisitItem;
                break;
            }

            case 15: {
                _saleActionNameItem = new SimpleItem(15, getString(R.string.sale_action_name),
                        getSaleActionName(), isEditable, true,
                        NoSaleActionNameException.class);
                item = _saleActionNameItem;
                break;
            }

            case 16: {
                _contractDateStartItem = new SimpleItem(16, getString(R.string.contract_date_start),
                        getContractDateStartString(), isEditable, false);
                item = _contractDateStartItem;
                break;
            }

            case 17: {
                _contractDateEndItem = new SimpleItem(17, getString(R.string.contract_date_end),
                        getContractDateEndString(), isEditable, false);
                item = _contractDateEndItem;
                break;
            }
        }
        return item;
    }

    private String getSaleActionName() {
        // An empty string stands for a sale action document that has no rule yet.
        SaleActionRule rule = ((SaleAction) _doc).rule();
        return rule == null ? "" : rule.name();
    }

    private String getClientString() {
        return (_doc.getClient() != null) ? _doc.getClient().getShortName() : "";
    }

    private String getDocOwnFirmString() {
        return _doc.getOwnFirm() != null ?  _doc.getOwnFirm().getShortName() : "";
    }

    private String getJurPersonString() {
        return _doc.getJuridicalPerson() != null ? _doc.getJuridicalPerson().getShortName() : "";
    }

    /**
     * For type 72 the document's client is the warehouse (see createStockChooserContext), so its
     * name is shown. Other types show the _stocks entry whose id matches the document's store id.
     */
    private String getStockString() {
        return _doc.getType() == 72
                ? _doc.getClient().name()
                : CollectionUtil.getName(_stocks, ((ItemsDocument)_doc).getStoreId());
    }

    /**
     * Shipment dates are shown with time and contract dates with the date only; a null date shows
     * as an empty string.
     */
    private String getShipmentDateString() {
        Date date = ((ItemsDocument)_doc).getShippingDate();
        return date == null ? "" : ToString.dateShortTime(date);
    }

    private String getShipmentDateEndString() {
        Date date = ((ItemsDocument)_doc).getShippingDateEnd();
        return date == null ? "" : ToString.dateShortTime(date);
    }

    private String getContractDateStartString() {
        Date date = ((Contract)_doc).getContractDateStart();
        return date == null ? "" : ToString.date(date);
    }

    private String getContractDateEndString() {
        Date date = ((Contract)_doc).getContractDateEnd();
        return date == null ? "" : ToString.date(date);
    }

    private String getCommentString() {
        return _doc.getComment();
    }

    private String getBillNumberString() {
        return ((Payment)_doc).getBillNumber();
    }

    private String getSummString() {
        return ToString.money(_doc.getSumRoubles());
    }

    private String getDateString() {
        return ToString.date(_doc.acceptDate());
    }

    /**
     * Shows only an explicitly set coefficient, unlike getRecomCoefficient, which falls back to
     * the default; the row is therefore blank until a coefficient is set.
     */
    private String getRecomCoefString() {
        String s = "";
        RecommendedAmounts amounts = getRecommendedAmounts();
        if (amounts != null) {
            Double coef = amounts.getCoefficient();
            if (coef != null)
            	s = ToString.real(coef);
        }
        return s;
    }

    /**
     * Turns the stored day count into a date counted from today, so 7 days shows the date one week
     * ahead; no count gives an empty string.
     */
    private String getRecomNextVisitString() {
        String s = "";
        RecommendedAmounts amounts = getRecommendedAmounts();
        if (amounts != null) {
            Integer days = amounts.getDaysToNextVisit();
            if (days != null) {
                Date date = DateUtil.addDays(DateUtil.nowDate(), days);
                s = ToString.date(date);
            }
        }
        return s;
    }

    /**
     * Only fills fields that are unset, -1 meaning unset for ids. The order matters: the store
     * comes first, then the sale action rule, the shipping dates, the price list and last the
     * payment type, because setPaymentType may change the price list again.
     */
    private void setDefaultValue() {
        if (isItemsDocument()) {
            ItemsDocument inventDoc = (ItemsDocument)_doc;
            if (inventDoc.isWarehouseUses()) {
                if (inventDoc.getStoreId() == -1 && _stocks.size() > 0) {
                    inventDoc.setStoreId(_stocks.get(DEFAULT_NUMBER).id());
                }
            }
            SaleAction action = SaleAction.cast(inventDoc);

            // A sale action without a rule gets the first rule available in the current editing
            // session, when there is one.
            if (_sam != null && action != null && action.rule() == null
                    && !_sam.getAvailableActions(getEditingManager().getSession()).isEmpty()) {
                action.setRule(_sam.getAvailableActions(getEditingManager().getSession()).get(0));
            }

            setDefaultShippingDate(inventDoc);

            if (isPricingDocument()) {
                if (inventDoc.getPriceListId() == -1 && !_prManager.isEmpty()) {
                    _prManager.setCurrentPriceList(DEFAULT_NUMBER, inventDoc);
                }

                if (inventDoc.getPaymentTypeId() == -1 && !_ptm.isEmpty()) {
                    // The client's default payment type attribute wins and the agent attribute is
                    // the fallback. A result of -1 leaves the payment type unset, 0 takes the
                    // DEFAULT_NUMBER entry of the list, and a positive value is looked up by id
                    // and ignored when no type has that id.
                    PersonAttributes pa = inventDoc.getClient().attributes();
                    final int defaultPaymentType;

                    AttributeValue defaultPaymentAttribute = pa
                            .getFirstValue(Attributes.ID.OFID_DEFAULTPAYMENTTYPE);

                    if (defaultPaymentAttribute != null) {
                        defaultPaymentType = defaultPaymentAttribute.getInteger();
                    }
                    else {
                        defaultPaymentType = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DEFAULTPAYMENTTYPE);
                    }

                    if (defaultPaymentType != -1) {
                        List<PaymentType> paymentTypes = _ptm.getPaymentTypes();
                        if (defaultPaymentType == 0)
                            setPaymentType(paymentTypes.get(DEFAULT_NUMBER));

                        if (defaultPaymentType > 0) {
                            PaymentType pt = CollectionUtil.find(paymentTypes, defaultPaymentType);
                            if (pt != null)
                                setPaymentType(pt);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies only to types that use shipping dates. With a delivery-time setting of 0, both dates
     * default to now plus the agent's offset in days, filling only dates that are null, so an
     * offset of 1 gives tomorrow at the current time. Any other setting clears both dates, even
     * ones already set.
     */
    private void setDefaultShippingDate(ItemsDocument doc) {
        if (doc.type().isShippingDatesUses()) {
            int dateMoment = Persons.getAgentAttributeInteger(Attributes.ID.OFID_CLEARDELIVERYTIME);
            switch(dateMoment) {
                case 0: {
                    int days = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_SHIPPING_DATE_OFFSET);
                    Date date = DateUtil.addDays(DateUtil.now(), days);
                    if (doc.getShippingDate() == null) {
                        doc.setShippingDate(date);
                    }
                    if (doc.getShippingDateEnd() == null) {
                        doc.setShippingDateEnd(date);
                    }
                    break;
                }
                default:
                    doc.setShippingDate(null);
                    doc.setShippingDateEnd(null);
                    break;
            }
        }
    }

    public boolean canCreateMultiDoc() {
        // Creating another document in the session is decided entirely by the editing manager.
        return getEditingManager().canCreateDocument();
    }

    public boolean canDeleteDoc() {
        Document doc = getDocument();
        return canCreateMultiDoc() && getEditingManager().canDeleteDocument(doc);
    }

    public void addNewDocument() {
        // The new document copies the type and client of the first document in the session.
        Document doc = getEditingManager().getSession().first();

        Logger.info("OPTIMUM", "New document created %s",
                doc.type().toString());

        getEditingManager().addNewDocument(Documents.createDocument(doc.type(), doc.getClient()));
        // With a document added or removed the session size changes, so the number row's
        // editability is recomputed.
        _numberItem.setEditable(canChangeDocumentNumber());
        fireListChanged();
    }

    public void deleteDocument() {
        getEditingManager().deleteCurrentDocument();
        _numberItem.setEditable(canChangeDocumentNumber());
        fireListChanged();
    }

    private class DocumentChooserContext implements IChooserContext<String> {
        /**
         * The numbers are read once when the context is made, so documents added afterwards need a
         * new context.
         */
        private ArrayList<String> _docNumbers = getEditingManager().getSession().getDocumentsNumbers();

        @Override
        public ArrayList<String> items() {
            return _docNumbers;
        }

        @Override
        public int selection() {
            return getEditingManager().getSession().getCurrentDocumentIndex();
        }

        @Override
        public String caption() {
            return getString(R.string.choose_doc);
        }

        @Override
        public void choose(int which) {
            // Switches only when a different index is chosen; choosing the current document does
            // nothing.
            if (selection() != which) {
                getEditingManager().gotoDocument(which);
            }
        }

        @Override
        public void choose(String value) { }
    }

    public IChooserContext<String> createDocumentChooserContext() {
         return new DocumentChooserContext();
    }

    private class PaymentTypeChooserContext implements IChooserContext<PaymentType> {
        private final ArrayList<PaymentType> _items;

        private PaymentTypeChooserContext() {
            // Falls back to an empty list when there are no payment types, so items() is never
            // null.
            _items = _ptm.isEmpty()? new ArrayList<PaymentType>(0) : _ptm.getPaymentTypes();
        }

        @Override
        public final ArrayList<PaymentType> items() {
            return _items;
        }

        @Override
        public final int selection() {
            int ptId = getPaymentTypId();
            // Returns -1 when no payment type is set or the list is empty, otherwise the position
            // of the current id in the list.
            return (ptId == -1 || _items.isEmpty())? -1 : CollectionUtil.indexOf(items(), ptId);
        }

        @Override
        public final void choose(final PaymentType value) {
            setPaymentType(value);
        }

        @Override
        public final String caption() {
            return getString(R.string.payment_type);
        }

        @Override
        public final void choose(final int which) {
            choose(items().get(which));
        }
    }

    public IChooserContext<PaymentType> getPaymentTypeChooser() {
        return new PaymentTypeChooserContext();
    }

    private class JurPersonChooserContext implements IChooserContext<String> {
        private int _position = 0;
        private ArrayList<String> _listLegalPerson = new ArrayList<String>();

        private JurPersonChooserContext(String selectedName) {

            // The names are kept in the same order as _legalPersons, so an index into this list
            // also indexes the person list.
            for (final Person person:_legalPersons) {
                String name = person.getShortName();
                _listLegalPerson.add(name);
            }

            // indexOf returns -1 when the name is absent, and with duplicate short names the first
            // match is selected.
            _position = _listLegalPerson.indexOf(selectedName);
        }

        @Override
        public ArrayList<String> items() {
            return _listLegalPerson;
        }

        @Override
        public int selection() {
            return _position;
        }

        @Override
        public String caption() {
            return getString(R.string.legal_name);
        }

        @Override
        public void choose(int which) {
            // The number and price list rows are refreshed along with the legal person row, and
            // doFireListChanged rebuilds the list when the attributes changed.
            _doc.setJuridicalPerson(_legalPersons.get(which));
            _legalPersonItem.setValue(getJurPersonString());
            _numberItem.setValue(getDocNumberString());

            if (_priceListItem != null) {
                // юр лицо влияет на прайс-лист
                _priceListItem.setValue(getPriceListString());
            }

            doFireListChanged();
        }

        @Override
        public void choose(String value) {
            // A name that is not in the list is ignored.
            int which = _listLegalPerson.indexOf(value);
            if (which >= 0) {
                choose(which);
            }
        }
    }

    public IChooserContext<String> createJurPersonChooserContext(String selectedName) {
        return new JurPersonChooserContext(selectedName);
    }

    private class OwnFirmChooserContext implements IChooserContext<String> {
        private int _position = 0;
        private ArrayList<String> _listOwnFirms = new ArrayList<String>();

        private OwnFirmChooserContext(String selectedName) {
            for (final Person person:_ownFirms) {
                String name = person.getShortName();
                _listOwnFirms.add(name);
            }

            // Works like the legal person chooser: -1 when the name is absent, the first match for
            // duplicate names.
            _position = _listOwnFirms.indexOf(selectedName);
        }

        @Override
        public ArrayList<String> items() {
            return _listOwnFirms;
        }

        @Override
        public int selection() {
            return _position;
        }

        @Override
        public String caption() {
            return getString(R.string.own_firm);
        }

        @Override
        public void choose(int which) {
            // The number row is refreshed because its text is read again from the document after
            // the own firm changes.
            _doc.setOwnFirm(_ownFirms.get(which));
            _ownFirmItem.setValue(getDocOwnFirmString());
            _numberItem.setValue(getDocNumberString());

            doFireListChanged();
        }

        @Override
        public void choose(String value) {
            int which = _listOwnFirms.indexOf(value);
            if (which >= 0) {
                choose(which);
            }
        }
    }

    public IChooserContext<String> createOwnFirmChooserContext(String selectedName) {
        return new OwnFirmChooserContext(selectedName);
    }

    private class StockChooserContext extends ChooserContext<StoreInfo> {
        private StockChooserContext(ArrayList<StoreInfo> items) {
            super(items);
        }

        @Override
        public int selection() {
            // First searches _stocks for the document's store id. When the id is -1 or the row
            // list is empty, the index of the id in the chooser's own items is returned instead.
            if (_doc instanceof ItemsDocument) {
                int storeId = ((ItemsDocument)_doc).getStoreId();
                if (storeId != -1 && !DocumentPropertiesDataController.this._items.isEmpty()) {
                    for (int i = 0; i < _stocks.size(); i++) {
                        if (_stocks.get(i).id() == storeId) {
                            return i;
                        }
                    }
                }
            }

            int id = ((ItemsDocument)_doc).getStoreId();
            int index = CollectionUtil.indexOf(items(), id);

            return index;
        }

        @Override
        public String caption() {
            return getString(R.string.stock);
        }

        @Override
        public void choose(final StoreInfo value) {
            ((ItemsDocument)_doc).setStoreId(value.id());
            // The store id is written before the row and number text are read back.
            _stockItem.setValue(getStockString());
            _numberItem.setValue(getDocNumberString());

            fireListChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public IChooserContext<? extends IValue> createStockChooserContext() {
        // For type 72 the choice is among warehouse persons loaded from the database, and the
        // chosen person is stored as the document's client. The selection comes from indexOf on
        // that list, so it depends on how Person defines equality. Other types choose from
        // _stocks.
        if (_doc.getType() == 72) {
            ArrayList<Person> items = PersistentFacade.getInstance().getCollection(Person.class, DbOperations.getWarehouses());
            return new ChooserContext<Person>(items) {
                @Override
                public int selection() {
                    Person warehouse = ((ItemsDocument)_doc).getClient();
                    return items().indexOf(warehouse);
                }

                @Override
                public String caption() {
                    return getString(R.string.stock);
                }

                @Override
                public void choose(final Person value) {
                    ((ItemsDocument)_doc).setClient(value);
                    _stockItem.setValue(getStockString());

                    fireListChanged();
                }
            };
        }
        else {
            return new StockChooserContext(_stocks);
        }
    }

    private class NextVisitDateChooserContext implements IDateChooserContext {
        @Override
        public String description() {
            return null;
        }

        /**
         * Starts the picker at today plus the stored days, or plus the default days when none are
         * stored. This assumes recommended amounts exist; row 14 is built only when they do.
         */
        @Override
        public Date date() {
            RecommendedAmounts amounts = getRecommendedAmounts();
            Integer days = amounts.getDaysToNextVisit();
            if (days == null) {
                days = amounts.getDefaultDaysToNextVisit();
            }
            return DateUtil.addDays(DateUtil.nowDate(), days);
        }

        @Override
        public boolean dateOnly() {
            return true;
        }

        @Override
        public boolean isUndefinable() {
            return false;
        }

        /**
         * Stores the choice as a day count from today, so a date three days ahead is saved as 3
         * and shown again as that date by getRecomNextVisitString.
         */
        @Override
        public void choose(final Date date) {
            RecommendedAmounts amounts = getRecommendedAmounts();
            int days = DateUtil.daysBetween(DateUtil.nowDate(), date);
            amounts.setDaysToNextVisit(days);
            _recomNextVisitItem.setValue(getRecomNextVisitString());

            fireListChanged();
        }
    }

    public IDateChooserContext createNextVisitDateChooserContext() {
        return new NextVisitDateChooserContext();
    }

    private class ShippingDateChooserContext implements IDateChooserContext {
        @Override
        public String description() {
            return null;
        }

        @Override
        public Date date() {
            // An unset shipping date opens the picker at the current moment.
            Date shippingDate = ((ItemsDocument)_doc).getShippingDate();
            if (shippingDate == null) {
                shippingDate = DateUtil.now();
            }
            return shippingDate;
        }

        @Override
        public boolean dateOnly() {
            return false;
        }

        @Override
        public boolean isUndefinable() {
            return false;
        }

        /**
         * A date in the past is moved to now. The end date follows only when it is null or falls
         * before the new start; it becomes the start plus the agent's delta hours when that is
         * positive, otherwise the start itself. With a start at 10:00, an old end at 09:00 and a
         * delta of 4, the end becomes 14:00; an end at 16:00 is kept.
         */
        @Override
        public void choose(Date date) {
            ItemsDocument doc = (ItemsDocument)_doc;
            if (date.before(DateUtil.now())) {
                date = DateUtil.now();
            }
            doc.setShippingDate(date);

            Date end = doc.getShippingDateEnd();
            if (end == null || date.after(end)) {
                int hours = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DELIV_DATE_DELTA);
                if (hours > 0)
                	doc.setShippingDateEnd(DateUtil.addHours(date, hours));
                else doc.setShippingDateEnd(date);
            }

            // Both rows are checked for null because the end row exists only when the end-date
            // attribute is set.
            if (_shipmentDateItem != null)
                _shipmentDateItem.setValue(getShipmentDateString());
            if (_shipmentDateEndItem != null)
                _shipmentDateEndItem.setValue(getShipmentDateEndString());
            fireListChanged();
        }
    }

    public IDateChooserContext createShippingDateChooserContext() {
         return new ShippingDateChooserContext();
    }

    private class ShippingDateEndChooserContext implements IDateChooserContext {
        @Override
        public String description() {
            return null;
        }

        @Override
        public Date date() {
            Date shippingEndDate = ((ItemsDocument)_doc).getShippingDateEnd();
            if (shippingEndDate == null) {
                shippingEndDate = DateUtil.nowDate();
            }
            return shippingEndDate;
        }

        @Override
        public boolean dateOnly() {
            return false;
        }

        @Override
        public boolean isUndefinable() {
            return false;
        }

        /**
         * An end before the start is raised to the start, with now standing in for a missing
         * start, so the end never comes before the start.
         */
        @Override
        public void choose(final Date date) {
            ItemsDocument doc = (ItemsDocument)_doc;
            Date start = doc.getShippingDate();
            if (start == null) {
                start = DateUtil.now();
            }
            doc.setShippingDateEnd(date.before(start) ? start : date);

            if (_shipmentDateEndItem != null)
                _shipmentDateEndItem.setValue(getShipmentDateEndString());

            fireListChanged();
        }
    }

    public IDateChooserContext createShippingDateEndChooserContext() {
        return new ShippingDateEndChooserContext();
   }

    private class BillNumberEditContext extends BaseStringEditorContext {
        @Override
        public String initialValue() {
            return getBillNumber();
        }

        @Override
        public String caption() {
            return getString(R.string.number_bill);
        }

        @Override
        public void onStringEntered(String value) {
            setBillNumber(value);
        }
    }

    public IStringEditorContext createBillNumberEditContext() {
        return new BillNumberEditContext();
    }

    private class SummEditContext implements IStringEditorContext {
        @Override
        public String caption() {
            return getString(R.string.summ);
        }
        @Override
        public String initialValue() {
            double summ = getSumm();
            return ToString.moneyForEditing(summ);
        }
        @Override
        public void onStringEntered(String value) {
            try {
                double summ = MathUtils.roundCurrency(Double.valueOf(value));
                setSumm(summ);
            }
            catch (NumberFormatException ex) {
                Logger.warn("DocPropActivity", "Value entered: " + value, ex);
            }
        }

        @Override
        public void onEndEdit() {
        }

        @Override
        public boolean isPassword() {
            return false;
        }

        @Override
        public int inputTypeFlags() {
            // Decimal number input is used unless the application uses integer currency, in which
            // case a fixed flag value is returned.
            return OptimumApplication.app().isIntegerCurrencyUsed() ? 2
                : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
    }

    public IStringEditorContext createSummEditContext() {
        return new SummEditContext();
    }

    private class RecomCoeffEditContext extends BaseFloatEditorContext {
        @Override
        public String initialValue() {
            Double recomCoeff = getRecomCoefficient();
            return recomCoeff != null ? ToString.real(recomCoeff) : "";
        }

        @Override
        public String caption() {
            return getString(R.string.recom_coef);
        }

        /**
         * The raw text is saved under LastRunRecommended only after it parses, and
         * restoreRecomCoefficient reads it back for restored documents.
         */
        @Override
        public void onStringEntered(String value) {
            try {
                double coeff = Double.valueOf(value);
                setRecomCoefficient(coeff);
                Options.set("LastRunRecommended", value);
            }
            catch (NumberFormatException ex) {
                Logger.warn("DocPropActivity", "Value entered: " + value, ex);
            }
        }
    }

    public IStringEditorContext createRecomCoeffEditContext() {
        return new RecomCoeffEditContext();
    }

    public IChooserContext<SaleActionRule> getSaleActionTypeChooser() {
        // Works on a copy of the active rules, so removing the rules already used by other
        // documents in the session leaves the manager's list untouched.
        final ArrayList<SaleActionRule> actions = new ArrayList<SaleActionRule>(_sam.getActiveSaleActions());
        final SaleAction current = SaleAction.cast(getDocument());

        // исключаем уже назначенные, кроме документа который сейчас редактируется
        for (Document doc : getEditingManager().getSession()) {
            SaleAction action = SaleAction.cast(doc);
            if (action != null && action != current) {
                actions.remove(action.rule());
            }
        }

        return new IChooserContext<SaleActionRule>() {

            @Override
            public ArrayList<SaleActionRule> items() {
                return actions;
            }

            // Gives -1 when the current document has no rule, or when its rule is not in the
            // filtered list.
            @Override
            public int selection() {
                return items().indexOf(current.rule());
            }

            @Override
            public String caption() {
                return getString(R.string.sale_action_name);
            }

            @Override
            public void choose(int which) {
                choose(items().get(which));
            }

            @Override
            public void choose(SaleActionRule rule) {
                current.setRule(rule);
                _saleActionNameItem.setValue(rule.name());
                fireListChanged();
            }
        };
    }

    private class ContractDateStartChooserContext implements IDateChooserContext {
        @Override
        public String description() {
            return null;
        }

        @Override
        public Date date() {
            // An unset start date opens the picker at the current moment.
            Date contractStartDate = ((Contract)_doc).getContractDateStart();
            if (contractStartDate == null) {
                contractStartDate = DateUtil.now();
            }
            return contractStartDate;
        }

        @Override
        public boolean dateOnly() {
            return true;
        }

        @Override
        public boolean isUndefinable() {
            return false;
        }

        /**
         * The start date is stored as chosen, without adjusting the end; the end row is refreshed
         * anyway.
         */
        @Override
        public void choose(final Date date) {
            Contract doc = (Contract)_doc;

            doc.setContractDateStart(date);
            if (_contractDateStartItem != null)
                _contractDateStartItem.setValue(getContractDateStartString());
            if (_contractDateEndItem != null)
                _contractDateEndItem.setValue(getContractDateEndString());

            fireListChanged();
        }
    }

    public IDateChooserContext createContractDateStartChooserContext() {
        return new ContractDateStartChooserContext();
   }

    private class ContractDateEndChooserContext implements IDateChooserContext {
        @Override
        public String description() {
            return null;
        }

        @Override
        public Date date() {
            Date contractEndDate = ((Contract)_doc).getContractDateEnd();
            if (contractEndDate == null) {
                contractEndDate = DateUtil.nowDate();
            }
            return contractEndDate;
        }

        @Override
        public boolean dateOnly() {
            return true;
        }

        @Override
        public boolean isUndefinable() {
            return false;
        }

        /**
         * An end before the start is raised to the start, with now standing in for a missing
         * start.
         */
        @Override
        public void choose(final Date date) {
            Contract doc = (Contract)_doc;
            Date start = doc.getContractDateStart();
            if (start == null) {
                start = DateUtil.now();
            }
            doc.setContractDateEnd(date.before(start) ? start : date);

            if (_contractDateEndItem != null)
                _contractDateEndItem.setValue(getContractDateEndString());

            fireListChanged();
        }
    }

    public IDateChooserContext createContractDateEndChooserContext() {
        return new ContractDateEndChooserContext();
   }

    @Override
    public List<ISearchableItem> getSearchableItems() {
        // Each searchable entry takes the row name as both its texts and the row's position as its
        // index, which getItem then resolves.
        List<ISearchableItem> searchableItems = new ArrayList<ISearchableItem>(_items.size());
        for (int i = 0; i < _items.size(); i++) {
            PropertiesItem item = _items.get(i);
            searchableItems.add(new SearchableInfo(item.name(), item.name(), i));
        }
        return searchableItems;
    }

    @Override
    public Item getItem(int position) {
        return _items.get(position);
    }

    /**
     * Read-only documents always pass. A SetException from the constraint check is held back
     * instead of thrown, so recommended-amount errors can be added to it; any other
     * BusinessLogicException from the check propagates at once.
     */
    private void validateDocumentProperties() throws BusinessLogicException {
        if (isReadOnly())
            return;

        IConstraint validation = Constraints.validation(_doc, _attributesManager.getAttributes());
        SetException setExc = null;
        if (validation != null) {
            try {
                validation.check(_doc);
            } catch (SetException e) {
                setExc = e;
            }
        }

        if (!isReadOnly()) {
            RecommendedAmounts amounts = getRecommendedAmounts();
            IPersonContext clientCtx = getEditingManager().getSessionContext().getClientContext();
            if (amounts != null) {
                // Since && binds tighter than ||, amounts are checked for every new document, and
                // for an existing one only when it is recommended and the client may not
                // explicitly create recommended documents.
                if (_doc.isNew()
                        || !clientCtx.canExplicitlyCreateRecommendedDocuments()
                        && ((ItemsDocument)_doc).isRecommended()) {
                    try {
                        amounts.check(_doc);
                    } catch (SetException e) {
                        // A fresh SetException with an empty list is made when the constraint
                        // check passed, so there is always one collection to add to.
                        if (setExc == null)
                            setExc = new SetException(new ArrayList<BusinessLogicException>());
                        for (BusinessLogicException exc : e.getExceptions()) {
                            setExc.getExceptions().add(exc);
                        }
                    }
                }
            }
        }

        if (setExc != null)
            throw setExc;
    }

    /**
     * Returns true when validation passes. A SetException becomes one bullet line per exception: a
     * missing sale action shows the sale action row name, an AmountException gives a bullet with
     * no text, and any other shows its message. A single BusinessLogicException gives only its
     * message and highlights no rows.
     */
    public boolean validateDocumentPropertiesPage() {
        boolean result = true;
        String errorMsg = null;

        StringBuilder stringBuilder = new StringBuilder();
        List<BusinessLogicException> exceptions = null;
        try {
            validateDocumentProperties();
        } catch (SetException e) {
            exceptions = e.getExceptions();
            String bullet = OptimumApplication.app().getString(R.string.bullet);
            for (BusinessLogicException exc: exceptions) {
                stringBuilder.append(bullet);
                if (exc instanceof NoSaleActionNameException) {
                    stringBuilder.append(_saleActionNameItem.name());
                } else if (!(exc instanceof AmountException)){
                    stringBuilder.append(exc.getMessage());
                }
                stringBuilder.append("\n");
            }
            errorMsg = stringBuilder.toString();
        } catch (BusinessLogicException e) {
            errorMsg = e.getMessage();
        }

        // Highlighting runs on pass and on failure, so rows marked by an earlier run are cleared
        // once their problem is gone.
        updateHighlight(exceptions);
        doFireListChanged();

        if (errorMsg != null) {
            // The gathered text is put into a localized message that getValidationErrorMsg
            // returns.
            _validationErrorMsg = getString(R.string.MSG_FIELD_VALUE_NOT_ASSIGNED, errorMsg);
            result = false;
        }

        return result;
    }

    /**
     * Every row is first marked valid. For each exception the first row whose exception class is
     * exactly that class is marked invalid; subclasses do not match, since classes are compared
     * with ==. A NoRequiredAttribute instead marks the attribute row with the same id. position
     * keeps the smallest marked index, and the activity is scrolled there when it is present.
     */
    private void updateHighlight(List<BusinessLogicException> exceptions) {
        int position = Integer.MAX_VALUE;

        for (Iterator<PropertiesItem> iter = _items.iterator(); iter.hasNext();) {
            iter.next().setValid(true);
        }

        if (exceptions != null) {
            for (BusinessLogicException exception : exceptions) {
                int size = _items.size();
                for (int i = 0; i < size; i++) {
                    PropertiesItem item = _items.get(i);
                    if (item.getExceptionClass() == exception.getClass()) {
                        item.setValid(false);
                        position = Math.min(position, i);
                        break;
                    } else if (exception instanceof NoRequiredAttribute
                            && item instanceof AttributeItem) {
                        NoRequiredAttribute noAttr = (NoRequiredAttribute) exception;
                        AttributeItem attItem = (AttributeItem) item;
                        if (attItem.id() == noAttr.getDocumentAttribute().id()){
                            position = Math.min(position, i);
                            item.setValid(false);
                            break;
                        }
                    }
                }
            }

            DocumentPropertiesActivity activity = (DocumentPropertiesActivity) getActivity();
            if(activity != null) {
                activity.setSelection(position);
            }
        }
    }

    public String getValidationErrorMsg() {
        return _validationErrorMsg;
    }

    public boolean isNewSaleActionsAvailable() {
        return _doc.getType() != 223 && _sam != null && !isReadOnly()
                && _sam.isNewActionsAvailable();
    }

    public void showNewSaleActions() {
        synchronizeInterstateData();
        DataContainer event = new DataContainer();
        event.put(SaleActionsManager.class, _sam);
        event.put(ItemsDocument.class, getDocument());
        event.put("type", 2);
        gotoStateKeepAlive(ActionsDataController.class, event);
    }

    public void rejectNewSaleActionsOverwiew() {
        // Marks the new sale actions as viewed for this document's client.
        _sam.setViewMarks(_doc.getClient());
    }

    /**
     * Casts the current document to ItemsDocument. The price list row is refreshed only when the
     * price list manager reports that the payment type change altered the price list. The null
     * checks allow this to run from setDefaultValue, before the rows exist.
     */
    private void setPaymentType(PaymentType paymentType) {
        ItemsDocument pricingDocument = (ItemsDocument)getDocument();

        pricingDocument.setPaymentTypeId(paymentType.id());
        if (_prManager.onPaymentTypeChanged(_ptm, pricingDocument)) {
            if (_priceListItem != null) {
                _priceListItem.setValue(getPriceListString());
            }
        }
        if (_paymentTypeItem != null) {
            _paymentTypeItem.setValue(getPaymentTypeString());
        }
        if (_numberItem != null) {
            _numberItem.setValue(getDocNumberString());
        }

        doFireListChanged();
    }

    private void doFireListChanged() {
        // The changed flag is reset before anything else. validateDocumentPropertiesPage calls
        // this method again, and with the flag already cleared that inner call only fires a list
        // change instead of rebuilding once more. The search filter is also cleared, since row
        // positions change on a rebuild.
        if (_attributesManager.isChanged()) {
            _attributesManager.setUnchanged();
            buildItemList();
            querySearch(null);
            validateDocumentPropertiesPage();
        } else {
            fireListChanged();
        }
    }

    private boolean canChangeDocumentNumber() {
        // The number can be changed only when the session holds at least two documents.
        return getEditingManager().getSession().size() > 1;
    }

    /**
     * Stops at the first document item with no entry for the given price list, shows dialog 23 and
     * returns false. Documents that are not ItemsDocument, and those without items, return true.
     */
    public boolean isAllItemsInPriceList(PriceListInfo info) {
        Document doc = getDocument();
        if (doc instanceof ItemsDocument) {
            ItemsDocument docItems = (ItemsDocument) doc;
            DocumentItemsCollection items = docItems.getItems();
            for (DocumentItem item : items) {
                List<PriceListInfo> infos = _prManager.getItemPriceLists(item.getItemId());
                PriceListInfo find = CollectionUtil.find(infos, info.id());
                if (find == null) {
                    getActivity().showDialog(23);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void reenterState() {
        super.reenterState();
        if (_attributesManager != null && !isReadOnly())
            _doc.addListener(_attributesManager);
        // The price and payment types managers are shared with the document state opened from
        // here, whose destroyState removed them from the document; they are registered again as
        // initState does.
        if (_prManager != null)
            _doc.addListener(_prManager);
        // Payment types are registered again only for editable documents, in the same way as the
        // attributes manager above.
        if (_ptm != null && !isReadOnly()) {
            _ptm.setListener(this);
            _doc.addListener(_ptm);
        }
    }

    /**
     * Uses the file name of the document's first image, or null when it has none.
     */
    public String getPresentationPath() {
        ObjectImagesCollection images = _doc.getImages();
        if (images != null && images.size() > 0) {
            return images.getAt(0).getFileName();
        }
        return null;
    }

    public void gotoPresentationMaterials() {
        Intent intent = new Intent(getActivity(), PresentationActivity.class);
        // The path extra may be null when the document has no images.
        intent.putExtra("param_file_path", getPresentationPath());
        getActivity().startActivity(intent);
    }

    public interface TotalScoreListener {
        void onScoreChange(int score);
    }
}
