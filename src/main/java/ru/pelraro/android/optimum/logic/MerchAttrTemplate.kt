/*
 * Holds one attribute template row loaded through database field mapping, and decides whether an
 * item's attributes satisfy it. When the row asks for it, the item and the client must also share
 * at least one value of that attribute; the companion loads every row through the persistent
 * facade.
 */
package ru.pelraro.android.optimum.logic

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField
import ru.pelraro.android.optimum.logic.persistent.DbOperations

class MerchAttrTemplate {
    @field:DatabaseField(name = "AttrId")
    var attrId: Int = 0
        private set

    @field:DatabaseField(name = "TemplateId")
    var templateId: Int = 0
        private set

    @field:DatabaseField(name = "NeedClientAttr")
    var needClientAttr: Boolean = false
        private set

    fun check(itemAttrs: EntityAttributesCollection?, client: Person): Boolean {
        if (itemAttrs != null && itemAttrs.contains(this.attrId)) {
            if (this.needClientAttr) {
                val itemAttrsValues = itemAttrs.valuesOf(this.attrId).map { it.id() }
                val clientAttrsValues = client.attributes().valuesOf(this.attrId).map { it.id() }
                // Compares value ids rather than value objects. Example: item ids {3,5} and client
                // ids {5,7} intersect in {5}, so this returns true, while {3} and {7} return
                // false.
                return itemAttrsValues.intersect(clientAttrsValues.toSet())
                    .isNotEmpty()
            }
            return true
        }
        return false
    }


    companion object {
        fun getAttrTemplates(): ArrayList<MerchAttrTemplate> = PersistentFacade.getInstance().getCollection(MerchAttrTemplate::class.java, DbOperations.getAttributeColorTemplates())
    }
}
