/*
 * Decides, per product item of a merchandising document, which dependent attribute is editable
 * from the value of a boolean director attribute. create accepts two or three attributes, only
 * when the document type uses the fields dependency. It makes the first boolean attribute the
 * director and collects the rest, at most two, as dependencies. The director's value for an item
 * is read from the document's item collection; true selects the first dependency, while false or
 * missing selects the second, or none when there is only one.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class MerchandisingFieldsAccessDirector
{
	/**
	 * Shared instance built with every field null.
	 */
	public static final MerchandisingFieldsAccessDirector Null = new MerchandisingFieldsAccessDirector(null, null, null);
	
	private final MerchendisingItemsCollection	_items;
	private final Attribute						_director;
	private final ArrayList<Attribute>			_dependency;
	
	private MerchandisingFieldsAccessDirector(
		MerchendisingItemsCollection items, Attribute director,
		ArrayList<Attribute> dependency)
	{
		this._director = director;
		this._dependency = dependency;
		this._items = items;
	}
	
	public static MerchandisingFieldsAccessDirector create(
		ComplexDocument<?> doc, List<Attribute> attrs)
	{
		// Returns null, not Null, for fewer than two or more than three attributes or when the
		// type flag is off.
		if (attrs.size() < 2 || attrs.size() > 3 || !doc.type().isMerchandisingFieldsDependencyUsed())
			return null;
		
		ArrayList<Attribute> dependencyAttrs = new ArrayList<Attribute>(2);
		Attribute director = null;
		for (Attribute attr : attrs)
		{
			// Example: [X, B, Y] with only B boolean gives director B and dependencies [X, Y];
			// three non-boolean attributes leave no director and return null.
			if (director == null && attr.isBoolean())
				director = attr;
			else if (director == null || dependencyAttrs.size() != 2)
			// skip other attributes for 3 attrs case
				dependencyAttrs.add(attr);
			else
				break;
		}
		
		if (director == null)
			return null;
		
		// The document must be a Merchandising, or this cast throws ClassCastException.
		MerchendisingItemsCollection items = ((Merchandising) doc).getItems();
		return new MerchandisingFieldsAccessDirector(
			items, director, dependencyAttrs);
	}
	
	/**
	 * The director itself is always editable; any other attribute only when it is the one selected
	 * for the item.
	 */
	public boolean canEditMerchField(Attribute attr, ProductTreeItem parent)
	{
		if (_director.equals(attr))
			return true;
		
		Attribute maybeAttr = getEditableAttribute(parent);
		return attr.equals(maybeAttr);
	}
	
	/**
	 * Returns the complement of getEditableAttribute: with director true and dependencies [X, Y],
	 * X is editable and Y is removed. With one dependency and director true, this returns null.
	 */
	public Attribute getAttributeToRemove(ProductTreeItem parent)
	{
		return selectAttribute(parent, true);
	}
	
	/**
	 * A missing director value counts as false; complementary inverts the choice so the same rule
	 * yields the attribute to remove.
	 */
	private Attribute selectAttribute(ProductTreeItem parent, boolean complementary)
	{
		ObjId objId = parent.objectId();
		
		ObjAttributeKey directorKey = new ObjAttributeKey(_director.id(), objId);
		AttributeValue directorValue = _items.getValue(directorKey);
		
		boolean onlyFirst = directorValue != null && directorValue.getBoolean();
		if (complementary)
			onlyFirst = !onlyFirst;
		
		if (_dependency.size() == 1)
		{
			return onlyFirst ? _dependency.get(0) : null;
		}
		else
			return onlyFirst ? _dependency.get(0) : _dependency.get(1);
	}
	
	public int getDirectorId()
	{
		return _director.id();
	}
	
	/**
	 * Selects the attribute the user can edit, depending on the value
	 * of the boolean director attribute for the item.
	 * @return Editable attribute
	 */
	public Attribute getEditableAttribute(ProductTreeItem item)
	{
		return selectAttribute(item, false);
	}
}
