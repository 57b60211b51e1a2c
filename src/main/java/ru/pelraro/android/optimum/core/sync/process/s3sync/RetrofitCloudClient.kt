/*
 * Downloads a file from a full URL into a local directory as a Flow of progress states, while
 * uploads always fail. fetchFile gets an open response stream and its optional length from a retry
 * wrapper, which calls the blocking Retrofit download several times and lets only the last call
 * throw. The stream is copied in chunks into a file named by the argument or by the URL's last
 * segment, with a percentage emitted after each chunk and then Success. On any exception the
 * partial file is deleted and Error is emitted, and all of the flow's work runs on Dispatchers.IO.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/** Клиент облака поверх Retrofit. Поддерживает только скачивание. */
internal class RetrofitCloudClient : CloudClient {

    /**
     * Runtime simple class name, used as the log tag when a download attempt fails.
     */
    private val tag = this::class.simpleName

    // Заглушка
    override fun getEndpoint(): String = ""

    private val client: FileDownloadService by lazy {
        return@lazy Retrofit.Builder()
            .baseUrl("https://example.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FileDownloadService::class.java)
    }


    /**
     * Отправка файлов не реализована.
     *
     * @return всегда ошибка [NotImplementedError].
     */
    override suspend fun sendFile(fileInfo: CloudClient.FileInfo): ResultResource<String> {
        return ResultResource.Failure(NotImplementedError())
    }

    override suspend fun fetchFile(
        url: String,
        targetDirectoryPath: String,
        targetFileName: String?
    ): Flow<LoadingResource<File>> {
        return flow {
            var destinationFile: File? = null
            var progress = 0
            try {
                emit(LoadingResource.Loading(progress))

                // Up to five attempts, and the last failure's exception is caught below and
                // reported as Error.
                val inStreamInfo = getInStreamWithLength(url, 5)

                if (inStreamInfo == null) {
                    throw Exception()
                }
                val (inStream, streamLength) = inStreamInfo

                destinationFile = createFile(targetDirectoryPath, targetFileName, url)

                val outputStream = FileOutputStream(destinationFile)
                try {
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var bytesCopied = 0L
                    var bytesRead = inStream.read(buffer)

                    while (bytesRead != -1) {
                        // Lets cancellation stop the copy between chunks, since a blocking read
                        // does not react to cancellation on its own.
                        currentCoroutineContext().ensureActive()
                        outputStream.write(buffer, 0, bytesRead)

                        if (streamLength != null) {
                            bytesCopied += bytesRead

                            // For example, 512 bytes copied of 2048 gives 512*100/2048 = 25; with
                            // no known length the value stays 0.
                            progress = (bytesCopied * 100).div(streamLength).toInt()
                        }

                        emit(LoadingResource.Loading(progress))

                        bytesRead = inStream.read(buffer)
                    }
                } finally {
                    // Потоки закрываются и при отмене корутины, ошибки закрытия игнорируются
                    withContext(NonCancellable) {
                        try {
                            outputStream.close()
                            inStream.close()
                        } catch (ignore: Exception) {
                        }
                    }
                }

                // Stops a cancelled collector from receiving Success after the streams are closed.
                currentCoroutineContext().ensureActive()
                emit(LoadingResource.Success(destinationFile))
            } catch (e: Exception) {
                runCatching {
                    // Deletes a file that is partly written; the file is still null if the failure
                    // came before it was created.
                    destinationFile?.delete()
                }

                emit(
                    LoadingResource.Error(
                        error = e,
                        progress = progress
                    )
                )
            }
        }.flowOn(Dispatchers.IO)
    }

    /** Получает поток файла, делая не более [maxAttempts] попыток. */
    private suspend fun getInStreamWithLength(
        url: String, maxAttempts: Int
    ): Pair<InputStream, Long?>? = coroutineScope {
        // With maxAttempts 5 there are four silent attempts, each returning null on failure, with
        // no delay between them; the first stream that opens ends the loop.
        repeat(maxAttempts - 1) {
            getInStreamWithLength(url, false)?.let { return@coroutineScope it }
        }
        return@coroutineScope getInStreamWithLength(url, true)
    }

    /**
     * Возвращает InputStream для скачиваемого файла.
     *
     * @param url полный url файла.
     * @return входящий поток данных от сервера.
     */
    internal fun getInStreamWithLength(
        url: String,
        throwError: Boolean
    ): Pair<InputStream, Long?>? {
        return runCatching {
            val call = client.downloadFile(url)
            // execute() blocks the calling thread, which is why fetchFile runs under
            // Dispatchers.IO.
            val response = call.execute()
            val respBody = response.body()

            if (response.isSuccessful && respBody != null) {
                // If the header is missing or not numeric, the length is null and progress cannot
                // be computed.
                val contentSize = response.headers()["Content-Length"]?.toLongOrNull()
                respBody.byteStream() to contentSize
            } else {
                if (throwError) {
                    throw Exception(response.errorBody()?.string())
                }
                null
            }
        }.fold(onSuccess = {
            it
        }, onFailure = { ex ->
            Log.d(tag, "getInStreamWithLength", ex)
            if (throwError) {
                // Only the final attempt reaches here with throwError set, so both the rethrown
                // exception and the server error body reach the caller.
                throw ex
            }
            null
        })
    }

    private fun createFile(targetDirectoryPath: String, targetFileName: String?, url: String): File {
        val fileName = targetFileName ?: getFileNameWithExtension(url)
        // For example, a null name with URL ".../b/report.pdf" and directory "dir" gives
        // "dir/report.pdf".
        return File("$targetDirectoryPath/$fileName")
    }


    fun getFileNameWithExtension(key: String): String {
        // A key with no slash is returned whole, and any query string stays part of the name.
        return key.substringAfterLast('/')
    }

    /** Сервис для скачивания файла из S3. */
    interface FileDownloadService {

        /**
         * Скачивает файл.
         *
         * @param fileUrl Url скачиваемого файла.
         * @return Файл, переданный сервером.
         */
        @Streaming
        @GET
        fun downloadFile(@Url fileUrl: String): Call<ResponseBody>
    }
}
