/*
 * Hands out the one shared saver object, which writes attachment paths into the database.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

class AttachmentFileDbSaverFactory {
    companion object {

        fun create(): AttachmentFileDbSaver {
            return AttachmentFileDbSaverInDbAndStorage
        }

    }
}
