/*
 * Serializable source of an attachment name, read through getName.
 */
package ru.pelraro.android.optimum.logic;

import java.io.Serializable;

public interface IAttachmentNameFormat extends Serializable
{
	public String getName();
}
