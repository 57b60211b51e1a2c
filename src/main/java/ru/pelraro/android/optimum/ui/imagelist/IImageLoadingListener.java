/*
 * Callback through which a finished image load reports back to its pool.
 */
package ru.pelraro.android.optimum.ui.imagelist;

public interface IImageLoadingListener
{
    void onComplete(ImageLoadingData data);
}
