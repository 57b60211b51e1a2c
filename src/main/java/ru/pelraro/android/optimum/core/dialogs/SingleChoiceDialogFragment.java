/*
 * Shows a single-choice list with an optional title and message and a search box for long lists,
 * and returns the picked row to a target fragment. parseArguments builds _list from either IValue
 * items or plain strings. onCreateDialog hands _list to a FilteredListAdapter and wires up the
 * list and the search box, and the search watcher filters that adapter as the text changes. A tap
 * on a row reports RESULT_OK and closes the dialog at once, while the cancel button and cancelling
 * report RESULT_CANCELED. The result is the caller's arguments bundle, with selected_position
 * updated only on success.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.filter.FilteredListAdapter;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class SingleChoiceDialogFragment extends DialogFragment {
	private static final String TAG = "SingleChoiceDialogFragment";
	
	private ArrayList<IValue> _list;
	private String _title;
	private String _message;
	/**
	 * Position to pre-check; -1 when selected_position is absent.
	 */
	private int _selected;
	private FilteredListAdapter _adapter;
	/**
	 * The search box appears at this many items or more; below that it stays hidden and has no
	 * watcher.
	 */
	private final int MIN_ITEMS_FOR_SEARCH = 10;
	
	private boolean _hasChoiceMode = true;
	
	public static SingleChoiceDialogFragment newInstance(Bundle arguments) {
		SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();
        dialog.setArguments(arguments);

        return dialog;
    }

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		parseArguments(arguments);

		// _hasChoiceMode switches only the adapter's mode; the ListView below uses single choice
		// either way.
		_adapter = new FilteredListAdapter(getActivity(), _list,
                _hasChoiceMode ? FilteredListAdapter.ListChoiceMode.SINGLE : FilteredListAdapter.ListChoiceMode.NONE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	    
	    builder.setTitle(_title);
	    
	    if (_message != null && !_message.isEmpty() ) {
	    	builder.setMessage(_message);
	    }
	    
	    LayoutInflater inflater = (LayoutInflater)getActivity()
	    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    View view = inflater.inflate(R.layout.dialog_choice, null);
	    
	    ListView listView = (ListView)view.findViewById(android.R.id.list);
	    listView.setAdapter(_adapter);
	    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    listView.setItemChecked(_selected, true);
	    listView.setOnItemClickListener(_itemClickListener);
	    
	    EditText searchEditText = (EditText)view.findViewById(R.id.search);
	    // Counted before any filtering: e.g. 9 items keep the search hidden, while 10 show it.
	    if (_adapter.getCount() >= MIN_ITEMS_FOR_SEARCH) {
	    	searchEditText.setVisibility(View.VISIBLE);
	    	
	    	searchEditText.addTextChangedListener(_searchWatcher);
	    	
	    } else {
	    	searchEditText.setVisibility(View.GONE);
	    }
	    
	    builder.setView(view);
	    
	    builder.setNegativeButton(R.string.btn_cancel,

	    		new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int which) {
	            	// The position is ignored for a cancel, so selected_position keeps the
	            	// caller's value.
	            	sendResult(0, Activity.RESULT_CANCELED);
	            }
	        });
		
		return builder.create();
	}
	
	AdapterView.OnItemClickListener _itemClickListener = 
			new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// There is no confirm button; the first tap is the answer.
			sendResult(position, Activity.RESULT_OK);
			
			dismiss();
		}
	};
	
	TextWatcher _searchWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Filters on the whole text after every edit; Filter.filter works asynchronously, so
			// the rows update after this call returns.
			_adapter.getFilter().filter(s.toString());
		}
	};
	
	@Override
    public void onCancel(DialogInterface dialog) {
        // Same as the cancel button: the stored selection is left untouched.
        sendResult(0, Activity.RESULT_CANCELED);
    }
	
	private void parseArguments(Bundle arguments) {
		// title
		if (arguments.containsKey("title_resid")) {
			_title = getString(arguments.getInt("title_resid"));
        } else if (arguments.containsKey("title")) {
        	_title = arguments.getString("title");
        }
		
		// message
		if (arguments.containsKey("message_resid")) {
			_message = getString(arguments.getInt("message_resid"));
        } else if (arguments.containsKey("message")) {
        	_message = arguments.getString("message");
        }
		
		_list = getDataToShow(arguments);
		_selected = arguments.getInt("selected_position", -1);
		// проверка на то, надо ли радиокнопки показывать
		_hasChoiceMode = arguments.getBoolean("has_choice_mode", true);
	}
	
	private ArrayList<IValue> getDataToShow(Bundle arguments) {
		
		// Builds a fresh list and copies the source items into it, so the adapter never receives
		// the caller's list object itself.
		_list = new ArrayList<IValue>();
		ArrayList<IValue> visibleList = null;
		
		if (arguments.containsKey("string_list")) {
			@SuppressWarnings("unchecked")
			ArrayList<IValue> tmp = (ArrayList<IValue>) arguments.get("string_list");
			visibleList = tmp;
			
		} else if (arguments.containsKey("string_array")) {
			String[] visibleArray = arguments.getStringArray("string_array");
			if (visibleArray != null) {

				visibleList = new ArrayList<IValue>();
				for (String string : visibleArray) {

					// Plain strings each get id 0, so only their position and text tell them
					// apart.
					EnumerableValue valueSingle = new EnumerableValue(0, string);
					visibleList.add(valueSingle);
				}
			}

		}
		
		if (visibleList != null) {
			_list.addAll(visibleList);
		} else {
			// Missing or null input leaves an empty list instead of failing.
			Logger.warn(TAG, "There is nothing to show!");
		}
		
		return _list;
	}
	
    private void sendResult(int position, int resultCode) {
    	if (getTargetFragment() == null)
            return;
    	
    	Intent intent = new Intent();
     	Bundle arguments = getArguments();
     	if (resultCode == Activity.RESULT_OK) {
     		// The tapped index refers to the adapter's current, possibly filtered rows; it goes
     		// through getSourcePosition before being stored.
     		arguments.putInt("selected_position", _adapter.getSourcePosition(position));
     	}

        // The result is the caller's own arguments bundle, under KEY_BUNDLE.
        intent.putExtra("KEY_BUNDLE", arguments);
    	getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
