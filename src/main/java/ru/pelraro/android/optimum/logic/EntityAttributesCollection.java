/*
 * Persistent attribute collection keyed by AttributeKey, stored in table DS_ObjectsAttributes.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table="DS_ObjectsAttributes")
public class EntityAttributesCollection
	extends	AttributesCollection<AttributeKey>
{
}
