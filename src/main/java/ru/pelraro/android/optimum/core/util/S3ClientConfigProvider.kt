/*
 * Builds and caches one AWS ClientConfiguration with three retries, 60-second timeouts and, when
 * custom certificates exist, a trust manager that accepts them together with the Android system
 * CAs. The custom certificates come from database image records whose full file paths point at PEM
 * files. getClientConfig builds the configuration once under a lock and keeps it in a state flow
 * until resetClientConfig clears it. Database, file and keystore failures are logged and lead to
 * fewer or no custom certificates instead of an exception.
 */
package ru.pelraro.android.optimum.core.util

import com.amazonaws.ClientConfiguration
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.ObjectImage
import ru.pelraro.android.optimum.logic.persistent.DbOperations

object S3ClientConfigProvider {

    private const val TAG = "S3ClientConfigProvider"

    private const val customCertNamePref = "customCert"

    /**
     * Null means not built yet; getClientConfig fills it, resetClientConfig empties it.
     */
    private val clientConfigState: MutableStateFlow<ClientConfiguration?> =
        MutableStateFlow(null)

    /**
     * The next getClientConfig call rebuilds the configuration, reading the database and
     * certificate files again.
     */
    fun resetClientConfig() {
        clientConfigState.update { null }
    }

    /**
     * Double-checked: the unlocked read serves the cached value, and the second check inside the
     * lock ensures concurrent first callers build only one configuration.
     */
    fun getClientConfig(): ClientConfiguration? {
        return clientConfigState.value ?: synchronized(this) {
            clientConfigState.value ?: createClientConfig().also { config ->
                clientConfigState.update { config }
            }
        }
    }

    /**
     * Timeouts are in milliseconds, so 60_000 is 60 seconds; without custom certificates the trust
     * manager is left unset.
     */
    private fun createClientConfig() = ClientConfiguration().apply {
        maxErrorRetry = 3
        connectionTimeout = 60_000
        socketTimeout = 60_000
        createTrustManager()?.let { trustManager = it }
    }

    /**
     * An empty certificate list stops the chain with null, and so does any exception, which is
     * logged.
     */
    private fun createTrustManager(): X509TrustManager? = runCatching {
        getCustomCerts()
            .takeIf(List<Certificate>::isNotEmpty)
            ?.let(::createKeyStoreWithCustomCerts)
            ?.also(::loadSystemCertificates)
            ?.let(::createTrustManagerFromKeyStore)
    }
        .onFailure { Logger.error(TAG, "createTrustManager exception", it) }
        .getOrNull()

    private fun createKeyStoreWithCustomCerts(
        customCerts: List<Certificate>,
    ): KeyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
        // An empty keystore must be initialized before entries can be added; custom entries get
        // aliases customCert0, customCert1 and so on.
        load(null, null)
        customCerts.forEachIndexed { index, certificate ->
            setCertificateEntry(customCertNamePref + index, certificate)
        }
    }

    /**
     * Copies every Android system CA under a "system_" alias, so the custom trust manager still
     * trusts normal servers; aliases whose certificate is null are skipped.
     */
    private fun loadSystemCertificates(keyStore: KeyStore) = KeyStore
        .getInstance("AndroidCAStore")
        .apply { load(null, null) }
        .let { androidCaStore ->
            androidCaStore
                .aliases()
                .asSequence()
                .associateWith(androidCaStore::getCertificate)
                .filterValues { it != null }
                .forEach { (alias, certificate) ->
                    keyStore.setCertificateEntry("system_$alias", certificate)
                }
        }

    /**
     * Gives null when the factory's first trust manager is absent or not an X509TrustManager.
     */
    private fun createTrustManagerFromKeyStore(keyStore: KeyStore) = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(keyStore) }
        .trustManagers
        .firstOrNull() as? X509TrustManager

    /**
     * Records lacking either name are dropped and reported before the remaining full paths are
     * read as certificates.
     */
    private fun getCustomCerts(): List<Certificate> {
        val objectImages = loadObjectImages()
        val certFilePathPairs = filterAndMapCertFilePaths(objectImages)
        logMissingFullPaths(objectImages, certFilePathPairs)
        return certFilePathPairs.map(Pair<*, String>::second).generateCertificates()
    }

    /**
     * A failed query yields an empty list, so no custom trust manager is built.
     */
    private fun loadObjectImages(): List<ObjectImage> = runCatching {
        PersistentFacade.getInstance()
            .getCollection(ObjectImage::class.java, DbOperations.getAllObjectsImages(16_000_338))
            ?.filterNotNull()
            .orEmpty()
    }
        .onFailure { Logger.error(TAG, "DB query error", it) }
        .getOrDefault(listOf())

    private fun filterAndMapCertFilePaths(objectImages: List<ObjectImage>) = objectImages
        .filter { !it.fileName.isNullOrBlank() && !it.fullFileName.isNullOrBlank() }
        .map { it.fileName to it.fullFileName }

    private fun logMissingFullPaths(
        objectImages: List<ObjectImage>,
        certFilePathPairs: List<Pair<String, String>>,
    ) {
        // Dropped records are found by fileName, so one whose fileName matches a kept record is
        // not listed.
        if (objectImages.count() != certFilePathPairs.count()) {
            val missingRecords = objectImages
                .filter { image -> certFilePathPairs.any { image.fileName == it.first }.not() }
                .joinToString(";") { "fileName - ${it.fileName}" }
            Logger.warn(
                TAG,
                "There are certificate records in the db, but the full file paths are missing. " +
                    "Records without full paths: - $missingRecords",
            )
        }
    }

    /**
     * A failure for one file is logged and only that file is skipped; a failure to get the X.509
     * factory gives an empty list.
     */
    private fun List<String>.generateCertificates(): List<Certificate> = runCatching {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        mapNotNull { certFilePath ->
            runCatching {
                FileInputStream(certFilePath).use { inputStream ->
                    val certString = inputStream
                        .bufferedReader()
                        .use(BufferedReader::readText)

                    // Files must hold PEM text; other files, for example ones read in the wrong
                    // charset, are logged and skipped.
                    if (certString.startsWith("-----BEGIN CERTIFICATE-----").not()) {
                        // 27 is the length of the expected header
                        Logger.error(
                            TAG,
                            "Certificate does not start with the correct header." +
                                " Path - $certFilePath, header - ${
                                    certString.take(27)
                                }. Check file Charset",
                        )
                        return@use null
                    }

                    // The text is turned back into bytes for the factory, which parses the PEM
                    // block.
                    certificateFactory.generateCertificate(
                        ByteArrayInputStream(certString.toByteArray()),
                    )
                }
            }
                .onFailure { Logger.warn(TAG, "Failed to load certificate - $certFilePath", it) }
                .getOrNull()
        }
    }
        .onFailure { Logger.error(TAG, "generateCertificate exception", it) }
        .getOrDefault(listOf())
}
