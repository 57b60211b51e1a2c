/*
 * Marks tokens that are bound to a single attribute id.
 */
package ru.pelraro.android.optimum.logic.merch

interface Attributable {
	val attrId: Int
}
