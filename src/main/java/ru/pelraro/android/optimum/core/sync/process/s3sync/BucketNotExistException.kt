/*
 * Defines an exception whose message names a missing bucket and its endpoint.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

/**
 * Both arguments only build the message; neither is kept as a property.
 */
class BucketNotExistException(endpoint: String, bucket: String)
    : Exception("Bucket $bucket in $endpoint does not exists!")
