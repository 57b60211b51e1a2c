/*
 * A unit of work for TaskRunner: execute produces a result, and then turns it into the next task,
 * or null to end the chain.
 */
package com.syrodex.optimum.skynet.retail.internal.tasks;

import android.os.Handler;

public abstract class Task<T> {

    public abstract T execute(Handler handler);

    public abstract <E> Task<E> then(T result);

}
