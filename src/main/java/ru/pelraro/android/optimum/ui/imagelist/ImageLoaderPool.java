/*
 * Singleton that runs at most 32 ImageViewLoader tasks at once and queues further requests in
 * arrival order. Each loader reports through onComplete, which frees its entry and starts the
 * oldest queued request. Requests are found by ImageLoadingData equality on path and view, so an
 * equal object built later can withdraw a running or queued one.
 */
package ru.pelraro.android.optimum.ui.imagelist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoaderPool implements IImageLoadingListener
{
    public static ImageLoaderPool getInstance()
    {
        return _instance;
    }
    
    public static ImageLoaderPool _instance = new ImageLoaderPool();
    private ImageLoaderPool() {}
    
    private static final int MAX_IMAGE_LOADERS = 32;
    private HashMap<ImageLoadingData, ImageViewLoader> _threads
        = new HashMap<ImageLoadingData, ImageViewLoader>();
    private List<ImageLoadingData> _tasks
        = new ArrayList<ImageLoadingData>();
    
    synchronized public void addTask(ImageLoadingData task)
    {
        if(_threads.size() < MAX_IMAGE_LOADERS)
        {
            start(task);
        }
        else
        {
            _tasks.add(task);
        }
    }

    /**
     * A running loader is not cancelled, only told not to touch the view, so its bitmap still
     * reaches the cache.
     */
    synchronized public void removeTask(ImageLoadingData task)
    {
        // Check if this task is already started
        ImageViewLoader loader = _threads.get(task);
        if (loader != null)
        {
            loader.setUpdateUI(false);
        }
        else
        {
            // if not, try to find and remove it in tasks list
            _tasks.remove(task);
            // so we eliminate cost of unneeded initialization
        }
    }

    /**
     * Reached from each loader's onPostExecute on the UI thread, including loads that produced no
     * bitmap.
     */
    @Override
    synchronized public void onComplete(ImageLoadingData data)
    {
        // Pop up the thread that issued the message
        _threads.remove(data);

        // Look for pending task
        if (_tasks.size() > 0 && _threads.size() < MAX_IMAGE_LOADERS)
        {
            ImageLoadingData toLoade = _tasks.get(0);
            _tasks.remove(0);
            start(toLoade);
        }
    }
    
    private void start(ImageLoadingData data)
    {
        ImageViewLoader loader = new ImageViewLoader();
        _threads.put(data, loader);
        loader.execute(data);
    }
    
    /**
     * Cancelled loaders do not reach onPostExecute, so they never call onComplete; both
     * collections are emptied here instead.
     */
    public void clear()
    {
        for(ImageViewLoader loader : _threads.values())
        {
            loader.cancel(true);
        }
        _threads.clear();
        _tasks.clear();
    }
}
