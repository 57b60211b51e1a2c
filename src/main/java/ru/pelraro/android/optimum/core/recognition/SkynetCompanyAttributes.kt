/*
 * Sets one integer attribute inside a JSON document and returns the updated text.
 * updateCompanyAttributes parses the input, falling back to a minimal object when the input is
 * blank or unparsable. processObject and processArray then walk every nested object and array, and
 * each array stored under the company_attributes key is passed to updateArray, which edits or
 * appends the matching entry. If the walk finds no such array at any depth, a new one holding only
 * the new entry is added at the root.
 */
package ru.pelraro.android.optimum.core.recognition

import android.os.SystemClock

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import ru.pelraro.android.optimum.core.log.Logger

object SkynetCompanyAttributes {
    private const val TAG = "SkynetCompanyAttributes"
    private const val DEFAULT_JSON = "{\"struct_version\":1}"
    private const val COMPANY_ATTRIBUTES = "company_attributes"
    private const val COMPANY_ATTR_ID = "attr_id"
    private const val COMPANY_ATTR_VALUE = "attr_value"

    fun updateCompanyAttributes(prevJsonRaw: String?, attrId: Int, newAttrValue: Int): String {
        val t0 = SystemClock.elapsedRealtime()
        // Null or blank input is replaced by the default object, so parsing never starts from an
        // empty string.
        val prevJson = prevJsonRaw.takeUnless { it.isNullOrBlank() } ?: DEFAULT_JSON
        val obj: JSONObject = try {
            JSONObject(prevJson)
        } catch (e: JSONException) {
            // Malformed input is discarded rather than rethrown, so any attributes it held are
            // lost and the result starts again from struct_version alone.
            JSONObject(DEFAULT_JSON)
        }
        if (!processObject(obj, attrId, newAttrValue)) {
            // no company_attributes node was found: create it underneath the root object
            obj.put(
                COMPANY_ATTRIBUTES,
                JSONArray().apply {
                    put(createAttr(attrId, newAttrValue))
                }
            )
        }
        // The logged duration covers parsing, the tree walk and the edit, but not the final
        // serialisation.
        Logger.debug(TAG, "Set $attrId = $newAttrValue (took ${SystemClock.elapsedRealtime() - t0} ms)")
        return obj.toString()
    }

    private fun processObject(obj: JSONObject, attrId: Int, newAttrValue: Int): Boolean {
        var result = false
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = obj.get(key)
            // Every company_attributes array anywhere in the tree is updated, not just the first
            // one. The same array then falls into the JSONArray branch below, so
            // company_attributes nodes nested inside its entries are reached too.
            if (key == COMPANY_ATTRIBUTES && value is JSONArray) {
                updateArray(value, attrId, newAttrValue)
                result = true
            }
            if (value is JSONObject) {
                if (processObject(value, attrId, newAttrValue)) {
                    result = true
                }
            } else if (value is JSONArray) {
                if (processArray(value, attrId, newAttrValue)) {
                    result = true
                }
            }
        }
        return result
    }

    private fun processArray(array: JSONArray, attrId: Int, newAttrValue: Int): Boolean {
        var result = false
        val len = array.length()
        for (i in 0 until len) {
            val value = array.get(i)
            if (value is JSONObject) {
                if (processObject(value, attrId, newAttrValue)) {
                    result = true
                }
            } else if (value is JSONArray) {
                if (processArray(value, attrId, newAttrValue)) {
                    result = true
                }
            }
        }
        return result
    }

    private fun updateArray(array: JSONArray, attrId: Int, newAttrValue: Int) {
        val len = array.length()
        var found = false
        for (i in 0 until len) {
            array.optJSONObject(i)?.let { attr ->
                if (attr.optInt(COMPANY_ATTR_ID, -1) == attrId) {
                    // The value is written only when it differs; a missing value reads as -1. For
                    // example, with [{attr_id:5, attr_value:1}], calling set(5, 2) rewrites that
                    // value to 2.
                    if (attr.optInt(COMPANY_ATTR_VALUE, -1) != newAttrValue) {
                        attr.put(COMPANY_ATTR_VALUE, newAttrValue)
                    }
                    found = true
                }
            }
        }
        // The entry is appended only when nothing in this array matched. For example, setting 7 on
        // [{attr_id:5, ...}] leaves the array with two entries.
        if (!found) {
            array.put(createAttr(attrId, newAttrValue))
        }
    }

    private fun createAttr(attrId: Int, newAttrValue: Int): JSONObject {
        return JSONObject()
            .put(COMPANY_ATTR_ID, attrId)
            .put(COMPANY_ATTR_VALUE, newAttrValue)
    }
}
