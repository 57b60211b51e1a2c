/*
 * Postpones an amount check on a product tree item and runs it later through a LimitationExecutor
 * on this handler's thread. executeAfter cancels the queued message, at once re-runs the check for
 * any earlier item that differs from the new one, then queues the new item with a delay.
 * handleMessage takes the item from the shared list and, if the limit returns a description, shows
 * it in a toast and asks the activity to refresh. Both the activity and the executor are held
 * weakly, so when either is gone nothing is checked or queued.
 */
package ru.pelraro.android.optimum.ui.input;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.util.Toaster;

public class DelayedValidation extends Handler {
	private static final int MESSAGE_ID = 0;
	/**
	 * Shared by reference with each queued message: msg.obj points at this same list, so
	 * handleMessage removes from it directly.
	 */
	private List<ProductTreeItem> _items = new ArrayList<ProductTreeItem>();
	private WeakReference<OptimumActivity> _activity = null;
	private WeakReference<LimitationExecutor> _controller = null;

	public interface LimitationExecutor {
		String limitAmount(ProductTreeItem pti);
	};

	public DelayedValidation(OptimumActivity activity, LimitationExecutor controller) {
		_activity = new WeakReference<OptimumActivity>(activity);
		_controller = new WeakReference<LimitationExecutor >(controller);
	}

	@Override
	public void handleMessage(Message msg) {
		@SuppressWarnings("unchecked")
		List<ProductTreeItem> ids = (List<ProductTreeItem>) msg.obj;
		try {
			// arg1 is always 0 when sent, because executeAfter empties the list before adding the
			// one new item.
			ProductTreeItem pti = ids.get(msg.arg1);
			ids.remove(pti);
			OptimumActivity activity = _activity.get();
			LimitationExecutor controller = _controller.get();
			if (activity != null && controller != null) {
				String description = controller.limitAmount(pti);
				if (description != null) {
					Toaster.showLongToast(activity, description);
					activity.notifyDataChanged();
					activity.notifyListChanged();
				}
			}

		} catch (ArrayIndexOutOfBoundsException ignored) {}
	}

	public void executeAfter(ProductTreeItem pti, long delayMillis) {
		// cancel previous message
		removeMessages(MESSAGE_ID);
		OptimumActivity activity = _activity.get();
		LimitationExecutor controller = _controller.get();
		if (activity != null && controller != null) {
			// The if covers only the limitAmount call, so every earlier item is removed. An equal
			// item is skipped because it is about to be queued again. For example, calling with A
			// and then B within the delay limits A at once and leaves only B queued.
			for (Iterator<ProductTreeItem> i = _items.iterator(); i.hasNext(); ) {
				ProductTreeItem item = i.next();
				if (!item.equals(pti))
						controller.limitAmount(item);
				i.remove();
			}
			_items.add(pti);
			Message msg = obtainMessage(MESSAGE_ID);
			// With the list just emptied, size 1 gives index 0.
			msg.arg1 = _items.size() - 1;
			msg.obj = _items;
			sendMessageDelayed(msg, delayMillis);
		}
	}

	/**
	 * True only while a delayed check is still queued, not while one is running.
	 */
	public boolean hasPending() {
		return hasMessages(MESSAGE_ID);
	}
}
