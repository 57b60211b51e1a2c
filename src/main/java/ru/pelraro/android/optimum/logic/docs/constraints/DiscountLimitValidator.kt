/*
 * Rejects an items document whose discount manager reports items over their limits, throwing an
 * exception that carries those items; other documents pass.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.ItemsDocument

class DiscountLimitValidator : IConstraint {
    override fun check(doc: Document?) {
        val document = doc as? ItemsDocument ?: return
        val limitedItems = document.discountManager?.checkLimits(document) ?: return
        if (limitedItems.isNotEmpty())
            throw DiscountLimitAcceptException(limitedItems)
    }
}
