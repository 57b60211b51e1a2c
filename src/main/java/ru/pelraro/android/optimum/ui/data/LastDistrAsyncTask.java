/*
 * Runs a background loop that formats info strings for queued products and passes each result to a
 * listener. Callers put product and storage pairs into a fixed number of slots with addToStack,
 * and the loop walks the same slots in circular order, taking and removing whatever each one
 * holds. It formats the storage with the format given at construction and calls onFinish. Both
 * sides lock the slot array, while each position counter is changed by one side only.
 */
package ru.pelraro.android.optimum.ui.data;

import android.os.AsyncTask;
import android.util.Pair;
import android.util.SparseArray;

import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class LastDistrAsyncTask extends AsyncTask<Void, Void, Void> {

    private LastDistrTaskListener _listener;
    private SparseArray<Pair<ProductTreeItem, IStorage>> _stack;
    private int _sizeOfStack;
    private String _format;
    /**
     * Next slot the background loop reads; only doInBackground changes it.
     */
    private int _iteratorExecute = 0;
    /**
     * Next slot addToStack writes; only addToStack changes it.
     */
    private int _iteratorAdd = 0;

    public LastDistrAsyncTask(int sizeOfStack, String format) {
        _sizeOfStack = sizeOfStack;
        _format = format;
        _stack = new SparseArray<Pair<ProductTreeItem, IStorage>>(_sizeOfStack);
    }

    public void setListener(LastDistrTaskListener listener) {
        _listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... params) {

        // Keeps cycling through the slots until the task is cancelled, whether or not any slot is
        // filled.
        while (!isCancelled()) {
            if (_listener != null) {
                Pair<ProductTreeItem, IStorage> pair;
                // Reading and removing under one lock means a pair is taken at most once and
                // cannot be half replaced by addToStack.
                synchronized (_stack) {
                    pair = _stack.get(_iteratorExecute);
                    _stack.remove(_iteratorExecute);
                }
                if (pair != null) {
                    ProductTreeItem item = pair.first;
                    String value = getInfoString(pair.second);

                    // Called on the background thread, so the listener must hand UI work to the
                    // main thread itself.
                    _listener.onFinish(item, value);
                }
            }

            _iteratorExecute++;

            // Wraps to the first slot: with three slots the loop visits 0, 1, 2, 0 and so on.
            if (_iteratorExecute >= _sizeOfStack) {
                _iteratorExecute = 0;
            }
        }

        return null;
    }

    private String getInfoString(IStorage storage) {
        // A fresh formatter is built for each pair from the same format string.
        InfoStringFormatter formatter = new InfoStringFormatter(_format);

        return formatter.makeInfoString(storage);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    public void addToStack(ProductTreeItem item, IStorage storage) {
        // Wrapping here keeps the index in range; if more pairs arrive than there are slots before
        // the loop reaches one, the newer pair replaces the older.
        if (_iteratorAdd >= _sizeOfStack) {
            _iteratorAdd = 0;
        }

        synchronized (_stack) {
            _stack.put(_iteratorAdd, new Pair<ProductTreeItem, IStorage>(
                    item, storage));
        }
        _iteratorAdd++;
    }

    public interface LastDistrTaskListener {
        public void onFinish(ProductTreeItem item, String value);
    }
}
