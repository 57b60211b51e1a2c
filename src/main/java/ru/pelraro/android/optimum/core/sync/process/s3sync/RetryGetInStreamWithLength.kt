/*
 * Asks the client for a stream and optional length up to maxAttempts times, one second apart,
 * returning the first non-null result or null.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import java.io.InputStream

import kotlinx.coroutines.delay

internal suspend fun retryGetInStreamWithLength(
    client: RetrofitCloudClient,
    url: String,
    maxAttempts: Int
): Pair<InputStream, Long?>? {
    repeat(maxAttempts) {
        // The flag passed to the client is true only on the final attempt.
        val tryGetInStream = client.getInStreamWithLength(url, it + 1 == maxAttempts)
        if (tryGetInStream != null)
            return tryGetInStream
        delay(1000)
    }
    return null
}
