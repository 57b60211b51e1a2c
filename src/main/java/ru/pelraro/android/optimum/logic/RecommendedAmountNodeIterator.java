/*
 * Adapts a collection of product tree items into entries of object id and recommended amount. Each
 * amount is read from RecommendedAmounts only when getValue is called, so it reflects the amounts
 * at that moment.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;

public class RecommendedAmountNodeIterator implements
		Iterator<Map.Entry<ObjId, Double>> {

	private final RecommendedAmounts _amounts;
	/**
	 * The same entry object is returned by every next call, so an entry changes on the following
	 * next and must be copied if it is to be kept.
	 */
	private final Value _value;
	private final Iterator<ProductTreeItem> _it;

	public RecommendedAmountNodeIterator(RecommendedAmounts amounts,
			Collection<ProductTreeItem> children) {
		_it = children.iterator();
		_amounts = amounts;
		_value = new Value();
	}

	@Override
	public boolean hasNext() {
		return _it.hasNext();
	}

	@Override
	public Map.Entry<ObjId, Double> next() {
		_value.id = _it.next().objectId();
		return _value;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	private class Value implements Map.Entry<ObjId, Double> {
		ObjId id;

		@Override
		public ObjId getKey() {
			return id;
		}

		@Override
		public Double getValue() {
			return _amounts.valueFor(id);
		}

		@Override
		public Double setValue(Double value) {
			throw new UnsupportedOperationException();
		}
	}
}
