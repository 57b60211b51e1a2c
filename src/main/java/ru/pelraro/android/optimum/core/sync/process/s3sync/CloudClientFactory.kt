/*
 * Builds a CloudClient for a requested ClientType and logs any construction error.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import ru.pelraro.android.optimum.core.log.Logger

class CloudClientFactory {
    enum class ClientType {
        S3, Retrofit
    }

    companion object {
        private const val TAG = "CloudClientFactory"

        fun create(clientType: ClientType): CloudClient? {
            // Every ClientType, S3 included, falls into the single else branch and gets a
            // RetrofitCloudClient. A constructor exception is logged and becomes a null return
            // rather than propagating.
            return when (clientType) {
                else -> {
                    kotlin.runCatching {
                        RetrofitCloudClient()
                    }.onFailure {
                        Logger.error(TAG, "AWSlikeS3 client init exception: ${it.message}")
                    }.getOrNull()
                }
            }
        }
    }
}
