/*
 * Attribute collection for products; TYPE_ID equals the code Product.type() returns.
 */
package ru.pelraro.android.optimum.logic;

public class ProductAttributes extends EntityAttributesCollection {
	public static final int TYPE_ID = 1;
}
