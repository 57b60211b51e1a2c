/*
 * Shows a list of IValue entries in an AlertDialog so the user can pick one, configured entirely
 * through the argument Bundle. onCreateDialog rebuilds _list from the arguments, optionally puts a
 * "not set" entry at index 0 and an "other" entry at the end, then wraps a copy in a
 * FilteredListAdapter, with a search box for long lists. Tapping a row either selects it or, for
 * the "other" entry, opens a string edit dialog whose answer is inserted into the list and written
 * back into the arguments. Results go to the target fragment and to a DialogFragmentCallback host
 * activity, carrying the arguments under "KEY_BUNDLE" with selected_position counted without the
 * "not set" entry.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.adapter.FilteredListAdapter;
import ru.pelraro.android.optimum.baseui.token.EnumerableValue;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;
import ru.pelraro.android.optimum.common.token.IValue;

public class SingleChoiceDialogFragment extends BaseDialogFragment
{

	private static final String		TAG				= "SingleChoiceDialogFragment";
	/**
	 * Request code given to the string edit dialog for the "other" entry; onActivityResult handles
	 * only this code itself.
	 */
	private static final int		REQUEST_OTHER_EDIT = 10001;
	/**
	 * Id of the appended "other" entry. The "not set" entry uses id -1, and values built from
	 * strings or typed in by the user use id 0.
	 */
	private static final int		VALUE_OTHER        = -2;

	private String					_title;
	private ArrayList<IValue>		_list;
	private List<String>			_subtitles;
	private List<String>			_images;
	private int						_selected;
	private boolean					_hasChoiceMode	= true;
	private boolean					_hasNotSetValue	= false;
	private boolean					_hasOtherValue  = false;
	private boolean					_hasConfirmButton = false;
	private String					_positiveButtonTitle;
	private String					_negativeButtonTitle;
	private String					_message;

	private ListView				_listView;
	private EditText				_editSearch;
	private FilteredListAdapter		_adapter;

	/**
	 * Turns a tapped adapter row into a selection, unless the row is the "other" entry.
	 */
	AdapterView.OnItemClickListener	_itemClickListener	= new AdapterView.OnItemClickListener()
															{
																@Override
																public void onItemClick(
																		AdapterView<?> parent,
																		View view,
																		int position,
																		long id)
																{
																	IValue item = _adapter
																			.getItem(position);
																	// The "other" entry is never selected itself; the
																	// edit dialog gets this fragment and
																	// REQUEST_OTHER_EDIT, and its answer is handled in
																	// onActivityResult.
																	if (item.id() == VALUE_OTHER)
                                                                    {
                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putInt("title_resid", R.string.baseui_other_add_title);
                                                                        DialogsFragment.stringEditDialog(
                                                                                SingleChoiceDialogFragment.this,
                                                                                REQUEST_OTHER_EDIT,
                                                                                bundle);
                                                                    }
																	else
																		select(position);
																}
															};

	/**
	 * Compared with the adapter row count, which includes the "not set" and "other" entries when
	 * present.
	 */
	private static final int		MIN_ITEMS_FOR_SEARCH	= 10;

	public static SingleChoiceDialogFragment newInstance(Bundle arguments)
	{
		SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();
		dialog.setArguments(arguments);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// _list is rebuilt from the arguments on every call, so the extra entries added below
		// never reach the stored list.
		parseArguments(getArguments());
		
		if (_hasNotSetValue)
		{
			_list.add(0, new EnumerableValue(-1, getContext().getString(R.string.baseui_not_set)));
			if(_subtitles != null)
			{
				// Copied before inserting so the list held in the arguments stays unchanged; the
				// blank entry keeps subtitles and images aligned with _list.
				_subtitles = new ArrayList<String>(_subtitles);
				_subtitles.add(0, "");
			}
			if(_images != null)
			{
				_images = new ArrayList<String>(_images);
				_images.add(0, "");
			}
			// The caller's index counts from the first real value, so it moves up by one; -1
			// (nothing selected) stays -1. Example: selected_position 2 becomes _selected 3.
			if(_selected >= 0)
				_selected++;
		}

		// The "other" entry must stay last, because onActivityResult and saveDataToArguments both
		// treat the last element as "other".
		if (_hasOtherValue)
            _list.add(new EnumerableValue(VALUE_OTHER, getContext().getString(R.string.baseui_other)));

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.baseui_dialog_choice,
				null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(HtmlUtil.fromHtml(_title));
		if(_message != null && !_message.isEmpty())
			builder.setMessage(_message);

		_listView = (ListView) dialogView.findViewById(android.R.id.list);
		_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_listView.setOnItemClickListener(_itemClickListener);
		_listView.setEmptyView(dialogView.findViewById(android.R.id.empty));
		_editSearch = (EditText) dialogView.findViewById(R.id.search);
		updateAdapter();

		builder.setView(dialogView);

		// Cancel reports RESULT_CANCELED and does not write selected_position here.
		builder.setNegativeButton(_negativeButtonTitle, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				sendResult(0, Activity.RESULT_CANCELED);
			}
		});

		if (_hasConfirmButton)
		{
			builder.setPositiveButton(_positiveButtonTitle, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The checked row is converted to a list index in sendResult.
					// Dialog.BUTTON_POSITIVE is -1, the same value as Activity.RESULT_OK, so the
					// RESULT_OK branch there runs.
					sendResult(_listView.getCheckedItemPosition(), Dialog.BUTTON_POSITIVE);
					dismiss();
				}
			});
		}

		return builder.create();
	}

	/**
	 * Builds a new adapter over a copy of _list; runs at creation and again after a typed-in value
	 * is added.
	 */
	private void updateAdapter() 
	{
		_adapter = new FilteredListAdapter(getActivity(), new ArrayList<IValue>(_list),
				_hasChoiceMode ? FilteredListAdapter.ListChoiceMode.SINGLE : FilteredListAdapter.ListChoiceMode.NONE,
				_images != null,
				_hasChoiceMode ? new ChoiceSelectProvider() : null);
		_adapter.setSubtitles(_subtitles);
		_adapter.setImages(_images);
		_adapter.setListener(new FilteredListAdapter.Listener()
		{
			@Override
			public void onFiltered()
			{
				// Filtering changes which row holds each item, so the selected item's current row
				// is looked up and checked again.
				IValue selected = _selected >=0 && _selected < _list.size() ? _list.get(_selected) : null;
                    if (selected != null)
                    {
                        int position = _adapter.getPosition(selected);
                        _listView.setItemChecked(position, true);
                }
			}
		});
		_listView.setAdapter(_adapter);
		_listView.setItemChecked(_selected, true);

		// The search box appears only for lists of MIN_ITEMS_FOR_SEARCH rows or more; otherwise it
		// is hidden.
		if (_adapter.getCount() >= MIN_ITEMS_FOR_SEARCH)
		{
			_editSearch.setVisibility(View.VISIBLE);
			_editSearch.addTextChangedListener(_searchWatcher);
		}
		else
		{
			_editSearch.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		sendResult(0, Activity.RESULT_CANCELED);
	}

	/**
	 * A resource id key takes precedence over the literal text key for both title and message.
	 */
	private void parseArguments(Bundle arguments)
	{
		if (arguments.containsKey("title_resid"))
			_title = getString(arguments
					.getInt("title_resid"));
		else if (arguments.containsKey("title"))
			_title = arguments.getString("title");

        if (arguments.containsKey("message_resid"))
            _message = getString(arguments
                    .getInt("message_resid"));
        else if (arguments.containsKey("message"))
            _message = arguments.getString("message");

        _list = getDataToShow(arguments);
		// -1 means nothing is selected.
		_selected = arguments.getInt("selected_position", -1);

		_hasChoiceMode = arguments.getBoolean("has_choice_mode", true);
		_hasNotSetValue = arguments.getBoolean("has_not_set_value", false);
        _hasOtherValue = arguments.getBoolean("has_other_value", false);

		// A confirm button exists only when button_positive_resid is given; without it, tapping a
		// row reports the choice and closes at once.
		if (arguments.containsKey("button_positive_resid"))
		{
			_hasConfirmButton = true;
			_positiveButtonTitle = getString(arguments.getInt("button_positive_resid"));
		}
		else
		{
			_hasConfirmButton = false;
		}

		// The cancel button title falls back to the library's default cancel string.
		_negativeButtonTitle = getString(arguments.getInt("button_negative_resid",
				R.string.baseui_btn_cancel));

		if (arguments.containsKey("extra_subtitles"))
			_subtitles = arguments.getStringArrayList("extra_subtitles");
		if (arguments.containsKey("extra_images"))
			_images = arguments.getStringArrayList("extra_images");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Other request codes are not for this dialog and go to the base class.
        if (requestCode != REQUEST_OTHER_EDIT)
        {
            super.onActivityResult(requestCode, resultCode, data);
		    return;
		}

        // The edit dialog's OK sends DialogInterface.BUTTON_POSITIVE, which equals
        // Activity.RESULT_OK; its cancel sends 0 and is ignored here.
        if (resultCode == Activity.RESULT_OK)
        {
            String value = data.getBundleExtra("KEY_BUNDLE").getString("string_value");
            if (value != null && !value.trim().isEmpty())
            {
                // Inserted just before the "other" entry. Example: [not set, A, B, other] (size 4)
                // gets C at index 3, giving [not set, A, B, C, other].
                _list.add(_list.size() - 1, new EnumerableValue(0, value));
                // Persisting the new value to the arguments lets a recreated dialog, which
                // rebuilds _list from them, still show it.
                saveDataToArguments();
                updateAdapter();
                // The new entry sits at size minus 2, which is index 3 in the example; the new
                // adapter has no filter yet. Without a confirm button this also reports the choice
                // and closes the dialog.
                select( _list.size() - 2);
                _listView.setItemChecked(_selected, true);
                // Clears any search text left over from before the value was added.
                _editSearch.setText("");
            }
        }
    }


	TextWatcher				_searchWatcher	= new TextWatcher()
											{
												@Override
												public void onTextChanged(CharSequence s,
														int start,
														int before,
														int count)
												{
												}

												@Override
												public void beforeTextChanged(CharSequence s,
														int start,
														int count,
														int after)
												{
												}

												@Override
												public void afterTextChanged(Editable s)
												{
													// Each edit of the search box re-filters the
													// adapter, which then calls onFiltered to re-check
													// the selection.
													_adapter.getFilter().filter(s.toString());
												}
											};

	/**
	 * Writes _list back under the same key the caller supplied, without the added "not set" and
	 * "other" entries. Example: [not set, A, C, other] gives start 1 and end 1, and the loop
	 * copies indices 1 and 2, giving [A, C].
	 */
	private void saveDataToArguments()
	{
        Bundle arguments = getArguments();
		int start = _hasNotSetValue ? 1 : 0;
		int end = _hasOtherValue ? 1 : 0;
		ArrayList<IValue> list = (start + end > 0) ? new ArrayList<IValue>(_list.size() - start + end)
		        : _list;
		if (start + end > 0)
            for (int i = start; i < _list.size() - end; i++)
			    list.add(_list.get(i));

		if (arguments.containsKey("string_list"))
		{
            arguments.putSerializable("string_list", list);
		}
		else if (arguments.containsKey("string_array"))
		{
			// The string_array form keeps only names, so ids are lost there.
			String[] stringArray = new String[list.size()];
			for (int i = 0; i < list.size(); i++)
				stringArray[i] = list.get(i).name();
            arguments.putStringArray("string_array", stringArray);
		}
	}

	/**
	 * string_list takes precedence over string_array; each string becomes an EnumerableValue with
	 * id 0.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<IValue> getDataToShow(Bundle arguments)
	{
		ArrayList<IValue> list = null;
		if (arguments.containsKey("string_list"))
		{
			list = (ArrayList<IValue>) arguments.get("string_list");
		}
		else if (arguments.containsKey("string_array"))
		{
			String[] array = arguments.getStringArray("string_array");
			if (array != null)
			{
				list = new ArrayList<IValue>();
				for (String str : array)
					list.add(new EnumerableValue(0, str));
			}
		}
		// A new list is returned, so adding entries to _list leaves the list in the arguments
		// unchanged.
		return new ArrayList<IValue>(list);
	}

	/**
	 * Delivers the result to both the target fragment and the callback activity when both exist,
	 * and does nothing when neither does.
	 */
	private void sendResult(int selectedPosition, int resultCode)
	{
		Fragment targetFragment = getTargetFragment();
		DialogFragmentCallback targetActivity = null;
		if (getActivity() != null && getActivity() instanceof DialogFragmentCallback)
			targetActivity = (DialogFragmentCallback) getActivity();

		if (targetFragment == null && targetActivity == null)
			return;

		Intent result = new Intent();
		Bundle bundle = getArguments();
		// The adapter row becomes a list index, then the "not set" offset is removed. Example:
		// with "not set", index 0 is reported as -1 and index 3 as 2.
		if (resultCode == Activity.RESULT_OK)
		{
            selectedPosition = _adapter.getSourcePosition(selectedPosition);
			bundle.putInt("selected_position", _hasNotSetValue ? selectedPosition - 1 : selectedPosition);
		}

		// The arguments bundle itself is sent, so on cancel it carries whatever selected_position
		// select() last wrote.
		result.putExtra("KEY_BUNDLE", bundle);
		if (targetFragment != null)
			targetFragment.onActivityResult(getTargetRequestCode(), resultCode, result);

		if (targetActivity != null)
			targetActivity.onResult(getTargetActivityRequestCode(), resultCode, result);
	}

	/**
	 * _selected always holds an index into _list, not an adapter row. Refreshing the adapter lets
	 * ChoiceSelectProvider mark the new row, and the adjusted index is stored so it survives
	 * recreation.
	 */
	private void select(int position)
	{
		_selected = _adapter.getSourcePosition(position);
		_adapter.notifyDataSetChanged();
		Bundle arguments = getArguments();
		arguments.putInt("selected_position", _hasNotSetValue ? _selected - 1 : _selected);
		if (_hasConfirmButton)
			return;

		sendResult(position, Dialog.BUTTON_POSITIVE);
		dismiss();
	}

	/**
	 * A row counts as selected when its source index matches _selected, so the mark follows the
	 * item through filtering.
	 */
	private class ChoiceSelectProvider implements FilteredListAdapter.SelectProvider
	{
		@Override
		public boolean isSelected(int position)
		{
			return _selected == _adapter.getSourcePosition(position);
		}
	}


}
