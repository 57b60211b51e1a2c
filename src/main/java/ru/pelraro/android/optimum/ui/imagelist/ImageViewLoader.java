/*
 * Decodes one request's bitmap through its cache off the UI thread, then on the UI thread puts it
 * into the target view unless the pool has switched updates off. The loader always reports back to
 * the pool afterwards so the pool can start the next queued request.
 */
package ru.pelraro.android.optimum.ui.imagelist;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ImageViewLoader extends AsyncTask<ImageLoadingData, Void, Bitmap>
{
    private ImageLoadingData _data = null;
    /**
     * Cleared by the pool when the slot has been rebound; read through synchronized accessors.
     */
    private boolean _isUpdateUi = true;
    
    public synchronized void setUpdateUI(boolean isUpdateUI)
    {
        this._isUpdateUi = isUpdateUI;
    }

    public synchronized boolean isUpdateUI()
    {
        return _isUpdateUi;
    }

    @Override
    protected Bitmap doInBackground(ImageLoadingData... params)
    {
        if (params != null && params.length > 0)
            _data = params[0];
        
        String path = _data.getPath();
        Bitmap bmp = null;
        // A loader cancelled before decoding returns null and leaves the view untouched.
        if (!this.isCancelled())
            bmp = _data.getCache().getBitmap(path);
        return bmp;
    }
    
    @Override
    protected void onPostExecute(Bitmap result)
    {
        if (isUpdateUI() && _data != null && result != null)
        {
            _data.getView().setImageBitmap(result);
        }
        // Called even for a null result so the pool frees this loader's entry.
        ImageLoaderPool.getInstance().onComplete(_data);
    }
}
