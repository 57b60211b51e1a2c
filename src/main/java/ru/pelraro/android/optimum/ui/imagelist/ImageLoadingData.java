/*
 * Describes one load request: source file path, target ImageView and the cache to decode through.
 * Equality and hashing use only path and view, which is how the pool matches running and queued
 * requests to a slot being rebound.
 */
package ru.pelraro.android.optimum.ui.imagelist;

import android.widget.ImageView;

public class ImageLoadingData
{
    private String _path = null;
    private ImageView _view = null;
    private ImageCache _cache = null;
    
    public ImageLoadingData(String path, ImageView view, ImageCache cache)
    {
        _path = path;
        _view = view;
        _cache = cache;
    }

    public String getPath()
    {
        return _path;
    }

    public ImageView getView()
    {
        return _view;
    }
    
    public ImageCache getCache()
    {
        return _cache;
    }

    @Override
    public int hashCode()
    {
        int pathCode = 0;
        if (_path != null)
            pathCode = _path.hashCode(); 
        // Sums the view's hash with the path's hash, using 0 for a null path, matching the two
        // fields equals compares.
        return _view.hashCode() + pathCode;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = true;
        if (o instanceof ImageLoadingData)
        {
            ImageLoadingData data = (ImageLoadingData)o;
            // Reference equality handles two null paths; a null path on the other object never
            // equals a non-null path here.
            result &= (data._path == _path) || (data._path != null && data._path.equals(_path));
            // The cache is not compared; requests differing only in cache count as equal.
            result &= data._view.equals(_view);
            
            return result;
        }
        return false;
    }
    
}
