/*
 * Queues each start request as a message to a handler on a background thread made in onCreate,
 * where onHandleIntent runs the intents one after another in arrival order. The start id rides
 * along in arg1, so each finished intent can ask the service to stop, which works only after the
 * latest one. onDestroy ends the thread's loop.
 */
package ru.pelraro.android.optimum.core.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Service that handles its start intents one at a time on its own worker thread, run with the
 * given thread priority, and stops itself when the queue is empty.
 */
public abstract class IntentService extends Service {

    private final String _name;
    private final int _threadPriority;
    /**
     * Set once in onCreate, which the platform calls before onStartCommand, so _handler is never
     * null when an intent arrives.
     */
    private volatile Looper _looper;
    private volatile Handler _handler;

    /**
     * @param name           name of the worker thread
     * @param threadPriority priority of the worker thread, e.g.
     *                       {@link android.os.Process#THREAD_PRIORITY_BACKGROUND}
     */
    public IntentService(String name, int threadPriority) {
        _name = name;
        _threadPriority = threadPriority;
    }

    /**
     * Runs on the worker thread for every intent passed to startService.
     */
    protected abstract void onHandleIntent(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread("IntentService[" + _name + "]", _threadPriority);
        thread.start();

        _looper = thread.getLooper();
        _handler = new Handler(_looper) {
            @Override
            public void handleMessage(Message msg) {
                onHandleIntent((Intent) msg.obj);
                // Stops only when this was the last intent started so far
                stopSelf(msg.arg1);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = _handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        _handler.sendMessage(msg);
        // Not sticky: if the process is killed, the service is not restarted to redo intents that
        // were still queued.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the worker thread; intents still queued at this point are not
        // handled.
        _looper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: the service only works through startService.
        return null;
    }
}
