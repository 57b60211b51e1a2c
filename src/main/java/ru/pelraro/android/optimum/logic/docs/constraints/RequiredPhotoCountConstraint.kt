/*
 * Blocks acceptance of a recognition document that has fewer photo attachments than its
 * merchandising type demands, unless a reason for fewer photos is recorded. The minimum comes from
 * a document type attribute, which may point to a client attribute instead. The companion helpers
 * reuse that calculation, so callers can ask beforehand whether photos are required.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import ru.pelraro.android.optimum.logic.DocumentType
import ru.pelraro.android.optimum.logic.Person
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.R
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.recognition.Recognition

/**
 * Constraint to check required photo count.
 */
class RequiredPhotoCountConstraint : IConstraint {

    /**
     * Matches the {NeedFotos} placeholder in any letter case, with optional spaces inside the
     * braces, and is compiled only on first use.
     */
    private val regex: Regex by lazy {
        Regex("\\{\\s*NeedFotos\\s*\\}", RegexOption.IGNORE_CASE)
    }

    override fun check(doc: Document?) {
        val recognitionDoc = doc as? Recognition
        if (recognitionDoc == null)
            return

        // 16000405: reason given for fewer photos
        if (recognitionDoc.attributes.getActualValue(16000405) != null)
            return

        val minPhotoCount = getMinPhotoCount(recognitionDoc.type(), recognitionDoc.client)
        val realPhotoCount = recognitionDoc.attachments.size()
        // Example: a minimum of 5 with 3 attachments gives 2, so the exception is thrown; a
        // minimum of 0 or less never throws.
        val photoCountDiff = minPhotoCount - realPhotoCount

        if (photoCountDiff <= 0)
            return;

        throw InsufficientPhotoCountException(
            recognitionDoc.type().name(),
            getLocalizedMessage(recognitionDoc, minPhotoCount),
            R.string.warning_text_for_fewer_photos,
            minPhotoCount
        )
    }

    /**
     * Returns null when neither the document type nor the agent defines a template, so the
     * exception formats its string resource with the count instead.
     */
    private fun getLocalizedMessage(document: Recognition, minPhotoCount: Int): String? {
        // 16000406: message template, taken from the document type or else from the agent
        val localizedText = document.type().attributes()
            .getFirstValue(16000406)?.text
            ?: Persons.getAgent().attributes().getFirstValue(16000406)?.text
            ?: return null

        // Example: "Take { needfotos } photos" with a minimum of 4 becomes "Take 4 photos".
        return regex.replace(localizedText, minPhotoCount.toString()).trim()
    }

    companion object {

        @JvmStatic
        fun hasPhotoRequirement(documentType: DocumentType?, client: Person?): Boolean {
            return getMinPhotoCount(documentType, client) > 0
        }

        @JvmStatic
        fun hasReasonForFewPhotos(document: Recognition): Boolean {
            val type = document.type()
            // Because && short-circuits, the reason attribute is read only when the minimum is
            // positive.
            val reasonForFewPhotos by lazy { document.attributes.getActualValue(16000405) }
            val minPhotoCount = getMinPhotoCount(type, document.client)

            return minPhotoCount > 0 && reasonForFewPhotos != null
        }

        private fun getMinPhotoCount(documentType: DocumentType?, client: Person?): Int {
            if (documentType == null || !documentType.isMerchandising)
                return 0

            // 16000404: required photo count; a negative value refers to a client attribute id
            val requiredPhotoCountAttribute = documentType.attributes()
                .getFirstValue(16000404) ?: return 0

            var requiredPhotoCount = requiredPhotoCountAttribute.integer
            // Example: -12 reads client attribute 12; a value of 3 there becomes the minimum,
            // while a negative value leaves -12, which every caller treats as no requirement.
            if (requiredPhotoCount < 0) {
                val relativePhotoCountAttrId = -1 * requiredPhotoCount

                client?.attributes()?.getFirstValue(relativePhotoCountAttrId)?.let {
                    if (it.integer >= 0)
                        requiredPhotoCount = it.integer
                } ?: run {
                    // Runs only when the client is null or lacks that attribute, not when the
                    // attribute holds a negative value.
                    Logger.warn("RequiredPhotoCountConstraint", "Unable to check required photo count: client in null for specified document type " + documentType.id())
                }
            }

            return requiredPhotoCount
        }
    }
}
