/*
 * Joins the platform and group listener interfaces into the one type SyncTask's events reach.
 */
package ru.pelraro.optimum.sync;

import ru.pelraro.optimum.OptimumPlatformListener;
import ru.pelraro.optimum.SynchronizationGroupListener;

public interface SyncListener extends OptimumPlatformListener, SynchronizationGroupListener {
}
