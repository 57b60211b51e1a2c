/*
 * A stateless singleton, so one instance serves every join; each attachment contributes its
 * fullFileName unchanged.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import ru.pelraro.android.optimum.logic.DocumentAttachment

/**
 * Gives the full file path of each attachment when a list of them is joined.
 */
internal object AttachmentFileNameTransform : (DocumentAttachment) -> CharSequence {
    override fun invoke(it: DocumentAttachment): CharSequence {
        return it.fullFileName
    }
}
