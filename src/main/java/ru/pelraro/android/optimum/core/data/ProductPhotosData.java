/*
 * Keeps the photo list for one object and attribute of the merchandising document open in the
 * session, and writes that list back as the attribute's value. init reads the object id and
 * attribute id from the arguments and parses the attribute text as comma-separated attachment item
 * ids. It takes the first id as the default and loads the matching attachments sorted by id.
 * addAttachment and delete change both this list and the document's attachments, moving the
 * default when needed, while save rewrites the attribute value from the list. Most methods
 * dereference _document, so they need init to have found a Merchandising document.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Merchandising;

public class ProductPhotosData extends AttachmentsListData {
	/**
	 * Bundle key for the attribute whose value lists the photos.
	 */
	public static final String KEY_ATTR_ID = "key_attr_id";

	private Merchandising _document;
	private SessionManager _editingManager;
	private int _attrId = -1;
	/**
	 * Item id of the default photo, or -1 when there is none.
	 */
	private int _default = -1;

	@Override
	public void init(Bundle args) {
		_editingManager = Services.getSessionManager();
		if (_editingManager != null
				&& _editingManager.getSession().getCurrentDocument() instanceof Merchandising) {
			_document = (Merchandising) _editingManager.getSession()
					.getCurrentDocument();
		}

		// Without a merchandising document, init stops before clearing or loading the list.
		if (_document == null)
			return;

		if (args != null) {
			int dictId = args.getInt("key_dictid", -1);
			int id = args.getInt("key_id", -1);
			_oid = new ObjId(dictId, id);

			// Without args, _oid keeps its inherited value and the attribute id stays -1.
			_attrId = args.getInt(KEY_ATTR_ID, -1);
		}

		getItems().clear();

		DocumentAttachmentsCollection attCollection = _document
				.getAttachments();
		AttributeValue defaultValue = _document.getItems().getFirstValue(
				_attrId, _oid);

		if (attCollection != null && defaultValue != null) {
			String[] defaults = defaultValue.getText().split(",");
			if (defaults == null || defaults.length == 0)
				return;

			// The default is the first listed id: the text "7,3,5" gives default 7 and loads
			// attachments 7, 3 and 5.
			_default = Convert.toInteger(defaults[0]);

			for (String s : defaults) {
				addItem(attCollection.get(Convert.toInteger(s)));
			}
		}

		Collections.sort(getItems(), new Comparator<ObjectImage>() {
			@Override
			public int compare(ObjectImage o1, ObjectImage o2) {
				return o1.getId() - o2.getId();
			}
		});
	}

	private void addItem(DocumentAttachment att) {
		// Null lookups and attachments whose attribute id is -1 are skipped.
		if (att == null || att.getAttrID() == -1)
			return;

		ObjectImage item = new ObjectImage();
		item.setAttrId(att.getAttrID());
		item.setFileName(att.getFileName());
		item.setId(att.getItemID());
		item.setState(att.getState());
		getItems().add(item);
	}

	public IAttachmentNameFormat getFormat() {
		return new BaseMerchandising.AttachmentNameFormat(_document.type());
	}

	/**
	 * Removes the photo from the list and moves the default to the first remaining photo, or to -1
	 * if none remain. It then removes the first document attachment with the same file name.
	 */
	public void delete(ObjectImage item) {
		getItems().remove(item);

		// Set default to the first remaining item
		if (item.getId() == _default) {
			if (getItems().size() > 0)
				_default = getItems().get(0).getId();
			else
				_default = -1;
		}

		String path = item.getFileName();

		for (DocumentAttachment dr : _document.getAttachments()) {
			if (dr.getFileName().equals(path)) {
				_document.removeAttachment(dr);
				break;
			}
		}
	}

	public boolean isReadOnly() {
		return _editingManager.isReadOnly();
	}

	@Override
	public int getClientId() {
		return _document.getClient().id();
	}

	public void setDefault(int ID) {
		_default = ID;
	}

	public int getDefaultId() {
		return _default;
	}

	/**
	 * The new attachment is tied to this attribute, and it becomes the default only when no
	 * default is set.
	 */
	public void addAttachment(String filename) {
		DocumentAttachment newAtt = _document.addAttachment(filename, _attrId);
		addItem(newAtt);

		if (_default == -1) {
			_default = newAtt.getItemID();
		}
	}

	/**
	 * Deletes every value of this attribute for this object. If a default exists, it then stores
	 * one value with the default first and the other ids ascending: default 7 with photos 3, 7 and
	 * 5 gives "7,3,5". With no default, the attribute is left without a value, and the method
	 * returns true in every case.
	 */
	public boolean save() {
		MerchendisingItemsCollection items = _document.getItems();

		ArrayList<ObjAttributeKey> keys = new ArrayList<ObjAttributeKey>();

		Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> i = items
				.iteratorValuesOf(_attrId);
		while (i.hasNext()) {
			Map.Entry<ObjAttributeKey, AttributeValue> entry = i.next();

			ObjAttributeKey key = entry.getKey();

			if (!key.getObjId().equals(_oid))
				continue;

			keys.add(key);
		}

		// Keys are gathered in the loop and removed afterwards, so the collection is not changed
		// while its iterator walks it.
		for (ObjAttributeKey key : keys) {
			items.remove(key);
		}

		if (_default != -1) {
			ObjAttributeKey key = new ObjAttributeKey(_attrId, _oid);
			key.setDefaultValue(_default);

			StringBuilder value = new StringBuilder();
			// First put default value to the comma separated list
			value.append(_default);
			ArrayList<Integer> added = new ArrayList<Integer>();
			for (ObjectImage item : getItems()) {
				if (item.getId() != _default) {
					added.add(item.getId());
				}
			}
			Collections.sort(added);
			if (added.size() > 0)
				value.append(',');
			for (int i1 = 0; i1 < added.size(); i1++) {
				value.append(added.get(i1));
				if (i1 < added.size() - 1)
					value.append(',');
			}
			items.setValue(key, new AttributeValue(value.toString()));
		}

		return true;
	}
}
