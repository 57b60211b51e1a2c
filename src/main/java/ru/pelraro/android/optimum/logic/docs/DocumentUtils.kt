/*
 * Static helpers for documents: one filters a client's legal persons by their blocking for a
 * document type, and one produces upper-case random UUID strings.
 */
package ru.pelraro.android.optimum.logic.docs

import java.util.Locale
import java.util.UUID

import ru.pelraro.android.optimum.logic.DocumentType
import ru.pelraro.android.optimum.logic.Person

@Suppress("UNUSED")
class DocumentUtils {

    companion object {

        @JvmStatic
        fun getNonBlockedLegalPersons(client: Person, documentType: DocumentType): List<Person> {
            // The removal changes client.legalPersons itself, because apply returns that same list
            // rather than a copy.
            return client.legalPersons.apply {
                removeIf { legalPerson -> legalPerson.blocking.any { it.isBlocked(null, documentType) } }
            }
        }

        @JvmStatic
        fun generateGuid(): String {
            return UUID.randomUUID().toString().uppercase(Locale.getDefault())
        }
    }
}
