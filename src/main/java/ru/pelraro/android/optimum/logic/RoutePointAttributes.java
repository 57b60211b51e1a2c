/*
 * An AttributeKey-keyed attribute collection that RoutePoint creates on first access.
 */
package ru.pelraro.android.optimum.logic;

public class RoutePointAttributes extends AttributesCollection<AttributeKey> 
{
}
