/*
 * Callback a loader uses to report that one load request has finished.
 */
package ru.pelraro.android.optimum.core.common.imagelist;

public interface IImageLoadingListener {
	public void onComplete(ImageLoadingData data);
}
