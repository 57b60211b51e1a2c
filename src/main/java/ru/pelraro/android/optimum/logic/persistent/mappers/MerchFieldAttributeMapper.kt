/*
 * Maps one DS_Attributes row, chosen by attribute id, onto a MerchFieldAttribute through the
 * reflection-based base mapper.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper
import ru.pelraro.android.optimum.logic.MerchFieldAttribute

class MerchFieldAttributeMapper @Throws(java.io.InvalidClassException::class, NoSuchMethodException::class)
    constructor(): ReflectionMapper<MerchFieldAttribute>() {
    /**
     * OnChange and isHide are not read from the table; they come back as the constant columns NULL
     * and 0.
     */
    override fun getFetchQuery(): String {
        return "SELECT " +
                "\tAttrID, " +
                "\tAttrTypeID, " +
                "\tAttrName, " +
                "\tAttrShortName, " +
                "\tAttrSetAccess, " +
                "\tAttrSystemFlag, " +
                "\tSort,   AttrMin,    AttrMax,    NULL AS OnChange,    0 AS isHide " +
                "FROM DS_Attributes " +
                "WHERE AttrID = ?"
    }

    /**
     * The single id argument fills the query's only placeholder.
     */
    override fun getParameters(id: Any): Array<Any> {
        return arrayOf(id);
    }
}
