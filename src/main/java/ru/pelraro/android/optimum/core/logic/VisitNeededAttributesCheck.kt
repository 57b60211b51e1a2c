/*
 * Returns true only when the agent attribute equals value and the client has at least one
 * non-boolean, editable, required attribute with no actual value.
 */
package ru.pelraro.android.optimum.core.logic

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.core.data.ClientViewData
import ru.pelraro.android.optimum.logic.Person
import ru.pelraro.android.optimum.logic.Persons

object VisitNeededAttributesCheck {

    /**
     * Проверяет, есть ли у клиента незаполненные обязательные редактируемые атрибуты.
     */
    @JvmStatic
    fun isNeedToFillAttributes(client: Person, value: Int): Boolean {
        // проверка значения атрибута агента
        if (Persons.getAgentAttributeInteger(16000137) != value) {
            // Any other agent value returns false without looking at the client.
            return false
        }

        val attributes = Persons.getClientsAttributes(client)

        for (attribute in attributes) {
            if (!attribute.isBoolean && ClientViewData.isAttributeEditable(attribute) && attribute.isRequired) {
                val actualValue = client.attributes().getActualValue(attribute.id())

                if (actualValue == null) {
                    return true
                }
            }
        }

        return false
    }
}
