/*
 * A stateless singleton per-element formatter; leftJoinIndex 2 and rightJoinIndex 5 give "2->5",
 * with no spaces.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import com.syrodex.optimum.skynet.retail.model.`in`.OSEImagePanoramaOrder

/**
 * Formats one join as left index, arrow, right index, for example "0->1".
 */
internal object PanoramaOrderTransform : (OSEImagePanoramaOrder) -> CharSequence {
    override fun invoke(it: OSEImagePanoramaOrder): CharSequence {
        return "${it.leftJoinIndex}->${it.rightJoinIndex}"
    }
}
