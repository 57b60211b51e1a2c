/*
 * Process-wide scheduler that runs at most 32 image loads at once as AsyncTasks and queues the
 * rest in arrival order. Running loads are keyed by their request, so removing a running request
 * only stops its view from being updated, while a queued one is dropped. Each loader reports back
 * through onComplete, which frees its slot and starts the oldest queued request.
 */
package ru.pelraro.android.optimum.core.common.imagelist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoaderPool implements IImageLoadingListener {
	public static ImageLoaderPool _instance = new ImageLoaderPool();

	public static ImageLoaderPool getInstance() {
		return _instance;
	}

	private ImageLoaderPool() {
	}

	/**
	 * Requests compare by path and view, so adding a request equal to a running one replaces its
	 * map entry.
	 */
	private HashMap<ImageLoadingData, ImageViewLoader> _threads = new HashMap<ImageLoadingData, ImageViewLoader>();
	private List<ImageLoadingData> _tasks = new ArrayList<ImageLoadingData>();
	private static final int MAX_IMAGE_LOADERS = 32;

	public synchronized void addTask(ImageLoadingData task) {
		if (_threads.size() < MAX_IMAGE_LOADERS) {
			start(task);
		} else {
			// запихиваем в хвост очереди
			_tasks.add(task);
		}
	}

	public synchronized void removeTask(ImageLoadingData task) {
		ImageViewLoader loader = _threads.get(task);
		if (loader != null) {
			loader.setUpdateUI(false);
		} else {
			_tasks.remove(task);
		}
	}

	@Override
	public synchronized void onComplete(ImageLoadingData data) {
		_threads.remove(data);
		if (_tasks.size() > 0) {
			if (_threads.size() < MAX_IMAGE_LOADERS) {
				ImageLoadingData toLoade = _tasks.get(0);
				_tasks.remove(0);
				start(toLoade);

			}
		}
	}

	private void start(ImageLoadingData data) {
		ImageViewLoader loader = new ImageViewLoader();
		_threads.put(data, loader);
		loader.execute(data);
	}
	
	public void clear() {
		for (ImageViewLoader loader : _threads.values()) {
			loader.cancel(true);
		}
		_threads.clear();
		_tasks.clear();
	}
}
