/*
 * Changeable value with a type, a sort index, an attribute collection and an exId.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.IValue;

public interface IEntity extends IChangeable, IValue
{
    public int type();
    public int sortIndex();
    public IAttributesCollection<AttributeKey> attributes();
	public String exId();
}
