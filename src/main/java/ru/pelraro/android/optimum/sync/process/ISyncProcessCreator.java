/*
 * Defines the factory contract that builds a SyncProcess from sync parameters and a notification
 * handler.
 */
package ru.pelraro.android.optimum.sync.process;

import java.io.Serializable;

import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;

/**
 * Сущность создающая синхронизатор
 */
public interface ISyncProcessCreator extends Serializable
{
	SyncProcess create( SyncParameters params, 
			            ISyncNotificationHandler handler );
}
