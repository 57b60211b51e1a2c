/*
 * Reads groups from DS_IGroups through the reflection-based base class; the key itself is the
 * single parameter matched against igID, and the query returns the id and name columns.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Group;

public class GroupsMapper extends ReflectionMapper<Group>
{
	public GroupsMapper()
			throws SecurityException, NoSuchMethodException, InvalidClassException
	{

	}

	@Override
	protected Object[] getParameters(Object key)
	{
		return new Object[] { key };
	}

	@Override
	protected String getFetchQuery()
	{
		return "SELECT igID, igName FROM DS_IGroups WHERE igID = ?";
	}
}
