/*
 * Loads an existing day-result document when the bundle carries positive ids, or creates a new
 * type-104 document for the agent, and exposes its attributes to a form as a list of property
 * items. init has to run first, because it sets the document and attribute manager that every
 * other method reads. setValue turns an editor's result bundle into an attribute value, checks
 * mileage rules against the stored counterpart and any routes, and then writes it. Writing begin
 * or end mileage also stamps the current time into a hidden time attribute. save accepts and
 * stores the document, then copies its begin mileage onto the previous day's end mileage.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.propertyitem.AttributeItemFactory;
import ru.pelraro.android.optimum.core.propertyitem.DatePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentAttributesManager;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.exception.MileageValidException;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DayResultViewData extends InitableImpl {

	private Document _doc;
	private DocumentAttributesManager _attributesManager;
	private List<PropertyItem> _items = null;
	private boolean _isEditable = false;

	/**
	 * Id of the read-only date row, which is always the first item in the list.
	 */
	public static final int PROP_DATE = 1000;

	@Override
	public void init(Bundle bundle) {
		// A missing key gives -1, which sends init to the branch that creates a new document.
		int documentId = bundle.getInt("key_document_id", -1);
		int documentFid = bundle.getInt("key_document_fid", -1);
		Document.ID docId = new Document.ID(documentId, documentFid);

		// Later init calls reuse the same document object, so values already written through
		// setValue are kept across a re-init.
		if (_doc == null) {
			// Both ids must be positive to load a stored document; anything else creates a fresh
			// one.
			if (documentId > 0 && documentFid > 0) {
				_doc = Documents.createDocument(docId);
			} else {
				_doc = Documents.createDocument(DocumentType.get(104),
						Persons.getAgent());
			}
		}

		// Items are editable only for a document accepted today, and only while neither the tab
		// nor the day is read-only.
		_isEditable = DateUtils.isToday(_doc.acceptDate()) && !isReadOnly();
		_attributesManager = _doc.getDocumentAttributesManager();

		_items = new ArrayList<PropertyItem>();
		buildItemList();
	}

	public void buildItemList() {
		_items.clear();

		DatePropertyItem d = new DatePropertyItem(PROP_DATE, getString(R.string.date),
				_doc.acceptDate());
		d.setEditable(false);
		// The date row is marked invalid when the document has no accept date.
		d.setValid(_doc.acceptDate() != null);
		_items.add(d);

		DocumentAttributes attributes = _doc.getAttributes();
		for (DocumentAttribute attr : _attributesManager.getAttributes()) {

			// mileage begin/end dates are filled automatically and not shown
			if ((attr.id() == Attributes.ID.ATTR_BEGIN_MILEAGE_TIME)
					|| (attr.id() == Attributes.ID.ATTR_END_MILEAGE_TIME)) {
				continue;
			}

			AttributeItemFactory factory = new AttributeItemFactory(getContext());

			// Barcode attributes can hold several values, each under its own record id; every
			// stored value gets a row, plus one empty row for a new entry.
			if (attr.isBarcodeScannerInput()) {
				int index = 0;
				// Tracks the largest record id so that the empty row gets an unused id; for stored
				// ids 3 and 7 the new row gets 8.
				int maxId = Integer.MIN_VALUE;
				Iterator<Map.Entry<AttributeKey, AttributeValue>> iterator;
				iterator = attributes.iteratorValuesOf(attr.id());
				while (iterator.hasNext()) {
					Map.Entry<AttributeKey, AttributeValue> entry;
					entry = iterator.next();
					PropertyItem item = factory.create(entry.getKey(), attr, entry.getValue());
					item.setEditable(_isEditable);
					_items.add(item);
					index++;
					if (maxId < entry.getKey().getId()) {
						maxId = entry.getKey().getId();
					}
				}
				// The empty row is offered only while fewer than max values exist; with max 2 and
				// two stored values, none is added.
				if (index < attr.max()) {
					AttributeKey key = new AttributeKey(attr.id(), ++maxId);
					PropertyItem item = factory.create(key, attr, null);
					item.setEditable(_isEditable);
					_items.add(item);
				}
			} else {
				// Single-value attributes show only their current value, which may be null.
				AttributeValue value = attributes.getActualValue(attr.id());
				PropertyItem item = factory.create(attr, value);
				item.setEditable(_isEditable);
				_items.add(item);
			}
		}
	}

	private String getString(int id) {
		return getContext().getString(id);
	}

	public List<PropertyItem> getItems() {
		return _items;
	}

	public boolean isEditable() {
		return _isEditable;
	}

	public boolean wasChanged() {
		return _doc.isChanged();
	}

	/**
	 * An attribute id the manager does not know is ignored, and a failed mileage check throws
	 * before anything is written.
	 */
	public void setValue(int attrId, Bundle result) throws MileageValidException {
		DocumentAttribute attr = findAttribute(attrId);
		if (attr == null) {
			return;
		}

		// key_record_id selects which value of a multi-value attribute is replaced; without it the
		// plain attribute key is used.
		AttributeKey key = result.containsKey("key_record_id") ? new AttributeKey(
				attr.id(), result.getInt("key_record_id"))
				: new AttributeKey(attr.id());

		AttributeValue value = AttributeItemFactory.parseResult(attr, result);
		if (value != null && attr.isBarcodeScannerInput() && value.getText().equals("")) {
			// special behaviour for manual barcode input - allow
			// user to create an empty field.
			value = null;
		}

		// Validation runs before the write, so a rejected value leaves the document as it was.
		checkMileageValid(attr.id(), value);

		setAttribute(key, value);

		// Mileage times are hidden from the list and are set only here, from the clock, whenever
		// the matching mileage is set.
		if (attr.id() == Attributes.ID.ATTR_BEGIN_MILEAGE) {
			AttributeKey beginDateKey = new AttributeKey(Attributes.ID.ATTR_BEGIN_MILEAGE_TIME);
			AttributeValue beginDataValue = new AttributeValue(DateUtils.now());
			setAttribute(beginDateKey, beginDataValue);
		}

		if (attr.id() == Attributes.ID.ATTR_END_MILEAGE) {
			AttributeKey endDateKey = new AttributeKey(Attributes.ID.ATTR_END_MILEAGE_TIME);
			AttributeValue endDateValue = new AttributeValue(DateUtils.now());
			setAttribute(endDateKey, endDateValue);
		}
	}

	/**
	 * Removes first so that a null value clears the attribute instead of leaving the old one.
	 */
	private void setAttribute(AttributeKey key, AttributeValue value) {
		DocumentAttributes attributes = _doc.getAttributes();
		attributes.remove(key);
		if (value != null) {
			attributes.setValue(key, value);
		}
	}

	/**
	 * Takes the first listed day result dated before this document's creation day and, if it is at
	 * most one day older, puts this document's begin mileage into its end mileage. If that first
	 * earlier document is more than a day old, the method stops without looking further.
	 */
	private void updatePreviousDocument() {
		ArrayList<DocumentInfo> results = Documents.getDayResultDocuments();
		if (results != null) {
			Date currentDate = DateUtils.dateOnly(_doc.creationDate());
			AttributeValue odometerStart = _doc.getAttributes().getValue(
					new AttributeKey(Attributes.ID.ATTR_BEGIN_MILEAGE));
			for (DocumentInfo docInfo : results) {
				if (docInfo.getDate().before(currentDate)) {
					long diffMillis = currentDate.getTime() - docInfo.getDate().getTime();
					// 86,400,000 ms; a document dated exactly one day earlier (a difference of
					// 86,400,000) is still updated, while one dated two days earlier stops the
					// search.
					long oneDay = 24 * 60 * 60 * 1000;
					if (diffMillis > oneDay) {
						return;
					}

					Document doc = Documents.createDocument(docInfo.getId());
					AttributeKey key = new AttributeKey(Attributes.ID.ATTR_END_MILEAGE);
					if (odometerStart != null) {
						doc.getAttributes().setValue(key, odometerStart);
					}
					Documents.updateDocument(doc);
					return;
				}
			}
		}
	}

	/**
	 * Pairs the new value with its stored counterpart: a new end is compared with the stored
	 * begin, and a new begin with the stored end. For any other attribute both stay null, so no
	 * check applies. For example, a stored begin of 1000 and a new end of 950 throws
	 * END_LESS_BEGIN.
	 */
	private void checkMileageValid(int attrId, AttributeValue record)
			throws MileageValidException {

		DocumentAttributes atts = _doc.getAttributes();
		AttributeValue end = record, begin = null;
		if (attrId == Attributes.ID.ATTR_END_MILEAGE) {
			begin = atts.getValue(new AttributeKey(Attributes.ID.ATTR_BEGIN_MILEAGE));
		} else if (attrId == Attributes.ID.ATTR_BEGIN_MILEAGE) {
			begin = record;
			end = atts.getValue(new AttributeKey(Attributes.ID.ATTR_END_MILEAGE));
		} else {
			end = null;
		}

		if (end != null && begin != null) {
			if (end.getDouble() < begin.getDouble()) {
				throw new MileageValidException(MileageValidException.Reason.END_LESS_BEGIN);
			}
		}

		// Если в свойствах персоны указано проверять пробег с учетом путевого листа, то максимальное и
		// минимальное показание пробега из первой поездки не должны превышать значения, указанные в
		// день-результате
		boolean useRoutes = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MUST_INPUT_KM) == 2;
		if (useRoutes) {
			// Проверка маскимального значения первой поездки
			if (end != null) {
				// получить максимальное значение пробега в поездках по сегодняшним ПЛ
				double maxMileage = Routes.getMaxMileageInRoute(DateUtils.now());

				// если максимальное значение пробега больше конечного значения пробега - ошибка
				if (maxMileage >= 0) {
					// For example, a route maximum of 1200 against an end of 1150 throws
					// END_LESS_ROUTE.
					if (maxMileage > end.getDouble()) {
						throw new MileageValidException(
								MileageValidException.Reason.END_LESS_ROUTE);
					}
				}
			}

			// Проверка минимального значения первой поездки
			if (begin != null) {
				// получить минимальное значение пробега в поездках по сегодняшним ПЛ
				double minMileage = Routes.getMinMileageInRoute(DateUtils.now());

				// если начальное значение пробега больше чем минимальное значение пробега - ошибка
				if (minMileage >= 0) {
					// For example, a route minimum of 980 against a begin of 1000 throws
					// ROUTE_LESS_BEGIN.
					if (minMileage < begin.getDouble()) {
						throw new MileageValidException(
								MileageValidException.Reason.ROUTE_LESS_BEGIN);
					}
				}
			}
		}
	}

	/**
	 * Linear search over the manager's attributes; returns null when the id is not among them.
	 */
	private DocumentAttribute findAttribute(int id) {
		for (DocumentAttribute attr : _attributesManager.getAttributes()) {
			if (attr.id() == id) {
				return attr;
			}
		}
		return null;
	}

	/**
	 * Any exception from accepting, storing or updating the previous document is logged and turns
	 * into false, even when the current document was already stored.
	 */
	public boolean save() {
		try {
			_doc.accept(Constraints.EMPTY);
			Documents.updateDocumentWithNewSessionId(_doc);
			updatePreviousDocument();
			return true;
		} catch (Exception e) {
			Logger.error("DayResultViewData", "Could not save day result document", e);
			return false;
		}
	}

	public boolean isReadOnly() {
		final TabsManager tabsManager = Services.getTabsManager();
		final DayManager dayManager = DayManager.getInstance();
		// Read-only when the Additional tab cannot be edited or the day manager reports read-only.
		return !tabsManager.isTabEditable(TabType.Additional) || dayManager.isReadOnly();
	}
}
