/*
 * A stateless singleton supplier; the agent attribute is read again on every call rather than
 * once.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import ru.pelraro.android.optimum.logic.Persons

/**
 * True unless agent attribute 16000279 is set; it defaults to false when missing.
 */
internal object GenerateVisitExidInitializer : () -> Boolean {
    override fun invoke(): Boolean {
        return !Persons.getAgentAttributeBoolean(16000279, false)
    }
}
