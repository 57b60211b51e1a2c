/*
 * Supplies recognition credentials as a no-argument function object by delegating to
 * RecognitionSkynetUpdate.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

internal object SkynetCredentialsInitializer : () -> RecognitionSkynetUpdate.Credentials {
    /**
     * Each call asks getCredentials again, because nothing is cached here.
     */
    override fun invoke(): RecognitionSkynetUpdate.Credentials {
        return RecognitionSkynetUpdate.getCredentials()
    }
}
