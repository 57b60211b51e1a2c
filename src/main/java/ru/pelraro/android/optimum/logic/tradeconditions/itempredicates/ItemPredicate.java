/*
 * Base of the predicates that select document items for trade conditions and sum their amounts.
 * create builds a concrete predicate from a numeric type id through a class factory and sets its
 * attribute flag, and setObject then supplies the id it compares against; an unknown type id
 * yields a shared predicate that matches nothing. calculate walks a document, or every document of
 * its session, adding matched item amounts converted to the requested unit level and subtracting
 * quantities already taken by other sale actions whose conditions use an equal predicate.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.itempredicates;

import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.database.persistent.ClassFactory;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.tradeconditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.ValueCondition;

public abstract class ItemPredicate implements IPredicate<DocumentItem>, Iterable<ItemPredicate>
{
	/**
	 * The string argument names the static field that holds each registered class's type id.
	 */
	private static final ClassFactory<ItemPredicate>	_factory	= new ClassFactory<ItemPredicate>(
																			"TYPE_ID",
																			5);

	/**
	 * Fallback returned by create for unregistered ids; it is one shared instance whose match is
	 * always false.
	 */
	private static final ItemPredicate					Null;
	static
	{
		_factory.register(BelongsToDocument.class);
		_factory.register(BelongsToGroup.class);
		_factory.register(BelongsToType.class);

		_factory.register(IsSameProduct.class);
		_factory.register(IsProductHaveAttributeValue.class);
		_factory.register(CountMerchandisingAttributeValues.class);

		Null = new ItemPredicate()
		{

			@Override
			public boolean match(DocumentItem object) {
				return false;
			}

			@Override
			public IEntity object()
			{
				return null;
			}

			@Override
			public Iterator<ItemPredicate> iterator()
			{
				return null;
			}

		};
	}

	public static ItemPredicate create(int typeId, boolean byAttribute) {
		ItemPredicate predicate = _factory.create(typeId);

		// The fallback is not given the attribute flag, so the shared instance is never modified.
		if (predicate == null) {
			predicate = Null;
		} else {
			predicate.setByAttribute(byAttribute);
		}

		return predicate;
	}

	private void setByAttribute(boolean byAttribute) {
		_isByAttribute = byAttribute;
	}

	public boolean isByAttribute() {
		return _isByAttribute;
	}

	/**
	 * Shared by the attribute-mode predicates: true as soon as any entry's value id equals the
	 * object id; a null collection gives false.
	 */
	protected boolean isContainsAttributeValue(IAttributesCollection<AttributeKey> attrs) {
		if (attrs != null) {
			for (Map.Entry<AttributeKey, AttributeValue> e : attrs)
				if (e.getValue().id() == _objectId)
					return true;
		}

		return false;
	}

	protected int _objectId;
	protected boolean _isByAttribute = false;

	public void setObject(int objectId)
	{
		_objectId = objectId;
	}

	public IEntity object()
	{
		return null;
	}
	
	public double calculate(Document document, int level) {
		double sum = 0.0;

		if (document instanceof ItemsDocument) {
			// Without a session only this document is counted; with one, every document of the
			// session is visited instead.
			if (document.session() == null) {
				sum += calcDocument(document, level);
			} else {
				for (Document d : document.session()) {
					if (d instanceof ItemsDocument && !(d instanceof SaleAction)) {
						ItemsDocument idoc = (ItemsDocument) d;
						for (DocumentItem di : idoc.getItems()) {
							if (match(di)) {
								ProductUnits units = di.product().units();
							// Items whose product has no units, or no unit at that level, add
							// nothing.
							if (units != null) {
								Unit u = units.getSafeUnitByLevel(level);
								if (u != null) {
									// The amount is divided by the level's unit rate, e.g. 24
									// pieces at a level with rate 12 add 2.
									sum += di.getAmount() / u.rate();
								}
							}
							}
						}
					}
					// Other sale actions in the session subtract what they have already used: the
					// condition value times the use count, e.g. 3 per use over 2 uses removes 6.
					if (d instanceof SaleAction && !d.equals(document)) {
						SaleAction sa = (SaleAction) d;
						for (Condition c : sa.getConditions()) {
							// This match relies on equals, so the condition's predicate must have
							// the same class, attribute flag and object id as this one.
							if (c.isValueCondition() && ((ValueCondition)c).getItemPredicate().equals(this)) {
								sum -= ((ValueCondition)c).value() * sa.getActionUseCount();
							}
						}
					}
				}
			}
		}

		return sum;
	}

	/**
	 * Same unit conversion as the session loop, but no sale action deductions are made.
	 */
	private double calcDocument(Document document, int level) {
		double sum = 0.0;
		if (document instanceof ItemsDocument) {
			ItemsDocument idoc = (ItemsDocument) document;
			for (DocumentItem di : idoc.getItems()) {
				if (match(di)) {
					ProductUnits units = di.product().units();
					if (units != null) {
						Unit u = units.getSafeUnitByLevel(level);
						if (u != null) {
							sum += di.getAmount() / u.rate();
						}
					}
				}
			}
		}

		return sum;
	}

	@Override
	public Iterator<ItemPredicate> iterator()
	{
		return null;
	}

	/**
	 * Equality compares the concrete type, the attribute mode and the object id; hashCode uses
	 * the object id.
	 */
	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof ItemPredicate)
				? (getClass() == obj.getClass()
						&& _isByAttribute == ((ItemPredicate) obj)._isByAttribute
						&& _objectId == ((ItemPredicate) obj)._objectId) : super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		return _objectId;
	}

}
