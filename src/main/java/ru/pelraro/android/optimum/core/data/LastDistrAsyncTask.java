/*
 * Formats queued product storages into info strings with one fixed format on a background thread,
 * and hands each result with its product to a listener. Producers call addToStack, which writes
 * into a ring of sizeOfStack slots through a wrapping counter. A slot that has not been consumed
 * yet is overwritten. doInBackground walks the same slots in circular order until the task is
 * cancelled, taking and removing each filled slot under the array's lock. onFinish is called on
 * the background thread, not the UI thread.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.util.SparseArray;

import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class LastDistrAsyncTask extends AsyncTask<Void, Void, Void>
{
	private LastDistrTaskListener _listener;

	private int _iteratorExecute = 0;
	private int _iteratorAdd = 0;
	private int _sizeOfStack;
	private Context _context;
	private SparseArray<Pair<ProductTreeItem, IStorage>> _stack;
	private String _format;
	
	public LastDistrAsyncTask(Context context, int sizeOfStack, String format)
	{
		_context = context;
		_sizeOfStack = sizeOfStack;
		_format = format;
		
		_stack = new SparseArray<Pair<ProductTreeItem,IStorage>>(_sizeOfStack);
	}
	
	public void setListener(LastDistrTaskListener listener)
	{
		_listener = listener;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		while (!isCancelled())
		{
			// Without a listener, slots are skipped but left in place, so the entries wait until a
			// listener is set.
			if (_listener != null)
			{
				Pair<ProductTreeItem, IStorage> pair;
				// Get and remove happen under one lock, so each entry is delivered once and
				// addToStack cannot replace it between the two steps.
				synchronized (_stack)
				{
					pair = _stack.get(_iteratorExecute);
					_stack.remove(_iteratorExecute);
				}
				
				if (pair != null)
				{
					ProductTreeItem item = pair.first;
					String string = getInfoString(_context, pair.second);
					_listener.onFinish(item, string);
				}
			}
			
			_iteratorExecute++;
			
			if (_iteratorExecute >= _sizeOfStack)
			{
				_iteratorExecute = 0;
			}
		}
		
		return null;
	}
	
	private String getInfoString(Context context, IStorage storage)
	{
		InfoStringFormatter formatter = new InfoStringFormatter(_format);
		return formatter.makeInfoString(context, storage);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
	}
	
	public void addToStack(ProductTreeItem item, IStorage storage)
	{
		// The write index wraps before the put. With a size of 4, the fifth call writes slot 0 and
		// replaces any entry there that has not been processed yet.
		if (_iteratorAdd >= _sizeOfStack)
		{
			_iteratorAdd = 0;
		}
		
		synchronized (_stack)
		{
			_stack.put(_iteratorAdd,  new Pair<ProductTreeItem, IStorage>(item, storage));	
		}
		
		_iteratorAdd++;
	}
	
	public interface LastDistrTaskListener
	{
		public void onFinish(ProductTreeItem item, String string);
	}
}
