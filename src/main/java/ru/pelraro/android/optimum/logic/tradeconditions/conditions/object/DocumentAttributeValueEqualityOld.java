package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

/**
 *
 * Разница в кодировки типов между новой и старый версией обмена.
 *
 * @see DocumentAttributeValueEquality
 *
 */
public class DocumentAttributeValueEqualityOld extends
		DocumentAttributeValueEquality {

	/**
	 * Type code under the old exchange encoding; behaviour is inherited unchanged.
	 */
	public final static int TYPE_ID = 40000093;
}
