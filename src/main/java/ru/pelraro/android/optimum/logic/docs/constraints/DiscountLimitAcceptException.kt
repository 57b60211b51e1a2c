/*
 * Accept failure carrying document items, each paired with an integer, from a discount limit
 * check.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import android.util.Pair

import ru.pelraro.android.optimum.logic.docs.DocumentItem
import ru.pelraro.android.optimum.logic.exception.AcceptException

class DiscountLimitAcceptException(val list: List<Pair<DocumentItem, Int>>) : AcceptException()
