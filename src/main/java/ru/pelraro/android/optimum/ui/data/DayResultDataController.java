/*
 * Backs the day result screen: a date row followed by attribute rows of one document, with edits
 * written straight into that document. initState takes the document and a read-only flag from the
 * DataContainer, attaches the attribute manager as a document listener when the screen is
 * editable, and builds the rows. Edits arrive through AttributeEditorContext or barcode scans and
 * pass through setValue, which validates mileage, stores or removes the value and stamps related
 * time attributes; endEdit then refreshes the row text. saveDocument accepts and stores the
 * document before leaving, and stays on screen if that fails.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentAttributesManager;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.docs.AbstractDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.exception.MileageValidException;
import ru.pelraro.android.optimum.ui.DayResultActivity;
import ru.pelraro.android.optimum.ui.common.IAttributeEditorContext;
import ru.pelraro.android.optimum.ui.listitems.AttributeItem;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Data controller for the day result screen.
 */
public final class DayResultDataController extends AbstractState
{
    /**
     * Id of the leading read-only date row.
     */
    public static final int ITEM_DATE_ID = 0;

    private List<PropertiesItem> _items;

    private SimpleItem _dateItem;
    /**
     * Stays read-only until initState reads the flag from the container.
     */
    private boolean _readOnly = true;

    /**
     * Set by handleListItemClick for editable rows only; the editor context and barcode handling
     * act on it.
     */
    private AttributeItem _selectedItem = null;
    private Document _doc;
    private DocumentAttributesManager _attributesManager;

    private class AttributeEditorContext implements IAttributeEditorContext
    {
        private AttributeItem ai;

        public AttributeEditorContext()
        {
            // Captures the selection at creation, so a later click does not redirect this editor.
            ai = (AttributeItem) getSelectedItem();
        }

        @Override
        public AttributeItem getAttributeItem()
        {
            return ai;
        }

        @Override
        public void onSetValue(AttributeKey k, AttributeValue v)
        {
            try
            {
                setValue(k, v);
            }
            catch (MileageValidException e)
            {
                // On a validation failure the value is not stored and the dialog named by the
                // exception is shown.
                getActivity().showDialog(e.getDialogID());
            }
        }

        @Override
        public void onEndEdit()
        {
            endEdit(ai);
        }
    }

    @Override
    protected void initState(DataContainer data)
    {
        super.initState(data);
        _doc = (Document) data.get(AbstractDocument.class);
        // The flag is unboxed, so the container must hold a Boolean.
        _readOnly = (Boolean) data.get(Boolean.class);
        init();
        buildItemList();
    }

    @Override
    protected Class<? extends Activity> activityClass()
    {
        return DayResultActivity.class;
    }

    @Override
    public boolean isReadOnly()
    {
        return super.isReadOnly() || _readOnly;
    }

    @Override
    public int getItemCount()
    {
        return _items.size();
    }

    @Override
    public PropertiesItem getItem(int position)
    {
        return _items.get(position);
    }

    /**
     * Keys of the time-stamp attributes found by findServiceAttributes; while they are null,
     * setValue writes no time stamp.
     */
    private AttributeKey _keyStartKmTime = null;
    private AttributeKey _keyFinishKmTime = null;

    public IAttributeEditorContext createAttributeEditorContext()
    {
        return new AttributeEditorContext();
    }

    private void checkMileageValid(int attrId, AttributeValue v) throws MileageValidException
    {
        DocumentAttributes attributes = _doc.getAttributes();
        AttributeValue end = null;
        AttributeValue begin = null;

        // The new value is paired with the stored opposite value; with begin stored as 1200,
        // setting end to 1150 throws END_LESS_BEGIN.
        if (attrId == Attributes.ID.ATTR_END_MILEAGE)
        {
            end = v;
            begin = attributes.getValue(new AttributeKey(Attributes.ID.ATTR_BEGIN_MILEAGE));
        }
        else if (attrId == Attributes.ID.ATTR_BEGIN_MILEAGE)
        {
            end = attributes.getValue(new AttributeKey(Attributes.ID.ATTR_END_MILEAGE));
            begin = v;
        }

        // Clearing a value (null v) leaves one side null and skips this comparison.
        if (end != null && begin != null)
        {
            if (end.getDouble() < begin.getDouble())
                throw new MileageValidException(MileageValidException.Reason.END_LESS_BEGIN);
        }
        
        // When the agent attribute equals 2, mileages are also checked against today's route: with
        // a route maximum of 1300, an end of 1250 throws END_LESS_ROUTE. A negative route value
        // skips its check.
        if (Persons.getAgentAttributeInteger(Attributes.ID.OFID_MUST_INPUT_KM) == 2)
        {
            if (end != null)
            {
                double maxMileageInRoute = Routes.getMaxMileageInRoute(DateUtil.now());
                if (maxMileageInRoute >= 0 && maxMileageInRoute > end.getDouble())
                    throw new MileageValidException(MileageValidException.Reason.END_LESS_ROUTE);
            }

            if (begin != null)
            {
                double minMileageInRoute = Routes.getMinMileageInRoute(DateUtil.now());
                if (minMileageInRoute >= 0 && minMileageInRoute < begin.getDouble())
                    throw new MileageValidException(MileageValidException.Reason.ROUTE_LESS_BEGIN);
            }
        }
    }

    private void setValue(AttributeKey k, AttributeValue v) throws MileageValidException
    {
        int attrId = k.getAttrId();

        DocumentAttributes attributes = _doc.getAttributes();
        // Validation runs before any change, so a rejected value leaves the attributes untouched.
        checkMileageValid(attrId, v);

        if (v == null)
            attributes.remove(k);
        else
            attributes.setValue(k, v);

        // Attribute 474 also stamps the start time and passes the value on; attribute 475 stamps
        // the finish time when its key was found.
        if (k.getAttrId() == 474)
        {
            updateMileageBegin(v);
        }
        else if (k.getAttrId() == 475 && _keyFinishKmTime != null)
        {
            attributes.setValue(_keyFinishKmTime, new AttributeValue(DateUtil.now()));
        }
    }

    private void updateMileageBegin(AttributeValue v)
    {
        if (_keyStartKmTime != null)
        {
            _doc.getAttributes().setValue(_keyStartKmTime, new AttributeValue(DateUtil.now()));
        }

        // Takes the first day result listed with a date before this document's creation date. If
        // it is more than 86,400,000 ms older, nothing is written: a result exactly one midnight
        // earlier (diff equal) is updated, one two days earlier is skipped. Otherwise v becomes
        // that document's end mileage. Either way the loop stops at the first earlier entry, so
        // the list order decides which one is seen.
        ArrayList<DocumentInfo> results = Documents.getDayResultDocuments();
        if (results != null)
        {
            Date currentResultDate = DateUtil.dateOnly(_doc.creationDate());
            for (DocumentInfo info : results)
            {
                Date infoDate = info.getDate();
                if (infoDate.before(currentResultDate))
                {
                    long diff = currentResultDate.getTime() - info.getDate().getTime();

                    if (diff > 86400000L)
                    {
                        // previous result document is more than a day older: skip it
                        break;
                    }

                    Document doc = Documents.createDocument(info.getId());

                    AttributeKey key = new AttributeKey(Attributes.ID.ATTR_END_MILEAGE);
                    doc.getAttributes().setValue(key, v);

                    Documents.updateDocument(doc);
                    break;
                }
            }

        }
    }

    private void endEdit(AttributeItem item)
    {
        // Reads the value back from the document, so the row shows what was actually stored,
        // formatted by attribute kind, or empty after removal.
        AttributeValue value = _doc.getAttributes().getValue(item.attrKey());
        String str = "";
        if (value != null)
        {
            Attribute attribute = item.getAttribute();
            if (attribute.isDate())
                str = ToString.date(value.getDate());
            else if (attribute.isDateTime())
                str = ToString.dateShortTime(value.getDate());
            else
                str = value.getText();
        }
        item.setValue(str);
        fireListChanged();
    }

    public Item getSelectedItem()
    {
        return _selectedItem;
    }

    private String getDateString()
    {
        return ToString.date(_doc.acceptDate());
    }

    private void init()
    {
        _attributesManager = new DocumentAttributesManager(_doc);
        // Only editable documents feed changes to the attributes manager.
        if (!isReadOnly())
            _doc.addListener(_attributesManager);
    }

    private void findServiceAttributes()
    {
        _keyStartKmTime = null;
        _keyFinishKmTime = null;

        // Each time attribute uses the key of its first stored value, or a new key with just the
        // attribute id when it has none.
        for (DocumentAttribute a : _attributesManager.getAttributes())
        {
            switch (a.id())
            {
            case Attributes.ID.ATTR_BEGIN_MILEAGE_TIME:
            case Attributes.ID.ATTR_END_MILEAGE_TIME:
                AttributeKey key;
                Iterator<Map.Entry<AttributeKey, AttributeValue>> it = _doc.getAttributes().valuesOf(a);
                if (it.hasNext())
                    key = it.next().getKey();
                else
                    key = new AttributeKey(a.id());
                if (a.id() == Attributes.ID.ATTR_BEGIN_MILEAGE_TIME)
                    _keyStartKmTime = key;
                else
                    _keyFinishKmTime = key;
                break;
            default:
                break;
            }
        }
    }

    private void buildItemList()
    {
        findServiceAttributes();

        _items = new ArrayList<PropertiesItem>();

        _dateItem = new SimpleItem(ITEM_DATE_ID, getString(R.string.date), getDateString(), false,
                false);
        _items.add(_dateItem);

        boolean editable = !isReadOnly();
        DocumentAttributes attributes = _doc.getAttributes();

        for (DocumentAttribute a : _attributesManager.getAttributes())
        {
            // Time attributes are never shown as rows; setValue keeps them updated.
            if (a.id() == Attributes.ID.ATTR_BEGIN_MILEAGE_TIME
                    || a.id() == Attributes.ID.ATTR_END_MILEAGE_TIME)
                continue;

            if (attributes.contains(a.id()))
            {
                int values = 0;
                Iterator<Map.Entry<AttributeKey, AttributeValue>> it = attributes.valuesOf(a);
                while (it.hasNext())
                {
                    Map.Entry<AttributeKey, AttributeValue> e = it.next();
                    _items.add(new AttributeItem(a, e.getKey(), e.getValue(), editable, false));
                    values++;
                }

                // An extra empty row allows one more value while fewer than max are stored: with
                // max 3 and two values, three rows appear.
                if (editable && values < a.max())
                {
                    _items.add(new AttributeItem(a, new AttributeKey(a.id()), null, editable,
                            false));
                }
            }
            else
            {
                // An attribute with no stored value still gets one empty row.
                _items.add(new AttributeItem(a, new AttributeKey(a.id()), null, editable, false));
            }
        }
    }

    public void saveDocument()
    {
        if (!isReadOnly())
        {
            try
            {
                // Accepting or saving errors are logged. The screen stays open then.
                _doc.accept(Constraints.EMPTY);
                // Saving with a new session id happens only after acceptance succeeds.
                Documents.updateDocumentWithNewSessionId(_doc);
            }
            catch (Exception e)
            {
                Logger.error(DayResultDataController.class.getSimpleName(),
                        "Could not save day result document", e);
                return;
            }
        }
        // Read-only screens return without saving.
        goBack();
    }

    public boolean handleListItemClick(int pos)
    {
        boolean result = false;

        PropertiesItem pi = getItem(pos);
        if (pi instanceof AttributeItem)
        {
            AttributeItem item = (AttributeItem) pi;

            // Clicks on non-editable rows leave the previous selection in place.
            if (item.isEditable())
                _selectedItem = item;

            DocumentAttribute da = (DocumentAttribute) item.getAttribute();

            // Returns true for attribute rows not fed by the barcode scanner, and false for
            // scanner rows and the date row.
            if (!da.isBarcodeScannerInput())
                result = true;
        }

        return result;
    }

    public void handleBarcodeScan(ArrayList<String> strings)
    {
        AttributeKey k = _selectedItem.attrKey();

        if (k.getId() == 0) // multiple list of barcode enabled
        {
            /* barcodes found for first time. */
            int index = _items.indexOf(_selectedItem);
            Attribute a = _selectedItem.getAttribute();
            // New keys continue after the current number of stored values, and LinkedHashSet drops
            // repeated scans while keeping scan order; with two stored values, scans "A","B","A"
            // get keys 3 and 4. Each new row is inserted at the selected row's position, pushing
            // it down.
            int id = _doc.getAttributes().valuesOf(a.id()).size();

            for (String str : new LinkedHashSet<String>(strings))
            {
                AttributeValue value = new AttributeValue(str);
                AttributeKey key = new AttributeKey(a.id(), ++id);
                setValue(key, value);
                _items.add(index++, new AttributeItem(a, key, value, true, false));
            }
        }
        else
        { /* barcode found for some other attribute */
            // Only the first scanned string is stored for a single-value attribute.
            setValue(k, new AttributeValue(strings.get(0)));
            endEdit(_selectedItem);
        }

        fireListChanged();
    }

    public boolean isMultiScanAvailable()
    {
        // Key id 0 marks the row that collects multiple scanned values.
        return _selectedItem.attrKey().getId() == 0;
    }
}
