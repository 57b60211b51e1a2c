/*
 * Common base for attachment records: a persistent object with an id, usable as an IValue and
 * declared Cloneable.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.database.persistent.Persistent;

public abstract class BaseAttachment extends Persistent implements IValue, Cloneable
{
  protected BaseAttachment(int id)
  {
    super(id);
  }
}
