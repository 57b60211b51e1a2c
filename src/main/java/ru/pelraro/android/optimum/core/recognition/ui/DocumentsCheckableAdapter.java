/*
 * Backs a list where the user picks documents to recognize. Checked state lives in a set of list
 * positions, not in the items: the constructor fills it with every position, selectAll and
 * clearSelection rewrite it and redraw, getView binds each row's check box to it, and
 * getSelectedDocsIds turns it back into document ids.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.core.databinding.DialogRecognotionDocsSelectItemBinding;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.DocumentCheckItem;

/**
 * List of documents offered for recognition, each with a check box; all start checked. The
 * AllCheckListener hears whether every document is checked after each change made by a tap.
 */
public class DocumentsCheckableAdapter extends BaseAdapter {

	public interface AllCheckListener {
		void onAllSelected(boolean allSelected);
	}

	private final LayoutInflater _inflater;
	private final List<DocumentCheckItem> _items;
	/**
	 * Holds positions into _items, so they stay valid only while that list keeps its order and
	 * size.
	 */
	private final Set<Integer> _selected = new HashSet<>();
	private final DateFormat _dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	private AllCheckListener _allCheckListener;

	public DocumentsCheckableAdapter(Context context, List<DocumentCheckItem> items) {
		_inflater = LayoutInflater.from(context);
		// The given list is kept, not copied; a null list becomes an empty one, so the adapter
		// shows no rows and areAllItemsEnabled reports true since 0 equals 0.
		_items = items != null ? items : new ArrayList<DocumentCheckItem>();
		for (int i = 0; i < _items.size(); i++) {
			_selected.add(i);
		}
	}

	public void setAllCheckListener(AllCheckListener listener) {
		_allCheckListener = listener;
	}

	/**
	 * True when every document is checked.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return _selected.size() == _items.size();
	}

	/**
	 * Unlike a tap, selectAll and clearSelection do not call the AllCheckListener; they only
	 * redraw the rows.
	 */
	public void selectAll() {
		for (int i = 0; i < _items.size(); i++) {
			_selected.add(i);
		}
		notifyDataSetChanged();
	}

	public void clearSelection() {
		_selected.clear();
		notifyDataSetChanged();
	}

	/**
	 * Ids of the checked documents, in list order.
	 */
	public ArrayList<Document.ID> getSelectedDocsIds() {
		// Walking positions rather than the set keeps list order: with positions 2 and 0 checked
		// out of three, the result is the id of item 0, then that of item 2.
		ArrayList<Document.ID> ids = new ArrayList<>();
		for (int i = 0; i < _items.size(); i++) {
			if (_selected.contains(i)) {
				ids.add(_items.get(i).getDocumentId());
			}
		}
		return ids;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public DocumentCheckItem getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DialogRecognotionDocsSelectItemBinding binding;
		// Rows are recycled: the binding is stored as the root view's tag on inflation and read
		// back from a reused view.
		if (convertView == null) {
			binding = DialogRecognotionDocsSelectItemBinding.inflate(_inflater, parent, false);
			binding.getRoot().setTag(binding);
		} else {
			binding = (DialogRecognotionDocsSelectItemBinding) convertView.getTag();
		}

		DocumentCheckItem item = _items.get(position);
		binding.textClient.setText(item.getClientName());
		binding.textDate.setText(item.getDate() != null ? _dateFormat.format(item.getDate()) : "");
		binding.textDocType.setText(item.getDocTypeName());
		binding.textNumber.setText(item.getDocNumber());
		binding.textShowcase.setText(item.getShowcaseName());

		// Clearing the change listener before setChecked keeps the state written for this position
		// from firing any listener left on the check box.
		binding.checkbox.setOnCheckedChangeListener(null);
		binding.checkbox.setChecked(_selected.contains(position));
		// A fresh click listener per bind captures the current position; a recycled row would
		// otherwise update the position it showed before.
		binding.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the check box has already toggled, so isChecked is the
				// new state.
				if (binding.checkbox.isChecked()) {
					_selected.add(position);
				} else {
					_selected.remove(position);
				}
				if (_allCheckListener != null) {
					_allCheckListener.onAllSelected(areAllItemsEnabled());
				}
			}
		});
		return binding.getRoot();
	}
}
