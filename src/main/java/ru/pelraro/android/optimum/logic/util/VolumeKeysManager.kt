/*
 * Reads and writes the agent's up and down volume-key action attributes and maps the stored value
 * to a VolumeKeysAction. Stored values are cached in actionUp and actionDown after the first
 * non-null read from Persons, and attribute definitions are cached by id. clearCache drops both
 * caches. The setters change the agent's attribute, send the agent to Persons.update and refresh
 * the value cache.
 */
package ru.pelraro.android.optimum.logic.util

import android.util.SparseArray
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.AttributeKey
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.Persons

object VolumeKeysManager
{

    // Only non-null values are cached, so a missing agent value is read again on every key press.
    private var actionUp: AttributeValue? = null
    private var actionDown: AttributeValue? = null

    // Ids whose creation failed hold EmptyAttribute, so creation is not retried until clearCache.
    private val attributesCache = SparseArray<Attribute>(2)

    @JvmStatic
    fun clearCache(){
        actionUp = null
        actionDown = null
        attributesCache.clear()
    }

    @JvmStatic
    fun onUp(): VolumeKeysAction {
        val attrValue = actionUp ?: valueForUp?.apply {
            actionUp = this
        }
        return getKeyAction(attrValue)
    }

    @JvmStatic
    fun onDown(): VolumeKeysAction {
        val attrValue = actionDown ?: valueForDown?.apply {
            actionDown = this
        }
        return getKeyAction(attrValue)
    }

    private fun getKeyAction(attributeValue: AttributeValue?): VolumeKeysAction {
        var action: VolumeKeysAction
        if (attributeValue == null) {
            action = VolumeKeysAction.None
        } else {
            // A value id of 16000134 gives StartScanner; an id in no attrValues list gives None.
            action = VolumeKeysAction.values().find { volumeKeyAction ->
                attributeValue.id() in volumeKeyAction.attrValues
            } ?: VolumeKeysAction.None
        }
        return action
    }

    private fun getAttribute(attrId: Int): Attribute {
        return attributesCache[attrId] ?: (Attribute.create(attrId) ?: EmptyAttribute).apply {
            attributesCache.put(attrId, this)
        }
    }

    // 16000320 - volume key "up" action attribute, 16000319 - volume key "down" action attribute
    @JvmStatic
    val isHasAttributes: Boolean
        get()
        {
            // True only when both attributes were created, since a failed creation is cached as
            // EmptyAttribute.
            return (arrayOf(getAttribute(16000320), getAttribute(16000319))
                .find { attribute: Attribute -> attribute == EmptyAttribute } == null)
        }

    fun getActionForUpTitle(): String = kotlin.run { getAttribute(16000320).name() }

    fun getActionForDownTitle(): String = kotlin.run { getAttribute(16000319).name() }

    @JvmStatic
    val actionsForUp: Array<String>
        get() = entriesFor(16000320)

    @JvmStatic
    val actionsForDown: Array<String>
        get() = entriesFor(16000319)

    private fun entriesFor(attrId: Int): Array<String> {
        // Entries are the value texts, the same strings setActionForUp and setActionForDown match
        // by name.
        return getAttribute(attrId).values()?.let { attributes ->
            attributes.map { it.text }.toTypedArray()
        } ?: emptyArray()
    }

    @JvmStatic
    val valueForUp: AttributeValue?
        get() = valueFor(16000320)

    @JvmStatic
    val valueForDown: AttributeValue?
        get() = valueFor(16000319)

    // Reads straight from the agent with no caching.
    private fun valueFor(attrId: Int): AttributeValue? = Persons.getAgentAttribute(attrId)

    @JvmStatic
    fun setActionForUp(name: String){
        // A name that matches no value leaves null here, so the next onUp reads the agent again.
        actionUp = setActionForAgent(16000320, name)
    }

    @JvmStatic
    fun setActionForDown(name: String){
        actionDown = setActionForAgent(16000319, name)
    }
    private fun setActionForAgent(attrId: Int, name: String): AttributeValue? {
        val attribute = getAttribute(attrId)
        // The first value whose text equals name is used.
        val value = attribute.values()?.find { it.text == name }
        Persons.getAgent().apply {
            val attributes = attributes()
            val attributeKey = attributes.findAttributeKey(attrId)
            // The old key is removed first; if no value matched, the attribute stays removed.
            attributeKey?.let { attributes.remove(it) }
            value?.let {
                // The existing key is reused, or a new one is built with the agent's ownerDistId.
                attributes.setValue(attributeKey ?: AttributeKey(attrId, ownerDistId), it)
            }
            Persons.update(this)
        }
        return value
    }

    private object EmptyAttribute : Attribute()
}
