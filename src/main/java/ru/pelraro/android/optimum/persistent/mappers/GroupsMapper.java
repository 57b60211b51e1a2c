package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.Group;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

/**
 * Группы - маппер для таблицы из справочника (по классу)
 */
public class GroupsMapper extends ReflectionMapper<Group> {
	@Override
	protected String getFetchQuery() {
		// Looks up a single group by its igID.
		return "SELECT igID, igName FROM DS_IGroups WHERE igID = ?";
	}

	@Override
	protected Object[] getParameters(Object id) {
		// The id is passed through unchanged as the only bind parameter.
		return new Object[]{id};
	}

	public GroupsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}
}
