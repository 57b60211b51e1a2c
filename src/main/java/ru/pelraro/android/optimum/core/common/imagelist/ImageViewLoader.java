/*
 * AsyncTask that loads one request's bitmap through its cache off the UI thread. It then sets the
 * bitmap on the view unless the pool has turned UI updates off, and always tells the pool the load
 * is finished so the next queued one can start.
 */
package ru.pelraro.android.optimum.core.common.imagelist;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ImageViewLoader extends AsyncTask<ImageLoadingData, Void, Bitmap> {
	private ImageLoadingData _data = null;
	private boolean _isUpdateUi = true;

	public synchronized void setUpdateUI(boolean isUpdateUI) {
		_isUpdateUi = isUpdateUI;
	}

	public synchronized boolean isUpdateUI() {
		return _isUpdateUi;
	}

	@Override
	protected Bitmap doInBackground(ImageLoadingData... params) {
		if (params != null && params.length > 0) {
			_data = params[0];
		}
		String path = _data.getPath();
		Bitmap bmp = null;
		if (!isCancelled()) {
			bmp = _data.getCache().getBitmap(path);
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (isUpdateUI() && _data != null && result != null) {
			_data.getView().setImageBitmap(result);
		}
		ImageLoaderPool.getInstance().onComplete(_data);
	}
}
