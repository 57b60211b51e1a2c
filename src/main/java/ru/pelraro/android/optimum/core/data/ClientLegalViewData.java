/*
 * Shows and edits a client's legal and bank details as property items: one string item per Field,
 * plus the attribute items for saved clients. Field values round-trip through a Bundle keyed by
 * the enum name, and a new, unsaved client carries its data that way. For such a client, init
 * loads the fields from the arguments and saveData skips persisting. Each string item id is the
 * Field ordinal, so setValue treats ids below the Field count as fields and any other id as an
 * attribute id.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.propertyitem.AttributeItemFactory;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.StringPropertyItem;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentTypeBlock;
import ru.pelraro.android.optimum.logic.Person;

public class ClientLegalViewData extends ClientViewData {

	/**
	 * Only fields present in the bundle are written, and the setter ignores the non-editable ones.
	 */
	public static void loadFromBundle(Person person, Bundle bundle) {
		
		for (Field field : Field.values()) {
			String value = bundle.getString(field.name(), null);
			if (value != null) {
				setValue(field, value, person);
			}
		}
	}

	/**
	 * Fields whose value is null are left out; this always includes CLIENT_NAME, and it includes
	 * BLOCK when the person has no blocks.
	 */
	public static void saveToBundle(Context context, Person person, Bundle bundle) {

		for (Field field : Field.values()) {
			String value = getValue(context, field, person);
			if (value != null) {
				bundle.putString(field.name(), value);
			}
		}
	}
	
	public enum Field {

			CLIENT_NAME(R.string.client), 
			ADDRESS(R.string.address), 
			BANK(R.string.bank), 
			RS(R.string.rs), 
			BIK(R.string.bik),
			KS(R.string.ks), 
			INN(R.string.inn), 
			OKPO(R.string.okpo), 
			OKONH(R.string.okonh), 
			BLOCK(R.string.block);

		private final int _resId;

		Field(int resId) {
			_resId = resId;
		}

		public int resId() {
			return _resId;
		}

		/**
		 * Client name, address and block list are read-only, and the static setter has no case for
		 * them either.
		 */
		public boolean isEditable() {
			return this != CLIENT_NAME && this != ADDRESS && this != BLOCK;
		}
	};

	/**
	 * Set by every setValue call that reaches a field or a known attribute, even when the value is
	 * unchanged.
	 */
	private boolean _changed = false;
	private String _clientName;

	@Override
	public boolean isDataChanged() {
		return _changed;
	}

	@Override
	public void init(Bundle arguments) {
		
		// The client name is not read from the person; it is taken straight from the arguments.
		_clientName = arguments.getString(Field.CLIENT_NAME.name());
		
		super.init(arguments);
		
		// For a new client the items are rebuilt from the bundle values.
		if (_person.isNew()) {
			loadFromBundle(_person, arguments);
			buildItemList(true);
		}
	}
	
	@Override
	public boolean saveData() {
		// A new client is not saved here; returning true lets the caller continue.
		if (!_person.isNew()) {
			return super.saveData();
		}
		return true;
	}
	
	@Override
	public void buildItemList(boolean rebuild) {

		_items.clear();

		for (Field field : Field.values()) {

			String value = getValue(field);
			if (value != null) {
				// A field is editable only when both the view and the field allow it; a field
				// whose value is null gets no item.
				boolean isEditable = _isEditable && field.isEditable();
				buildStringItem(field.ordinal(), field.resId(), value, isEditable);
			}
		}

		// Attribute items are listed only for saved clients.
		if (!_person.isNew()) {
			_items.addAll(attributesList(rebuild));
		}
	}

	@Override
	public void setValue(int id, Bundle arguments) {

		// Ids below the Field count are the ordinals given by buildStringItem; the new text is
		// read from the string_value key.
		if (id < Field.values().length) {
			String value = arguments.getString("string_value");
			setValue(Field.values()[id], value);
		}
		else {
			Attribute attribute = findAttribute(id);
			// An unknown attribute id is ignored and leaves _changed as it was.
			if (attribute == null) {
				return;
			}

			AttributeValue value = AttributeItemFactory.parseResult(attribute, arguments);
			_person.setAttribute(attribute.id(), value);
		}

		_changed = true;
	}

	@Override
	public boolean canSaveClient() {
		return true;
	}

	public Bundle getBundle() {

		Bundle bundle = new Bundle();

		saveToBundle(getContext(), _person, bundle);

		return bundle;
	}

	/**
	 * The client name comes from the arguments, and every other field from the person.
	 */
	private String getValue(Field field) {
		if (field == Field.CLIENT_NAME) {
			return _clientName;
		}

		return getValue(getContext(), field, _person);
	}

	private void setValue(Field field, String value) {
		setValue(field, value, _person);
	}

	private void buildStringItem(int id, int titleResId, String value, boolean isEditable) {

		PropertyItem item = new StringPropertyItem(id, getString(titleResId), value);
		item.setEditable(isEditable);

		_items.add(item);
	}

	/**
	 * Maps a field to the person's address or account text. BLOCK joins every block name with line
	 * breaks, so two blocks give two lines; an empty block list and CLIENT_NAME yield null.
	 */
	private static String getValue(Context context, Field field, Person person) {

		switch (field) {
		case CLIENT_NAME:
			return null;
		case ADDRESS:
			return person.getAddress();
		case BANK:
			return person.getAccount().getBankName();
		case RS:
			return person.getAccount().getBankAccount();
		case BIK:
			return person.getAccount().getBik();
		case KS:
			return person.getAccount().getCorrAccount();
		case INN:
			return person.getAccount().getInn();
		case OKPO:
			return person.getAccount().getOkpo();
		case OKONH:
			return person.getAccount().getOkonh();
		case BLOCK:
			List<DocumentTypeBlock> blocks = person.getBlocking();
			if (blocks.size() > 0) {
				StringBuilder builder = new StringBuilder();
				for (DocumentTypeBlock block : blocks) {
					if (builder.length() > 0) {
						builder.append("\n");
					}
					builder.append(getDocumentTypeBlockName(context, block));
				}
				return builder.toString();
			}
		}

		return null;
	}

	/**
	 * Only account fields are written; any other field is ignored.
	 */
	private static void setValue(Field field, String value, Person person) {

		switch (field) {
		case BANK:
			person.getAccount().setBankName(value);
			break;
		case RS:
			person.getAccount().setBankAccount(value);
			break;
		case BIK:
			person.getAccount().setBik(value);
			break;
		case KS:
			person.getAccount().setCorrAccount(value);
			break;
		case INN:
			person.getAccount().setInn(value);
			break;
		case OKPO:
			person.getAccount().setOkpo(value);
			break;
		case OKONH:
			person.getAccount().setOkonh(value);
			break;
		}
	}
}
