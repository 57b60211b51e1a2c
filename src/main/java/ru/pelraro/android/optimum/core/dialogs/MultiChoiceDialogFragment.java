/*
 * Shows a multi-choice list dialog built from a title, an item list and an optional preselection
 * passed in the arguments bundle, and reports the choice back to a target fragment. onCreateDialog
 * merges any saved state into the arguments, parseArguments turns them into _list and _selected,
 * and the click listener keeps _selected in step with the visible check marks. When no limit
 * applies, a 'select all' row is put at index 0 and driven by the other rows. Otherwise, clicks
 * past selected_max_count are undone and a wrapped adapter disables unchecked rows. sendResult
 * strips row 0 and returns the selections inside the caller's arguments bundle.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.Toaster;

public class MultiChoiceDialogFragment extends DialogFragment {
	/**
	 * Key under which the full _selected array, including the 'select all' row when present, is
	 * saved and later read back by parseArguments after the saved bundle is merged into the
	 * arguments.
	 */
	public static final String SAVED_SELECTED = "SAVED_SELECTED";

	private String _title;
	private CharSequence[] _list;
	private boolean[] _selected;
	/**
	 * -1 when selected_max_count is absent, meaning no limit.
	 */
	private int _maxCount;
	private boolean _selectAllEnabled;
	/**
	 * Becomes false once the number of checked rows reaches _maxCount; AdapterWrapper.getView then
	 * disables every row that is not already checked.
	 */
	private boolean _canCheckMore = true;
	
	public static MultiChoiceDialogFragment newInstance(Bundle arguments) {
    	MultiChoiceDialogFragment dialog = new MultiChoiceDialogFragment();
    	dialog.setArguments(arguments);
    	
    	return dialog;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		
		if (savedInstanceState != null) {
			// Merging lets parseArguments find SAVED_SELECTED and prefer it over the caller's
			// selected_list, so check marks survive recreation; the merge writes into the
			// arguments bundle itself, so the key stays there afterwards.
			arguments.putAll(savedInstanceState);
		}
		
		parseArguments(arguments);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	    
	    builder.setTitle(_title);
	    // _selected is given to the builder as the initial check state, and the listener below
	    // writes to the same array, so it is the single source that sendResult and
	    // onSaveInstanceState read.
	    builder.setMultiChoiceItems(_list, _selected,
	            new DialogInterface.OnMultiChoiceClickListener() {
	    	
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				
				ListView listView = ((AlertDialog)dialog).getListView();
				
				if (_selectAllEnabled) {
					// Row 0 is the 'select all' row: checking or unchecking it copies its state to
					// every row.
					if (which == 0) {
						// клик на строку Все
						for (int i = 0; i < _list.length; ++i) {
							_selected[i] = isChecked;
							listView.setItemChecked(i, isChecked);
						}
					} else {
						_selected[which] = isChecked;
						
						// Row 0 becomes the AND of all other rows, e.g. [?, true, false] gives
						// false, so unchecking any single row also clears it.
						boolean allSelected = true;
						for (int i = 1; i < _list.length; ++i) {
							allSelected &= _selected[i];
						}
						
						_selected[0] = allSelected;
						listView.setItemChecked(0, allSelected);
					}
					
				} else {
					// The count already includes the row just clicked, so with _maxCount 2 and two
					// rows checked, checking a third gives 3 > 2 and that click is undone with a
					// toast.
					int checked = getCheckedItemsCount();
					// Computed before a rejected click is undone; in that case checked is one over
					// the limit, which still leaves the flag false, as intended once the limit is
					// reached.
					_canCheckMore = checked < _maxCount;
					
					if (isChecked && checked > _maxCount) {
						_selected[which] = false;
						listView.setItemChecked(which, false);
						
						String msg = String.format(getString(R.string.msg_too_much_items_selected), 
								_maxCount);
						Toaster.showLongToast(getActivity(), msg);
						
					} else {
						_selected[which] = isChecked;
						listView.setItemChecked(which, isChecked);
					}
				}
			}
	    });

	    builder.setPositiveButton(R.string.btn_ok,
	            new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int which) {
	            	sendResult(Activity.RESULT_OK);
	            	dialog.dismiss();
	            }
	        }
	    );

	    builder.setNegativeButton(R.string.btn_cancel,
	    		new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int which) {
	            	// A cancelled result still carries the current selection in selected_list.
	            	sendResult(Activity.RESULT_CANCELED);
	            }
	        }
	    );
		
		return builder.create();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		AlertDialog dialog = (AlertDialog)getDialog();
		// Swaps the builder's adapter for AdapterWrapper so row enabling follows _canCheckMore;
		// this needs the dialog's list view, which exists by the time onStart runs.
		wrapListAdapter(dialog);
	}
	
	private void wrapListAdapter(AlertDialog dialog) {
		ListView listView = dialog.getListView();
		ListAdapter adapter = listView.getAdapter();
		listView.setAdapter(new AdapterWrapper(adapter));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (_selected.length > 0) {
			outState.putBooleanArray(SAVED_SELECTED, _selected);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		sendResult(Activity.RESULT_CANCELED);
	}
	
	private void parseArguments(Bundle arguments) {
		
		// title
		if (arguments.containsKey("title_resid")) {
			// A title resource id wins over a plain title string.
			_title = getString(arguments.getInt("title_resid"));
        } else if (arguments.containsKey("title")) {
        	_title = arguments.getString("title");
        }
		
		// list
		if (arguments.containsKey("string_list")) {
			@SuppressWarnings("unchecked")
			ArrayList<IValue> visibleList = (ArrayList<IValue>) arguments.get("string_list");
			_list = new CharSequence[visibleList.size()];
			
			for (int i = 0; i < visibleList.size(); ++i) {
				_list[i] = visibleList.get(i).name();
			}
			
		} else if (arguments.containsKey("string_array")) {
			String[] visibleList = arguments.getStringArray("string_array");
			_list = new CharSequence[visibleList.length];
			for (int i = 0; i < visibleList.length; ++i) {
				_list[i] = visibleList[i];
			}
		}
		
		_maxCount = arguments.getInt("selected_max_count", -1);
		// With no limit, or a limit of at least the item count, the limit can never be reached, so
		// 'select all' mode is used instead; e.g. 5 items with limit 5 gives select-all, while
		// limit 3 gives limit mode.
		_selectAllEnabled = _maxCount == -1 || _maxCount >= _list.length;
		
		if (_selectAllEnabled) {
			// Prepends the 'select all' row, shifting every item index up by one.
			CharSequence[] list = new CharSequence[_list.length + 1];
			list[0] = getString(R.string.select_all);
			
			for (int i = 0; i < _list.length; ++i) {
				list[i + 1] = _list[i];
			}
			
			_list = list;
		}
		
		// selected
		if (_list.length > 0) {
			if (arguments.containsKey(SAVED_SELECTED)) {
				// Saved arrays already include row 0, so they are used as they are.
				_selected = arguments.getBooleanArray(SAVED_SELECTED);
			} else {
				_selected = new boolean[_list.length];
				
				if (_selectAllEnabled)
					_selected[0] = false; // 'Все'
				
				if (arguments.containsKey("selected_list")) {
					// The caller's selected_list has no 'select all' entry, so it is copied
					// starting after row 0; it must not be longer than the item list.
					int firstIndex = _selectAllEnabled ? 1 : 0;
					for (boolean selected : arguments.getBooleanArray("selected_list")) {
						_selected[firstIndex] = selected;
						++firstIndex;
					}
				}
			}
		}
		
		// In "select all" mode the limit can never be exceeded, so every row stays enabled; the
		// click handler does not update this flag in that mode.
		_canCheckMore = _selectAllEnabled || getCheckedItemsCount() < _maxCount;
	}
	
	/**
	 * Counts every checked row, including row 0 in select-all mode.
	 */
	private int getCheckedItemsCount() {
		int counter = 0;
		
		for (int i = 0; i < _list.length; ++i) {
			if (_selected[i]) ++counter;
		}
		
		return counter;
	}
	
	private void sendResult(int resultCode) {
    	// Without a target fragment nothing is reported.
    	if (getTargetFragment() == null)
            return;
    	
    	Intent intent = new Intent();
    	
     	Bundle arguments = getArguments();
     	// Removed first so the caller's original value is not returned when _selected is empty.
     	arguments.remove("selected_list");
     	if (_selected.length > 0) {
     		int firstIndex = _selectAllEnabled ? 1 : 0;
     		
     		// для 'Все', списка и фильтра формируем единый список выбранных из опций
     		boolean[] selected = new boolean[_selected.length - firstIndex];
     		for (int i = firstIndex; i < _selected.length; ++i) {
     			selected[i - firstIndex] = _selected[i];
     		}
     		arguments.putBooleanArray("selected_list", selected);
     	}
     	// The result is the caller's own arguments bundle, now holding the selection, under
     	// KEY_BUNDLE.
     	intent.putExtra("KEY_BUNDLE", arguments);

        getTargetFragment().onActivityResult(getTargetRequestCode(),
                resultCode, intent);
    }
	
	/**
	 * Delegates every ListAdapter call to the builder's adapter and changes only getView.
	 */
	private class AdapterWrapper implements ListAdapter {
		private ListAdapter adapter;
		
		public AdapterWrapper(ListAdapter adapter) {
			this.adapter = adapter;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = adapter.getView(position, convertView, parent);
			// Unchecked rows are disabled while the limit is reached; checked rows stay enabled so
			// they can still be cleared.
			view.setEnabled(_canCheckMore || _selected[position]);
			
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

	}
}
