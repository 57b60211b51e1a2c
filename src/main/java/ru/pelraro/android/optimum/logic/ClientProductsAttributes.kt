/*
 * Holds per-client attribute values for products, keyed by product id, and merges them over
 * product-level attributes. add fills the per-product collections. addOverrideAttribute marks
 * attribute ids whose client values replace the product's values instead of joining them.
 * getCombined applies this to one object, and combine applies it to a whole map of products.
 */
package ru.pelraro.android.optimum.logic

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject

@PersistentObject(table = "DS_FacesItemsAttributes")
class ClientProductsAttributes {
    private val _attributes = HashMap<Int, EntityAttributesCollection>()
    private val _overrideAttributes = HashSet<Int>()

    /**
     * Creates the product's collection on first use, then sets the value in it.
     */
    fun add(productId: Int, key: AttributeKey, value: AttributeValue?) {
        if (!_attributes.containsKey(productId)) {
            _attributes[productId] = EntityAttributesCollection()
        }
        val o = _attributes[productId]
        o!!.setValue(key, value)
    }

    fun addOverrideAttribute(attrId: Int) {
        _overrideAttributes.add(attrId)
    }

    fun getCombined(
        objId: ObjId,
        byItem: EntityAttributesCollection
    ): EntityAttributesCollection {
        // Only objects of dictionary 1 receive client values; every other object gets byItem back
        // unchanged.
        if (objId.dictId != 1) {
            return byItem
        }
        val collection = _attributes[objId.id]
        if (collection != null && collection.count != 0) {
            val attributes = byItem.clone() as EntityAttributesCollection
            val keys = collection.keys
            val ids = ArrayList<Int>()
            for (key in keys)
                ids += key.attrId
            val overrideAttributes = ArrayList<Int>()
            for (id in ids)
                if (_overrideAttributes.contains(id)) {
                    overrideAttributes += id
                }
            // For override attributes, all existing values are removed first, so the client's
            // values replace them. For example, if byItem has values a and b for attribute 5, the
            // client has c, and 5 is an override, the result holds only c. Without the override it
            // would hold a, b and c.
            for (id in overrideAttributes)
                attributes.iteratorValuesOf(id).asSequence().map { it.key }.toList().forEach { attributes.remove(it) }
            // A client value is set only when that attribute does not already hold it.
            for ((fact, value) in collection) {
                val valuesOf = attributes.valuesOf(fact.attrId)
                if (!valuesOf.contains(value)) {
                    attributes.setValue(fact, value)
                }
            }
            return attributes
        }
        return byItem
    }

    /**
     * Products in the argument pass through getCombined. Products that have only client data are
     * added with their client collection as it stands.
     */
    fun combine(productAttributes: HashMap<Int, EntityAttributesCollection>): HashMap<Int, EntityAttributesCollection> {
        val map = HashMap<Int, EntityAttributesCollection>()
        for (entry in productAttributes.entries) {
            map[entry.key] = getCombined(ObjId(1, entry.key), entry.value)
        }
        val attributes = _attributes
        val map2 = LinkedHashMap<Int, EntityAttributesCollection>()
        for ((key, value) in attributes.entries) {
            if (!productAttributes.containsKey(key)) {
                map2[key] = value
            }
        }
        for (entry in map2)
            map[entry.key] = entry.value
        return map
    }
}
