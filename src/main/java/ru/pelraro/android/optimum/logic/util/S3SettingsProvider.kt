/*
 * Builds S3 connection settings from one comma-separated agent attribute whose parts are, in
 * order, endpoint, region, accessKey, secretKey and bucket. getSettings reads the row through
 * Persons, splits and trims it, checks the part count and the required parts, and adds an https
 * scheme when needed. If the secret part is blank, it decrypts a second attribute with
 * Cast128CipherManager instead. Every failure is logged with the secret position masked and
 * returns null.
 */
package ru.pelraro.android.optimum.logic.util

import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.log.Logger

object S3SettingsProvider {

    private const val TAG = "S3SettingsProvider"

    /**
     * index is the position of the part in the comma-split row; the number of entries sets the
     * minimum part count.
     */
    enum class Field(val index: Int, val description: String, val isMandatory: Boolean = true) {
        ENDPOINT(0, "endpoint"),
        REGION(1, "region", isMandatory = false),
        ACCESS_KEY(2, "accessKey"),
        SECRET_KEY(3, "secretKey"),
        BUCKET(4, "bucket");
    }

    @JvmStatic
    fun getSettings(rowStringAttr: Int, secretKeyAttr: Int): S3Settings? {
        val credentialsRowText = getCredentialsRowText(rowStringAttr)
        if (credentialsRowText.isNullOrBlank()) {
            // A missing or blank row is logged as empty text with zero parts.
            logError("", 0)
            return null
        }

        val credentials = credentialsRowText.split(",").map { it.trim() }
        // All five positions must be present even though region is never read, so "e,r,a,s" (4
        // parts) fails; parts after the fifth are ignored.
        if (credentials.count() < Field.values().count()) {
            logError(credentialsRowText, credentials.count())
            return null
        }

        val endpoint = credentials[Field.ENDPOINT.index]
        val accessKey = credentials[Field.ACCESS_KEY.index]
        val secretKey = credentials[Field.SECRET_KEY.index]
        val bucket = credentials[Field.BUCKET.index]

        // The secret is not required here because a blank secret falls back to the encrypted
        // attribute below.
        if (endpoint.isNotBlank() && accessKey.isNotBlank() && bucket.isNotBlank()) {
            val endpointStr = if (!endpoint.startsWith("http")) {
                "https://$endpoint"
            } else {
                endpoint
            }

            val secretKeyStr = if (secretKey.isNullOrBlank()) {
                // The return inside run leaves getSettings itself with null.
                decryptSecretKey(secretKeyAttr) ?: run {
                    Logger.warn(TAG, "Error: SecretKey not found in any of the attributes: $rowStringAttr, $secretKeyAttr")
                    return null
                }
            } else {
                secretKey
            }

            return S3Settings(endpointStr, accessKey, secretKeyStr, bucket)
        }

        logError(credentialsRowText, credentials.count())
        return null
    }

    private fun decryptSecretKey(secretKeyAttr: Int): String? {
        val encrypted = Persons.getAgentAttributeString(secretKeyAttr)
        // A missing or blank stored value gives null without calling decrypt.
        return if (!encrypted.isNullOrBlank()) {
            Cast128CipherManager.decrypt(encrypted)
        } else {
            null
        }
    }

    private fun logError(rawText: String?, actualSize: Int) {
        // Produces "1 - endpoint, 2 - region, 3 - accessKey, 4 - secretKey, 5 - bucket".
        val format = Field.values().joinToString(", ") { "${it.index + 1} - ${it.description}" }
        // The secret key field is masked so it never reaches the log
        val safeText = rawText?.split(",")
            ?.mapIndexed { i, part -> if (i == Field.SECRET_KEY.index) "***" else part }
            ?.joinToString(",")
        Logger.warn(
            TAG,
            "S3 settings format mismatch. Mandatory fields: ${Field.values().count()}, actual: $actualSize. Expected format: [$format], received data: [$safeText]"
        )
    }

    fun isCredentialsExist(rowStringAttr: Int): Boolean {
        val credentialsRowText = getCredentialsRowText(rowStringAttr)
        // Checks only that the row is non-blank, so true does not mean getSettings will succeed.
        return !credentialsRowText.isNullOrBlank()
    }

    private fun getCredentialsRowText(rowStringAttr: Int): String? =
        Persons.getAgentAttributeString(rowStringAttr)
}
