/*
 * An AttributeKey-keyed attribute collection that each Route creates for itself.
 */
package ru.pelraro.android.optimum.logic;

public class RouteAttributes extends AttributesCollection<AttributeKey> 
{
}
