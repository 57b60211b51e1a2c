/*
 * One image load request: the file path, the view that shows the result and the cache to load
 * through. Equality and hash use only the path, which may be null, and the view, which must not be
 * null; this lets the pool find a running load from an equal request.
 */
package ru.pelraro.android.optimum.core.common.imagelist;

import android.widget.ImageView;

public class ImageLoadingData {
	private String _path = null;
	private ImageView _view = null;
	private ImageCache _cache = null;

	public ImageLoadingData(String path, ImageView view, ImageCache cache) {
		_path = path;
		_view = view;
		_cache = cache;
	}

	public String getPath() {
		return _path;
	}

	public ImageView getView() {
		return _view;
	}
	
	public ImageCache getCache() {
		return _cache;
	}

	@Override
	public int hashCode() {
		int pathCode = 0;
		if (_path != null) {
			pathCode = _path.hashCode();
		}

		return _view.hashCode() + pathCode;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ImageLoadingData) {
			ImageLoadingData data = (ImageLoadingData) o;
			if ((data._path == _path || (data._path != null && data._path.equals(_path))) && data._view.equals(_view)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
