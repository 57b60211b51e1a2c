/*
 * Extends the enumerable filter so that options which are Entity objects are identified by their
 * ObjId, built from a dictionary id and an id, instead of a single integer id. In a Bundle the
 * ObjId is stored as a serializable. In JSON it becomes two integer keys formed by suffixing the
 * parameter id. Options that are not entities fall back to the parent's integer handling.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import android.os.Bundle;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.logic.Entity;

public class EnumerableEntityFilter extends EnumerableFilter {
	private static final String KEY_ID = "_id";
	private static final String KEY_DICT_ID = "_dict_id";

	public EnumerableEntityFilter(String name, List<? extends IValue> values, boolean nullable) {
		super(name, values, nullable);
	}

	public EnumerableEntityFilter(String name, EnumerablesList values) {
		super(name, values);
	}

	@Override
	public void append(String parameterId, Bundle bundle) {
		IValue value = getValue();
		if (value != null && value instanceof Entity) {
			Entity entity = (Entity) value;
			bundle.putSerializable(parameterId, entity.getObjId());
		} else {
			super.append(parameterId, bundle);
		}
	}

	@Override
	public void restore(Object value) {
		if (value instanceof ObjId) {
			final ObjId objId = (ObjId) value;

			// The ObjId is matched against the entities in the option list by equals; when none
			// matches, the current value is kept.
			IValue filterValue = CollectionUtil.find(getValues(), new IPredicate<IValue>() {
				@Override
				public boolean match(IValue val) {
					if (val instanceof Entity) {
						Entity entity = (Entity) val;
						return objId.equals(entity.getObjId());
					} else {
						return false;
					}
				}
			});
			if (filterValue != null)
				setValue(filterValue);
		} else {
			super.restore(value);
		}
	}

	@Override
	protected void putToJson(JSONObject jsonObject, IValue value, String parameterId)
			throws JSONException {
		if (value != null && value instanceof Entity) {
			Entity entityValue = (Entity) value;
			// When called from saveToJson with its "selected_id" parameter, the keys become
			// "selected_id_id" and "selected_id_dict_id".
			jsonObject.put(parameterId + KEY_ID, entityValue.getObjId().getId());
			jsonObject.put(parameterId + KEY_DICT_ID, entityValue.getObjId().getDictId());
		} else {
			super.putToJson(jsonObject, value, parameterId);
		}
	}

	@Override
	protected IValue getFromJson(JSONObject jsonObject, String parameterId) throws JSONException {
		// Both keys must be present to take the entity path; otherwise the parent's single-id
		// reading is used.
		if (jsonObject.has(parameterId + KEY_ID) && jsonObject.has(parameterId + KEY_DICT_ID)) {
			// ObjId takes the dictionary id first, then the id.
			final ObjId objId = new ObjId(jsonObject.getInt(parameterId + KEY_DICT_ID), jsonObject
					.getInt(parameterId + KEY_ID));
			IValue value = CollectionUtil.find(getValues(), new IPredicate<IValue>() {
				@Override
				public boolean match(IValue val) {
					if (val instanceof Entity) {
						Entity entity = (Entity) val;
						return objId.equals(entity.getObjId());
					} else {
						return false;
					}
				}
			});

			// Null when no entity matches, which makes loadFromJson fall back to the default.
			return value;
		} else {
			return super.getFromJson(jsonObject, parameterId);
		}
	}
}
