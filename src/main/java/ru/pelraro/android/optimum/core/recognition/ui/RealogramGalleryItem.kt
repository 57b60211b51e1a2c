/*
 * Holds one gallery group: its title, resolved icon path, display colour and full photo paths,
 * with startPosition set by the caller.
 */
package ru.pelraro.android.optimum.core.recognition.ui

import ru.pelraro.android.optimum.common.util.Convert
import ru.pelraro.android.optimum.logic.prefs.PathManager

class RealogramGalleryItem(
    val title: String, localIconPath: String, colorBgr: Int
) {
    private val _photos = mutableListOf<String>()
    /**
     * A read-only view of the list that addPhoto fills.
     */
    val photos get() = _photos as List<String>

    val iconPath: String = if (localIconPath.isNotEmpty()) {
        PathManager.getFullPath(localIconPath)
    } else {
        ""
    }

    /**
     * White (0xffffffff) becomes opaque black; every other value is converted from BGR order.
     */
    val color: Int = if (colorBgr != 0xffffffff.toInt()) {
        Convert.bgrToRgb(colorBgr)
    } else {
        0xff000000.toInt()
    }

    var startPosition: Int = 0

    fun addPhoto(localPath: String) {
        val fullPath = PathManager.getFullPath(localPath)
        _photos.add(fullPath)
    }
}
