/*
 * Runs queued tasks one at a time on its own thread, calling execute there and applying each
 * result through then on the main looper. A chain goes on for as long as then returns a new task.
 * The semaphore makes the worker wait until the main thread has replaced current before it checks
 * it again.
 */
package com.syrodex.optimum.skynet.retail.internal.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

public final class TaskRunner implements Runnable {

    private Thread thread;
    private ConcurrentLinkedQueue<Task> queue;
    private Handler handler;
    private Task current;
    private Semaphore semaphore;

    public TaskRunner() {
        queue = new ConcurrentLinkedQueue<>();
        handler = new Handler(Looper.getMainLooper());
        thread = new Thread(this);
        semaphore = new Semaphore(1);
        thread.start();
    }

    @SuppressWarnings("unchecked")
    private void applyResult(Object result) {
        current = current.then(result);
        semaphore.release();
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (queue.size() == 0) continue;
                current = queue.poll();
                while (current != null) {
                    Object result = current.execute(handler);

                    // The semaphore starts with one permit, which this acquire takes. The second
                    // acquire blocks until applyResult releases the permit after then has run, and
                    // the release after it restores the permit for the next round.
                    semaphore.acquire();
                    handler.post(() -> applyResult(result));

                    semaphore.acquire();
                    semaphore.release();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void enqueue(Task task) {
        queue.add(task);
    }
}
