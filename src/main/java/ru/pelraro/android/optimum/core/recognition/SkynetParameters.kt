/*
 * Fills a JSON text template by replacing each %tag% placeholder with a value taken from a
 * recognition document, its photo attachment, the editing session's script or an optional product
 * tree item. build first checks every placeholder against the two tag tables and returns null on
 * the first unknown or malformed one. Only after that does it substitute values. Tag names are
 * lowercased before lookup, so case in the template does not matter. Simple tags match a table key
 * exactly, while combined tags match by prefix and carry a numeric attribute id after it.
 */
package ru.pelraro.android.optimum.core.recognition

import kotlin.text.Regex
import org.json.JSONObject
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.states.SessionManager
import ru.pelraro.android.optimum.logic.DocumentAttachment
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem
import ru.pelraro.android.optimum.logic.recognition.Recognition
import ru.pelraro.android.optimum.logic.scripts.Script

class SkynetParameters(
    private val doc: Recognition,
    private val attachment: DocumentAttachment,
    private val editingManager: SessionManager?,
    private val productItem: ProductTreeItem?,
    private val template: String?
) {
    /**
     * Built once on first use and added to every log line to identify the document and client.
     */
    private val logTagSuffix: String by lazy {
        "docId: ${doc.id}; client: ${doc.client?.name()}"
    }

    /**
     * Null when there is no session manager; script tags then produce the text "null".
     */
    private val script: Script? by lazy { editingManager?.script }

    fun build(): String? {
        val startTime = System.currentTimeMillis()
        val json = template?.trim()

        if (json.isNullOrEmpty()) {
            return null // шаблон пуст
        }

        // Validation is a separate pass, so no value is computed for a template that will be
        // rejected; for example "%faceattr12%" passes and "%faceattrX%" fails.
        regex.findAll(json).forEach { matches ->
            if (!isValidTag(matches.groupValues[1].lowercase())) {
                return null // в шаблоне есть неизвестный тег
            }
        }

        // Any exception while filling values is logged with the template and makes the result
        // null. Each value is escaped as JSON string content, so quotes, backslashes and line
        // breaks in names, addresses or attribute texts stay inside the template's string.
        return runCatching {
            json.replace(regex) { matchResult ->
                JSONObject.quote(getAttributeValue(matchResult.groupValues[1])).removeSurrounding("\"")
            }
        }.onFailure {
            Logger.error(TAG, "Error preparing JSON for $logTagSuffix in ${System.currentTimeMillis() - startTime} ms:\n$json", it)
        }.onSuccess {
            Logger.info(TAG, "JSON generated for $logTagSuffix in ${System.currentTimeMillis() - startTime} ms:\n$it")
        }.getOrNull()
    }

    /**
     * For simple tags, a missing object in a nullable chain ending in toString() yields the text
     * "null", while item tags fall back to "0" and attribute tags fall back to "".
     */
    private fun getAttributeValue(rowTag: String): String {
        val tag = rowTag.lowercase()
        val (key, valueType) = getAllowedKeyType(tag)
        // The digits after the key become the attribute id, e.g. "DocAttr7" becomes "docattr7",
        // key "docattr", id 7. toInt relies on build having rejected non-numeric suffixes; if it
        // throws here, build returns null.
        val attrId = if (valueType.isCombinedTag) tag.removePrefix(key).toInt() else -1

        return when (valueType) {
            ValueType.DOC_TYPE_ID -> doc.type.toString()
            ValueType.DOC_TYPE_NAME -> doc.type()?.name().toString()
            ValueType.SCRIPT_ID -> script?.id().toString()
            ValueType.SCRIPT_NAME -> script?.name().toString()
            ValueType.FOTO_GUID -> attachment.guid.toString()
            // Joins the three parts of doc.id with underscores, e.g. parts 1, 2 and 3 give
            // "1_2_3".
            ValueType.DOC_ID -> with(doc.id) { "${ownerDistId()}_${agentId()}_${id()}" }
            ValueType.FACE_ID -> doc.client?.id().toString()
            ValueType.FACE_EX_ID -> doc.client?.exId().toString()
            ValueType.FACE_NAME -> doc.client?.name().toString()
            ValueType.FACE_ADDR -> doc.client?.address.toString()
            ValueType.FACE_ATTR -> doc.client?.attributes()?.getActualValue(attrId)?.text ?: ""
            ValueType.AGENT_ATTR -> doc.agent?.attributes()?.getActualValue(attrId)?.text ?: ""
            ValueType.DOC_ATTR -> doc.attributes?.getActualValue(attrId)?.text ?: ""
            ValueType.AGENT_ID -> doc.agent?.id().toString()
            ValueType.AGENT_EX_ID -> doc.agent?.exId().toString()
            ValueType.AGENT_NAME -> doc.agent?.name().toString()
            ValueType.ITEM_ID -> productItem?.id()?.toString() ?: "0"
            ValueType.ITEM_EX_ID -> productItem?.exId()?.toString() ?: "0"
        }
    }

    /**
     * An exact match on a simple tag is tried before a prefix match on a combined tag.
     * IllegalTagException is thrown when neither fits, and isValidTag turns that into false.
     */
    private fun getAllowedKeyType(tag: String): Map.Entry<String, ValueType> {
        return allowedSimpleTags.entries.find { it.key == tag }
            ?: allowedCombinedTags.entries.find { tag.startsWith(it.key) }
            ?: throw IllegalTagException(tag)
    }

    /**
     * Returns true for a known simple tag, or for a combined tag whose remainder parses as an Int;
     * a bare "agentattr" leaves "" and fails. Each rejection logs a warning.
     */
    private fun isValidTag(tag: String): Boolean {
        val tagInfo = runCatching { getAllowedKeyType(tag) }
            .onFailure { Logger.warn(TAG, "Invalid tag: \"$tag\" $logTagSuffix") }
            .getOrNull() ?: return false

        return if (tagInfo.value.isCombinedTag) {
            tag.removePrefix(tagInfo.key).toIntOrNull().also { attrId ->
                if (attrId == null) {
                    Logger.warn(TAG, "Can't convert attrID to Integer: \"${tag.removePrefix(tagInfo.key)}\" in tag \"$tag\" $logTagSuffix")
                }
            } != null
        } else true
    }

    /**
     * isCombinedTag marks the types whose tag ends with an attribute id and is therefore matched
     * by prefix.
     */
    enum class ValueType(val isCombinedTag: Boolean = false) {
        DOC_TYPE_ID,
        DOC_TYPE_NAME,

        SCRIPT_ID,
        SCRIPT_NAME,

        FOTO_GUID,

        DOC_ID,

        FACE_ID,
        FACE_EX_ID,
        FACE_NAME,
        FACE_ADDR,
        FACE_ATTR(true),

        AGENT_ATTR(true),

        DOC_ATTR(true),

        AGENT_ID,
        AGENT_EX_ID,
        AGENT_NAME,

        ITEM_ID,
        ITEM_EX_ID
    }

    class IllegalTagException(val tag: String) : Exception()

    companion object {
        private const val TAG = "SkynetParameters"
        /**
         * Matches a non-empty name between two percent signs that contains no percent sign or line
         * break; group 1 is the name.
         */
        private val regex = "%([^%\n]+)%".toRegex()

        /**
         * Keys are lowercase because tags are lowercased before lookup.
         */
        val allowedSimpleTags: Map<String, ValueType> = mapOf(
            "doctypeid" to ValueType.DOC_TYPE_ID,
            "doctypename" to ValueType.DOC_TYPE_NAME,
            "scriptid" to ValueType.SCRIPT_ID,
            "scriptname" to ValueType.SCRIPT_NAME,
            "fotoguid" to ValueType.FOTO_GUID,
            "docid" to ValueType.DOC_ID,
            "faceid" to ValueType.FACE_ID,
            "faceexid" to ValueType.FACE_EX_ID,
            "facename" to ValueType.FACE_NAME,
            "faceaddr" to ValueType.FACE_ADDR,
            "agentid" to ValueType.AGENT_ID,
            "agentexid" to ValueType.AGENT_EX_ID,
            "agentname" to ValueType.AGENT_NAME,
            "itemid" to ValueType.ITEM_ID,
            "itemexid" to ValueType.ITEM_EX_ID
        )

        /**
         * Each key is followed by an integer attribute id in the template, as in "faceattr5".
         */
        val allowedCombinedTags: Map<String, ValueType> = mapOf(
            "faceattr" to ValueType.FACE_ATTR,
            "agentattr" to ValueType.AGENT_ATTR,
            "docattr" to ValueType.DOC_ATTR
        )
    }
}
