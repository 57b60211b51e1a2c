package ru.pelraro.android.optimum.logic.recognition

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.DocumentAttachment

/**
 * Фото, загруженное или находящееся в сессии скайнет-процесса для распознавания
 */
data class SkynetProcessPhoto(
    val attachment: DocumentAttachment
) {

    var isCompleted: Boolean = false
        private set

    /**
     * Captured once at construction; later changes to the attachment's file name are not
     * reflected.
     */
    val path: String = attachment.fullFileName

    private fun save() {
        PersistentFacade.getInstance().put(this, null)
    }

    /** Процесс анализа фото начался, соответствующие данные сохранены */
    fun onStart() = save()


    /** Процесс анализа фото завершен, данные сохранены */
    fun onCompleted() {
        // Set before saving so the stored record already shows completion.
        isCompleted = true
        save()
    }

}
