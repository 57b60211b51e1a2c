/*
 * Wraps file deletion with logging of the calling location, and copies a content Uri or stream
 * into a newly created file. The source property takes that location from the current thread's
 * stack trace, so its result depends on how many frames lie between it and the caller. copyFile
 * returns the path on success, and null when the stream is missing or the file cannot be created.
 */
package ru.pelraro.android.optimum.core.util

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import ru.pelraro.android.optimum.common.util.FileUtils
import ru.pelraro.android.optimum.sync.log.Logger

object FileUtils2 {

    @JvmStatic
    fun deleteFileIfExists(filename: String?): Boolean {
        val result = FileUtils.deleteFileIfExists(filename)
        if (result) {
            val location = source
            Logger.info("FileDelete", "File $filename was deleted from $location")
        }
        return result
    }

    // Class and method name of the caller's caller
    @JvmStatic
    val source: String
        get() {
            // The frame index is fixed, so adding or removing a call layer between this getter and
            // the logged caller changes which method is named.
            val element = Thread.currentThread().stackTrace[4]
            val className = element.className
            val name = className.substring(className.lastIndexOf('.') + 1)
            return name + '.' + element.methodName
        }

    @JvmStatic
    fun copyFile(context: Context, uri: Uri, path: String): String? {
        val inputStream = context.contentResolver.openInputStream(uri)
        return copyFile(inputStream, path)
    }

    @JvmStatic
    fun copyFile(inputStream: InputStream?, path: String): String? {
        if (inputStream == null) {
            return null
        }

        var fileOutputStream: FileOutputStream
        try {
            val file = File(path)
            val isCreated = file.createNewFile()
            // An existing file is never overwritten; in that case the copy is refused with null.
            if (!isCreated) {
                return null
            }

            fileOutputStream = FileOutputStream(file)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        val buffer = ByteArray(1024)
        inputStream.use {
            fileOutputStream.use {
                var count: Int
                while (inputStream.read(buffer).also { count = it } != -1) {
                    fileOutputStream.write(buffer, 0, count)
                }
            }
        }

        return path
    }
}
