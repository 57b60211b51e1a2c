/*
 * Merchandising report that lists the distinct object ids referenced by its items. Keys are sorted
 * by key id, and object ids are added in that order, so each id keeps the position of its first
 * key. The set is built on the first call and cached, and callers get a read-only view of it.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;

/**
 * Документ - Отчет по мерчендайзингу.
 */
public class MerchandisingReport extends Merchandising {

	private static final long serialVersionUID = 1L;

	public Set<ObjId> entities() {
		if (_entities == null) {
			_entities = new LinkedHashSet<ObjId>(100);

			MerchendisingItemsCollection merchItems = getItems();

			ArrayList<ObjAttributeKey> list = new ArrayList<ObjAttributeKey>();

			for (Map.Entry<ObjAttributeKey, AttributeValue> entry : merchItems) {
				list.add(entry.getKey());
			}

			// The explicit branches give ascending order by key id. For example, keys with ids 9,
			// 2 and 5 for objects A, B and A give the order 2(B), 5(A), 9(A), and the set is B, A.
			Collections.sort(list, new Comparator<ObjAttributeKey>() {
				@Override
				public int compare(ObjAttributeKey obj1, ObjAttributeKey obj2) {
					if (obj1.getId() == obj2.getId())
						return 0;
					return obj1.getId() < obj2.getId() ? -1 : 1;
				}
			});
			for (ObjAttributeKey key : list) {
				_entities.add(key.getObjId());
			}
		}
		// Вернет не модифицируемый набор.
		return Collections.unmodifiableSet(_entities);
	}

	/**
	 * Stays null until the first entities() call fills it.
	 */
	private Set<ObjId> _entities;

}
