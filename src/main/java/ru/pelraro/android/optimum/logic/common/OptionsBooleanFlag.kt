/*
 * Backs a Boolean property with the presence of a named entry in Options: the property is true
 * when the entry exists. The first read loads the stored state once and caches it, and later reads
 * return the cache. Writes update the cache and add or remove the entry only when the value
 * changes.
 */
package ru.pelraro.android.optimum.logic.common

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import ru.pelraro.android.optimum.logic.log.Logger

class OptionsBooleanFlag(
    private val name: String
) : ReadWriteProperty<Any?, Boolean> {

    private var initialized = false
    private var value = false

    /**
     * This is evaluated at most once, so Options is queried for the name at most once per
     * delegate.
     */
    private val lazyValue by lazy {
        Options.getInstance().isExists(name)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        if (!initialized) {
            value = lazyValue
            Logger.info(TAG, "Loaded %s: %b", name, value)
            initialized = true
        }
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        // Compared against the cached value, or the stored flag if nothing has been read yet.
        val changed = (if (initialized) this.value else lazyValue) != value
        this.value = value
        initialized = true
        Logger.info(TAG, "Set %s = %b", name, value)
        // Only touch the stored options when the value actually changes
        if (changed) {
            if (value) {
                // Any stored text counts as set, because reads check only whether the entry exists
                // and ignore its content.
                Options.getInstance().set(name, "1")
            } else {
                Options.getInstance().remove(name)
            }
        }
    }

    companion object {
        private const val TAG = "FaithfulTimeOptions"
    }
}
