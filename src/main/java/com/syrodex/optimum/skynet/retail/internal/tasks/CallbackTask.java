/*
 * Runs a job and can chain to a next callback task, telling the listener exactly once: either when
 * the chain ends or at the first non-null error. For example, with A followed by B, a null result
 * from A runs B, and B's result, null or not, goes to the listener.
 */
package com.syrodex.optimum.skynet.retail.internal.tasks;

import android.os.Handler;

import com.syrodex.optimum.skynet.retail.OSEError;
import com.syrodex.optimum.skynet.retail.OSEIEngineListener;

public class CallbackTask extends Task<OSEError> {

    private OSEIEngineListener listener;
    private Job job;
    private CallbackTask next;

    public CallbackTask(OSEIEngineListener listener, Job job) {
        this.listener = listener;
        this.job = job;
    }

    public CallbackTask(OSEIEngineListener listener, Job job, CallbackTask next) {
        this.listener = listener;
        this.job = job;
        this.next = next;
    }

    @Override
    public OSEError execute(Handler handler) {
        return job.run();
    }

    @Override
    public CallbackTask then(OSEError result) {
        if (next == null) {
            listener.done(result);
            return null;
        } else {
            if (result != null) {
                listener.done(result);
                return null;
            } else {
                return next;
            }
        }
    }

    public interface Job {
        OSEError run();
    }

}
