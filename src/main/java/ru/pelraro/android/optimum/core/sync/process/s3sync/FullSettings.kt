package ru.pelraro.android.optimum.core.sync.process.s3sync

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicAWSCredentials

/**
 * Groups endpoint, credentials, bucket and client configuration; internal to the module.
 */
internal data class FullSettings(
    val endpoint: String,
    val credentials: BasicAWSCredentials,
    val bucket: String,
    val config: ClientConfiguration,
)
