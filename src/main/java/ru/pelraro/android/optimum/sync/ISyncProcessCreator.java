/*
 * Serializable factory, registered through SyncConfig.setProcessCreator, that builds a SyncProcess
 * from sync parameters and a notification handler.
 */
package ru.pelraro.android.optimum.sync;

import java.io.Serializable;

import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

/**
 * Фабрика для создания процесса синхронизации
 *
 */
public interface ISyncProcessCreator extends Serializable {

    public SyncProcess create(SyncParameters sp, ISyncNotificationHandler syncNotificationHandler);

}
