/*
 * Rule that loads discount values as its condition objects, looked up by the ID it is given. It
 * also keeps an image collection for an ObjId built from 17 and this rule's id(). The image
 * collection is fetched lazily on first access and reused afterwards.
 */
package ru.pelraro.android.optimum.logic.tradeconditions

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.ObjectImagesCollection
import ru.pelraro.android.optimum.logic.ObjectsImages
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount

class ProductIconRule : Rule<Discount>() {

    override fun name(): String {
        return javaClass.simpleName
    }

    val images: ObjectImagesCollection
            by lazy {
                ObjectsImages.getObjectImagesCollection(ObjId(17, id()));
            }

    override fun getConditionObjects(id: Int): List<Discount> {
        // Uses the id argument, not this rule's id(). The query result is returned as is.
        return PersistentFacade.getInstance().getCollection(Discount::class.java, DbOperations.getDiscountValues(id))
    }

    companion object {
        const val TYPE_ID = 16000091
    }
}
