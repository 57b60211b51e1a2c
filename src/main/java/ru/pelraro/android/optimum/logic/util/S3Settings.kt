/*
 * Immutable value holding an S3 endpoint, access key, secret key and bucket name.
 */
package ru.pelraro.android.optimum.logic.util

data class S3Settings(
    val endpoint: String,
    val accessKey: String,
    val secretKey: String,
    val bucket: String
)
