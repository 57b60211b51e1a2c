/*
 * Keeps the queue of documents awaiting automatic recognition in the temp_RecognitionQueue table
 * through PersistentFacade, along with a flag string stored under an options key. load returns
 * rows in ROWID order, add stores an item, remove deletes one document's rows, and clear wipes
 * both the table and the flags.
 */
package ru.pelraro.android.optimum.logic.recognition

import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.common.Options
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.log.LoggerSource

/**
 * Очередь документов на автоматическую обработку для процесса распознавания.
 */
data class RecognitionQueue(
    val docID: Document.ID,
    val isBackground: Boolean
) {

    companion object {

        private const val TAG = "RecognitionQueue"
        /**
         * Options key for the flag string written by saveRecognitionBlock and read by
         * restoreRecognitionBlock.
         */
        private const val KEY_RECOGNITION_BLOCK = "RecognitionBlock"

        @JvmStatic
        fun clear() {
            PersistentFacade.getInstance()
                .query(DbOperation("DELETE FROM temp_RecognitionQueue"))
            Options.getInstance().remove(KEY_RECOGNITION_BLOCK)
            Logger.debug(TAG, "Recognition queue cleared (from ${LoggerSource.getSource(4)})")
        }

        @JvmStatic
        fun load(): List<RecognitionQueue> {
            // A null collection becomes an empty list.
            return PersistentFacade.getInstance().getCollection(
                RecognitionQueue::class.java,
                DbOperation("SELECT * FROM temp_RecognitionQueue ORDER BY ROWID")
            ) ?: emptyList()
        }

        @JvmStatic
        fun add(item: RecognitionQueue) {
            PersistentFacade.getInstance().put(item, null)
        }

        @JvmStatic
        fun remove(docId: Document.ID?) {
            // A null ID deletes nothing.
            docId ?: return
            // Rows match on all three ID parts, with agentId bound to MasterFID.
            PersistentFacade.getInstance().query(
                DbOperation(
                    "DELETE FROM temp_RecognitionQueue WHERE DocID = ? AND MasterFID = ? AND OwnerDistId = ?",
                    docId.id(), docId.agentId(), docId.ownerDistId()
                )
            )
        }

        @JvmStatic
        fun hasInCompleted(): Boolean {
            val queueCount = PersistentFacade.getInstance()
                .getSingle(Int::class.javaObjectType, DbOperation("SELECT COUNT(*) FROM temp_RecognitionQueue"))
            // A null count is treated as an empty queue.
            return if (queueCount != null) {
                Logger.debug(TAG, "Recognition queue: $queueCount")
                queueCount > 0
            } else {
                Logger.debug(TAG, "Recognition queue is null")
                false
            }
        }

        /**
         * Each flag becomes one character in argument order, so (true, false, true) is stored as
         * "101".
         */
        @JvmStatic
        fun saveRecognitionBlock(vararg values: Boolean) =
            Options.getInstance().set(KEY_RECOGNITION_BLOCK, values.map {
                if (it) '1' else '0'
            }.joinToString(separator = ""))

        /**
         * "101" gives [true, false, true]; a missing key gives an empty array, and any character
         * other than '1' reads as false.
         */
        @JvmStatic
        fun restoreRecognitionBlock(): BooleanArray = Options.getInstance()
            .get(KEY_RECOGNITION_BLOCK, "")
            .toCharArray()
            .map { it == '1' }
            .toBooleanArray()
    }
}
