/*
 * A Handler that delays checking amount limits on product-tree items until edits stop.
 * executeAfter cancels the pending message, checks at once any earlier queued item that differs
 * from the new one, and then schedules the new item after the timeout. handleMessage takes the
 * item from the shared list, runs LimitationExecutor.limitAmount, and if a message comes back,
 * shows it as a toast and refreshes the listener's views. The listener and the executor are held
 * weakly, so a pending check does not keep them alive.
 */
package ru.pelraro.android.optimum.core.common;

import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.data.DocumentContentData;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class DelayedValidation extends Handler {

    private static final int MESSAGE_ID = 0;

    /**
     * This list object is both the queue and the payload of each message, so changes made here and
     * in handleMessage affect the same list.
     */
    private List<ProductTreeItem> _items = new ArrayList<ProductTreeItem>();

    private WeakReference<DocumentContentData.DataChangeListener> _listener = null;
    private WeakReference<LimitationExecutor> _controller = null;

    public DelayedValidation(DocumentContentData.DataChangeListener listener, LimitationExecutor controller) {
        _listener = new WeakReference<DocumentContentData.DataChangeListener>(listener);
        _controller = new WeakReference<LimitationExecutor>(controller);
    }

    @Override
    public void handleMessage(Message message) {
        @SuppressWarnings("unchecked")
        List<ProductTreeItem> list = (List<ProductTreeItem>) message.obj;
        try {
            // The arg1 index points into the shared list. The item is removed before validation so
            // that a later executeAfter will not check it again.
            ProductTreeItem item = list.get(message.arg1);
            list.remove(item);
            LimitationExecutor controller = _controller.get();
            String limitMessage = controller != null ? controller.limitAmount(item) : null;
            DocumentContentData.DataChangeListener listener = _listener.get();
            if (limitMessage != null && listener != null) {
                // A toast can only be shown when the listener is a Fragment, because that is how
                // an Activity is obtained. The views are refreshed either way.
                if (listener instanceof Fragment)
                    Toaster.showLongToast(((Fragment) listener).getActivity(), limitMessage);

                listener.updateVisibleViews();
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    public boolean executeAfter(ProductTreeItem item, long timeout) {
        // Only the latest item waits. Any earlier pending message is dropped, and its item is
        // checked in the loop below.
        removeMessages(MESSAGE_ID);

        boolean running = false;

        // Items still waiting for validation are validated right away
        for (ProductTreeItem it : _items) {
            // An item equal to the new one is not checked now, because it is about to be scheduled
            // again. For example, executeAfter(A) followed by executeAfter(B) within the timeout
            // checks A at once and returns true.
            if (!it.equals(item)) {
                _controller.get().limitAmount(it);
                running = true;
            }
        }
        _items.clear();

        _items.add(item);

        Message message = obtainMessage(MESSAGE_ID);
        // The list was just cleared and given a single item, so this index is always 0.
        message.arg1 = _items.size() - 1;
        message.obj = _items;

        this.sendMessageDelayed(message, timeout);

        // True means at least one earlier item was checked right away instead of after the delay.
        return running;
    }

    public boolean hasPending() {
        return hasMessages(MESSAGE_ID);
    }

    public static interface LimitationExecutor {
        public String limitAmount(ProductTreeItem item);
    }
}
