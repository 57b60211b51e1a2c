/*
 * Attribute key made of an attribute id and a second id.
 */
package ru.pelraro.android.optimum.logic;

public interface IAttributeKey
{
	public int getAttrId();
	public int getId();
}
