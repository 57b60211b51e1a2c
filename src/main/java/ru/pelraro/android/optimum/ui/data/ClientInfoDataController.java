/*
 * Drives the client card screen: it shows a client's fields, legal persons, blocks and attributes
 * as list rows and edits them in place. initState takes the client from the DataContainer or
 * creates a new one, and buildItemList fills the rows, again on every re-entry. Plain fields are
 * edited through ClientFieldEditor after beginEditingItem selects a row id. Attributes are edited
 * through AttributeEditorContext after setEditingAttribute. Each entered value is written straight
 * into the client, and the row is refreshed from it at the end of the edit. canSaveClient
 * validates required fields before save hands the client to Persons.update.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentTypeBlock;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.exception.NoClientsRequiredAttributesException;
import ru.pelraro.android.optimum.ui.ClientInfoActivity;
import ru.pelraro.android.optimum.ui.common.BaseStringEditorContext;
import ru.pelraro.android.optimum.ui.common.IAttributeEditorContext;
import ru.pelraro.android.optimum.ui.common.IStringEditorContext;
import ru.pelraro.android.optimum.ui.listitems.AttributeItem;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.JurPersonItem;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class ClientInfoDataController extends AbstractState implements PersonStaticItems
{
	/**
	 * DataContainer key for a flag that makes the card read-only whatever the client's own
	 * editable flag says.
	 */
	public static final String KEY_IS_READ_ONLY_CLIENT_CARD = "keyIsReadOnlyClientCard";

	private Person _p;
	private ArrayList<PropertiesItem> _items;
	/**
	 * Row id chosen by beginEditingItem; it must match the ids used in buildItemList and in the
	 * two switch statements.
	 */
	private int _editItemID;
	private AttributeItem _editingAttribute;
	/**
	 * Set only when checkfillRequiredAttributes finds gaps; a successful check leaves the previous
	 * message.
	 */
	private String _requiredAttributesList;
	private boolean _isReadOnlyClientCard = false;
	/**
	 * Kept so setComment can update the comment row without a rebuild.
	 */
	private SimpleItem _commentItem;
	/**
	 * Set only for a new client; it mirrors short name edits (row id 14).
	 */
	private JurPersonItem _newJurItem;

	@Override
	protected void initState(DataContainer d)
	{
		_p = (Person) d.get(Person.class);
		
		// Without a client in the container, a new client object is created.
		if ( _p == null)
			_p = Person.createNewClientObject();

		_isReadOnlyClientCard = d.getBool(KEY_IS_READ_ONLY_CLIENT_CARD, false);		
		_items = new ArrayList<PropertiesItem>();
		buildItemList();
	}

	@Override
	protected void reenterState()
	{
		buildItemList();
	}

	@Override
	protected Class<? extends Activity> activityClass()
	{
		return ClientInfoActivity.class;
	}
	
	/**
	 * A null value removes the attribute instead of storing an empty one.
	 */
	public void setValue(AttributeKey key, AttributeValue value)
	{
		if (value == null) 
		{
			_p.attributes().remove(key);
		} 
		else 
		{
			_p.attributes().setValue(key, value);
		}
	}
	
	/**
	 * Reads the stored value back and formats it by attribute type: date, date with short time, or
	 * plain text; a missing value shows as an empty string.
	 */
	public void endEdit(AttributeItem item)
	{
		AttributeValue value = _p.attributes().getValue(item.attrKey());
		String text = "";
		
		if (value != null) 
		{
			Attribute attribute = item.getAttribute();
			if (attribute.isDate()) 
			{
				text = ToString.date(value.getDate());
			} 
			else if (attribute.isDateTime()) 
			{
				text = ToString.dateShortTime(value.getDate());
			} 
			else 
			{
				text = value.getText();
			}
			
		}
		item.setValue(text);
		fireListChanged();
	}
		
	private SimpleItem getSimpleItem(int id) 
	{
		for (PropertiesItem item : _items)
		{
			if (item instanceof SimpleItem && item.id() == id)
			{
				return (SimpleItem)item;
			}
		}
		
		return null;
	}
	
	private AttributeItem getAttributeItem(int id) 
	{
		for (PropertiesItem item : _items)
		{
			if (item instanceof AttributeItem && item.id() == id)
			{
				return (AttributeItem)item;
			}
		}
		
		return null;
	}

	public void beginEditingItem(int id) 
	{
		_editItemID = id;
	}
	
	private String getEditingItemName() 
	{
		SimpleItem item = getSimpleItem(_editItemID);
		return item == null ? "" : item.name();
	}
	
	private String getEditingItemValue() 
	{
		SimpleItem item = getSimpleItem(_editItemID);
		return item == null ? "" : item.getValue();
	}
	
	/**
	 * Only ids 0, 2, 3, 4 and 14 write into the client; any other id, such as 1 or 5, changes
	 * nothing.
	 */
	private void setEditingItemValue(String newValue) 
	{
		switch (_editItemID) 
		{
		case 0:
			_p.setName(newValue);		
			break;
		case 2:
			_p.setAddress(newValue);
			break;
		case 3:
			_p.setPhone(newValue);
			break;
		case 4:
			_p.setContactPerson(newValue);
			break;
		case 14:
			_p.setShortName(newValue);
			break;
		}

	}
	
	/**
	 * The row text is read back from the client, not from the editor; a null value leaves the row
	 * unchanged, and a short name also updates the new legal person row.
	 */
	private void endEditingItem() 
	{
		String value = "";
		
		switch (_editItemID) 
		{
		case 0:
			value = _p.name();		
			break;
		case 2:
			value = _p.getAddress();
			break;
		case 3:
			value = _p.getPhone();
			break;
		case 4:
			value = _p.getContactPerson();
			break;
		case 14:
			value = _p.getShortName();
			break;
		}
		
		SimpleItem item = getSimpleItem(_editItemID);
		
		if (item != null && value != null)
		{
			if (item.id() == 14 && _newJurItem != null)
			{
				_newJurItem.setValue(value);
			}
			
			item.setValue(value);
			fireListChanged();
		}
	}
	
	
	public String getPhone()
	{
		return _p.getPhone();
	}
	
	public String getComment()
	{
		return _p.getComment();
	}

	public void setComment(String s)
	{
		_p.setComment(s);
		_commentItem.setValue(s);
		fireListChanged();
	}

	@Override
	public int getItemCount()
	{
		return _items.size();
	}

	@Override
	public Item getItem(int index)
	{
		return _items.get(index);
	}

	/**
	 * Rebuilds every row from the client: fixed rows with ids 0, 14, 1, 2, 3, 4, 5, then legal
	 * persons, an optional block row and the attributes. The read-only flag overrides the client's
	 * editable flag. A new client gets one editable legal person row bound to itself and showing
	 * its short name.
	 */
	private void buildItemList()
	{
		_newJurItem = null;
		_items.clear();
		
		final boolean isNew = _p.isNew();
		final boolean isEditable = _isReadOnlyClientCard == true ? false : _p.isEditable();
		
		_items.add(new SimpleItem(0, getString(R.string.client),
				_p.name(), isEditable));

		_items.add(new SimpleItem(14,
				getString(R.string.item_short_name), _p.getShortName(), isEditable));

		_items.add(new SimpleItem(1, getString(R.string.exid),
				_p.exId(), false));

		_items.add(new SimpleItem(2, getString(R.string.address),
				_p.getAddress(), isEditable));

		_items.add(new SimpleItem(3, getString(R.string.phone),
				_p.getPhone(), isEditable));

		_items.add(new SimpleItem(4, getString(R.string.contact_person),
				_p.getContactPerson(), isEditable));

		_commentItem = new SimpleItem(5, getString(R.string.Comment),
				_p.getComment(), isEditable);
				
		_items.add(_commentItem);
		
		if (isNew)
		{
			_newJurItem = new JurPersonItem(_p, getString(R.string.jur_name), _p.getShortName(), true);
			_items.add(_newJurItem);
		}
		else
		{
			for (Person pp : _p.getLegalPersons())
			{
				_items.add(new JurPersonItem(pp, getString(R.string.jur_name), pp.getShortName(), isEditable));
			}
		}
		
		List<DocumentTypeBlock> blocks = _p.getBlocking();
		
		if (blocks.size() > 0)
		{
			StringBuilder message = new StringBuilder();
			
			// Block descriptions are joined with a newline into one read-only row.
			for(DocumentTypeBlock item : blocks)
			{
				if (message.length() > 0)
				{
					message.append('\n');
				}
				message.append(item.toString());
			}
			
			_items.add(new PropertiesItem(getString(R.string.block), message.toString()));
		}
		
		_items.addAll(attributesList());
	}
	
	
	/**
	 * When the client itself is editable, every attribute is editable. Otherwise the attribute
	 * must allow editing for this client and, if enumerable, offer at least one value.
	 */
	private boolean isAttributeEditable(Attribute attribute)
	{
		boolean editable = true;
		
		if (!_p.isEditable()) 
		{
			if (!attribute.isEditableFor(_p))
			{
				editable = false;
			}
			else if (attribute.isEnumerable() && attribute.values().size() <= 0)
			{	
				editable = false;
			}	
		}
		
		return editable;
	}
	
	public boolean isNewClient()
	{
		return _p.isNew();
	}

	public AttributeItem getEditingAttribute() 
	{
		return _editingAttribute;
	}

	public void setEditingAttribute(AttributeItem editingAttribute) 
	{
		this._editingAttribute = editingAttribute;
	}

	/**
	 * Opens the legal person card for the given person; the no-argument overload opens it for this
	 * client.
	 */
	public void gotoJurPersonInfo(Person p)
	{
		DataContainer d = new DataContainer();
		d.put(Person.class, p);
		gotoState(JurPersonInfoDataController.class, d);
	}
	
	public void gotoJurPersonInfo()
	{
		gotoJurPersonInfo(_p);
	}
	
	public void gotoClientPhoto()
	{
		DataContainer d = new DataContainer();
		d.put(ObjectImagesCollection.class, _p.getImages());
		d.put("IMAGES_CAPTION", getString(R.string.client_photo_activity_header));
		// The caption and the value 1 go to ImagesDataController under these keys along with the
		// client's images.
		d.put("IMAGES_LEFT_POINTS", 1);
		gotoState(ImagesDataController.class, d);
	}
	
	/**
	 * First lists the client's stored attributes that are client attributes, sorted in
	 * AttributeItem's natural order. Unset client attributes follow in the order
	 * getClientsAttributes returns. Example: with attributes A, B, C where only C and A are
	 * stored, C and A are sorted and B is appended. Rows of a read-only card get false as the last
	 * flag.
	 */
	public ArrayList<AttributeItem> attributesList()
	{
		boolean isEditable = isReadOnlyClientCard() == true ? false : true;
		
		ArrayList<AttributeItem> items = new ArrayList<AttributeItem>();
		ArrayList<Attribute> _pointAttributes = Persons.getClientsAttributes(_p);
		
		for (Map.Entry<AttributeKey, AttributeValue> e : _p.attributes())
		{
			int attrId = e.getKey().getAttrId();
			
			for (Attribute a: _pointAttributes)
			{
				if (a.id() == attrId)
				{
					items.add(new AttributeItem(a, e.getKey(), e.getValue(), isAttributeEditable(a), isEditable));
					break;
				}
			}
		}
		
		Collections.sort(items);
		
		for (Attribute a: _pointAttributes)
		{
			if(CollectionUtil.indexOf(items, a.id()) == -1)
			{
				items.add(new AttributeItem(a, new AttributeKey(a.id()), null, isAttributeEditable(a), isEditable));
			}
		}
		
		return items;
	}
	
	public String getRequiredAttributesList() 
	{
		return _requiredAttributesList;
	}

	/**
	 * Throws when required fields are missing; otherwise the result is true only if the short name
	 * is non-empty.
	 */
	public boolean canSaveClient() throws NoClientsRequiredAttributesException
	{
		if (!checkfillRequiredAttributes()) 
		{
			throw new NoClientsRequiredAttributesException();
		}
		
		return _p.getShortName().length() > 0;
	}
	
	/**
	 * Checks the name and short name rows, then each required attribute, counting a stored
	 * attribute with empty text as missing. Each missing field name is added on its own line, so
	 * two gaps give a two-line list inside the resource message. Both rows and attribute items are
	 * found by id and used without null checks.
	 */
	public boolean checkfillRequiredAttributes() 
	{
		boolean result = false;
		String errorMsg = "";
		int[] simpleItems = { 0, 14 };
		
		for (int itemId : simpleItems)
		{
			SimpleItem item = getSimpleItem(itemId);
			
			if (item.getValue().equals(""))
			{
				errorMsg += String.format("%s\n", item.name());
			}
		}
		
		ArrayList<Integer> requiredAttributesList = Persons.getClientsRequiredAttributes(_p);
		
		for (Integer attrId : requiredAttributesList) 
		{
			AttributeItem item = getAttributeItem(attrId);
			
			if (!_p.attributes().contains(attrId)
					|| _p.attributes().getValue(item.attrKey()).getText().equals("")) 
			{
				errorMsg += String.format("%s\n", item.name());
			}
		}
		
		if (errorMsg != "")
		{
			_requiredAttributesList = getString(R.string.MSG_REQUIRED_ATTRIBUTES, errorMsg);
		}
		else
		{
			result = true;
		}
		
		return result;
	}

	public boolean isChanged()
	{
		return _p.isChanged();
	}

	public void save()
	{
		Persons.update(_p);
	}

	@Override
	public boolean isReadOnly()
	{
		// The card is read-only when the client cannot be edited or the base state says so.
		return !_p.isEditable() || super.isReadOnly();
	}
	
	public boolean isReadOnlyClientCard()
	{
		return _isReadOnlyClientCard;
	}

	/**
	 * Connects the generic string editor to the row picked by beginEditingItem; the entered text
	 * goes straight into the client and endEditingItem refreshes the row.
	 */
	private class ClientFieldEditor extends BaseStringEditorContext
	{

		@Override
		public String initialValue()
		{
			return getEditingItemValue();
		}

		@Override
		public String caption()
		{
			return getEditingItemName();
		}

		@Override
		public void onStringEntered(String value)
		{
			setEditingItemValue(value);
		}
		
		@Override
		public void onEndEdit()
		{
			endEditingItem();
		}
	}


	public IStringEditorContext createFieldEditor()
	{
		return new ClientFieldEditor();		
	}
	
	/**
	 * Works on the attribute chosen with setEditingAttribute; set values go into the client at
	 * once, and ending the edit reformats that row.
	 */
	private class AttributeEditorContext implements IAttributeEditorContext
	{

		@Override
		public AttributeItem getAttributeItem()
		{
			return getEditingAttribute();
		}

		@Override
		public void onSetValue(AttributeKey attrKey, AttributeValue value)
		{
			setValue(attrKey, value);
		}

		@Override
		public void onEndEdit()
		{
			AttributeItem item = getEditingAttribute();
			endEdit(item);
		}
		
	}
	
	public IAttributeEditorContext createAttributeEditorContext()
	{
		return new AttributeEditorContext();
	}
	
	
}
