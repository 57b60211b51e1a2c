/*
 * Builds the full S3 connection settings from the stored cloud settings and the shared client
 * configuration. It returns null when there are no stored settings. It logs the endpoint, bucket
 * and client timeouts, but not the credentials.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import com.amazonaws.auth.BasicAWSCredentials

import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.util.S3ClientConfigProvider
import ru.pelraro.android.optimum.logic.util.S3SettingsProvider

/**
 * Provider of cloud settings.
 */
internal object SettingsProvider {
    private const val TAG = "SettingsAWSLikeS3Provider"
    @JvmStatic
    fun getFullSettings(): FullSettings? {
        // Without stored settings the whole result is null, and no credentials or config are
        // created.
        val settings = S3SettingsProvider.getSettings(16000329, 16000413) ?: return null
        val credentialsAWS = BasicAWSCredentials(settings.accessKey, settings.secretKey)
        // The client configuration must be present here; a null value throws NullPointerException.
        val clientConfig = S3ClientConfigProvider.getClientConfig()!!
        Logger.info(TAG ,"cloud setting: endpoint - ${settings.endpoint}, bucket - ${settings.bucket}, " +
                "maxErrorRetry - ${clientConfig.maxErrorRetry}, connectionTimeout - ${clientConfig.connectionTimeout}, " +
                "socketTimeout - ${clientConfig.socketTimeout}")

        return FullSettings(
            settings.endpoint,
            credentialsAWS,
            settings.bucket,
            clientConfig
        )
    }
}
