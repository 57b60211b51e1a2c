/*
 * A coroutine body that runs the given DiskMemoryAnalyzer's disk space check for the given
 * activity only when storage permission is already granted. Its signature matches a suspend lambda
 * taking a scope, so it can be launched directly, although it never uses that scope.
 */
package ru.pelraro.android.optimum.core.states

import kotlinx.coroutines.CoroutineScope

import ru.pelraro.android.optimum.baseui.activity.BaseActivity

/**
 * Checks if has STORAGE permission and starts analyze if needs.
 */
internal class DiskSpaceCheckTask(
    private val dma: DiskMemoryAnalyzer,
    private val activity: BaseActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Runs the disk space check only when storage permission is already granted; otherwise it
        // does nothing and waits for a later resume.
        if (dma.checkStoragePermissionGranted(activity)) dma.checkDiskSpaceAndManageDialog(activity)
    }
}
