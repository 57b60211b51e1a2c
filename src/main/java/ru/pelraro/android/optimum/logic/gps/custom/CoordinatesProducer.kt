/*
 * Listens to the given providers for a fixed time window in a child coroutine of the producer
 * scope, then cancels that listening.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import android.location.Location

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope

/**
 * Собирает координаты в течение отведенного времени запроса.
 */
@InternalCoroutinesApi
internal class CoordinatesProducer(
    private val requestTimeoutMillis: Long,
    private val providers: List<String>,
    private val lr: LocationReceiver,
    private val maxCoordinateAge: Long
) {

    /**
     * Suspends for the whole timeout even if listening ends earlier; it cancels only the job, not
     * the producer channel.
     */
    suspend fun produce(scope: ProducerScope<Location>) {
        val job: Job = scope.launch {
            // This mutable set is a copy, so the collector can change it without touching
            // providers, and duplicate provider names collapse into one entry.
            val remainingProviders: MutableSet<String> = mutableSetOf()
            remainingProviders.addAll(providers)

            // Слушаем координаты, пока не истечет время запроса
            lr.getLocationFromProviders(providers, maxCoordinateAge)
                .collect(
                    SetLocationCollector(
                        remainingProviders,
                        scope
                    )
                )

        }

        // With 5000 this returns after about five seconds, whatever arrived by then.
        delay(requestTimeoutMillis)
        job.cancel()
    }
}
