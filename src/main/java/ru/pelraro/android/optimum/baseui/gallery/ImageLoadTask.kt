/*
 * Loads one file item inside a loader by blocking the background thread until the item's download
 * stream succeeds or fails. loadInBackground subscribes, waits on a one-shot latch that either
 * outcome releases, and then disposes the subscription. onReset and onAbandon release the latch
 * and dispose the subscription, so a load that is waiting can finish. The latch is created once,
 * so after it reaches zero any later loadInBackground returns without waiting.
 */
package ru.pelraro.android.optimum.baseui.gallery

import android.content.Context

import androidx.loader.content.AsyncTaskLoader

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Timer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import ru.pelraro.android.optimum.baseui.log.Logger

class ImageLoadTask(context: Context, val iFileItem: IFileItem) :
    AsyncTaskLoader<Unit>(context) {

    private val tag = "ImageLoader"
    private val latch = CountDownLatch(1);
    private var disposable: Disposable? = null;

    private val executor: ExecutorService = Executors.newCachedThreadPool(Executors.defaultThreadFactory());

    private var cancelTimer: Timer? = null

    override fun loadInBackground() {
        iFileItem.downloadFileAndUpdatePathName(context)
            .observeOn(Schedulers.io())
            .subscribe(
                { latch.countDown() },
                {
                    Logger.error(
                        tag,
                        "Cannot fetch file with ID ${iFileItem.id}." +
                            " Message - ${it.message}"
                    )
                    // Errors also count down, so the wait always ends and the loader delivers Unit
                    // either way.
                    latch.countDown()
                }).also {
                disposable = it
            }
        // Blocks the loader thread until the subscription callbacks run.
        latch.await()
        disposable?.dispose()
    }

    override fun onStartLoading() {
        // Starts a load when content has changed or when no subscription exists yet, as on the
        // first start.
        if (takeContentChanged() || disposable == null) {
            cancelTimer?.apply {
                cancel()
                purge()
            }
            cancelTimer = null;
            forceLoad()
        }
    }

    override fun onReset() {
        super.onReset()
        latch.countDown()
        disposable?.dispose()
        cancelLoad()
    }

    override fun onAbandon() {
        latch.countDown()
        disposable?.dispose()
        cancelLoad()
    }
}
