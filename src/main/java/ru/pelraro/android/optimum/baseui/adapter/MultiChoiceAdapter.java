/*
 * Lays out checkable rows in list order: an optional select-all row first, then each key of the
 * item map in index order, then an optional other row. List positions map to map indexes by
 * subtracting one when select-all is on. Toggling writes into whichever map setData supplied last
 * and then notifies observers. Rows show HTML text, plus subtitles and local image files looked up
 * by key once those maps are set.
 */
package ru.pelraro.android.optimum.baseui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.utils.ChoiceUtils;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;

public class MultiChoiceAdapter<T> extends BaseAdapter {

	private ItemMap<T,Boolean> _items;
	private final boolean _selectAllEnabled;
	private final boolean _hasOther;
	private final Context _context;
	private HashMap<T, String> images = null;
	private HashMap<T, String> subtitles = null;

	private final Object _lock = new Object();

	MultiChoiceAdapter(Context context, ItemMap<T,Boolean> items, boolean selectAllEnabled, boolean hasOther) {
		this._context = context;
		_items = items;
		_selectAllEnabled = selectAllEnabled;
		_hasOther = hasOther;
	}

	@SuppressWarnings("unchecked")
	void setData(Object items) {
		if (items == null) return;
		setData((ItemMap<T, Boolean>)items);
	}

	void setData(ItemMap<T, Boolean> items) {
		synchronized(_lock) {
			_items = items;
		}
		notifyDataSetChanged();
	}

	/**
	 * A null map is ignored and the earlier one is kept. No notification is sent, so rows change
	 * on their next redraw.
	 */
	@SuppressWarnings("unchecked")
	void setImages(Object images) {
		synchronized(_lock) {
			if (images == null) return;
			this.images = (HashMap<T, String>) images;
		}
	}

	/**
	 * Same rules as setImages, for the second text line.
	 */
	@SuppressWarnings("unchecked")
	void setSubtitles(Object subtitles) {
		synchronized(_lock) {
			if (subtitles == null) return;
			this.subtitles = (HashMap<T, String>) subtitles;
		}
	}

	/**
	 * The other row cannot be toggled. Toggling select-all sets every item to the opposite of the
	 * all-checked state, so it checks all items unless all are already checked, in which case it
	 * unchecks all.
	 */
	void toggleItem(int listPosition) {
		if (isOtherItem(listPosition)) return;

		boolean checked = isChecked(listPosition);
		synchronized (_lock) {
			if (isSelectAllItem(listPosition)) {
				// keys() returns a copy, so each put here replaces a value without disturbing the
				// loop.
				for (T key : _items.keys()) {
					_items.put(key, !checked);
				}
			} else {
				_items.setValueAt(getItemPosition(listPosition), !checked);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * For example, 3 items with both extra rows gives 5 rows, with the other row at position 4.
	 * With no items and no other row the count is 0, so select-all is hidden too.
	 */
	public int getCount() {
		int count = _items.size();
		if (_hasOther) count++;
		if (count == 0) return 0;
		return count + (_selectAllEnabled ? 1 : 0);
	}

	@Override
	public T getItem(int position) {
		// For the other row the computed index equals the map size, where keyAt finds no key and
		// returns null. So null marks both extra rows, and getPair relies on that.
		return (isSelectAllItem(position)) ? null : _items.keyAt(getItemPosition(position));
	}

	Pair<T, Boolean> getPair(int position) {
		T item = getItem(position);
		if (item == null)
			return null;
		boolean checked = isChecked(position);
		return new Pair<>(item, checked);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView checkedTextView;
		if (convertView == null) {
			convertView = View.inflate(_context, R.layout.baseui_simple_list_item, null);
			checkedTextView = (CheckedTextView) convertView.findViewById(R.id.textCheck);
			checkedTextView.setCheckMarkDrawable(ChoiceUtils.getListChoiceIndicatorDrawable(
					_context, android.R.attr.listChoiceIndicatorMultiple));
		} else {
			checkedTextView = (CheckedTextView) convertView.findViewById(R.id.textCheck);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.text1);
		T item = null;
		if (isSelectAllItem(position)) {
			textView.setText(_context.getString(R.string.baseui_select_all));
			checkedTextView.setChecked(isAllItemsChecked());
		} else if (!isOtherItem(position)) {
			item = getItem(position);
			textView.setText(HtmlUtil.fromHtml(getItemText(item)));
			checkedTextView.setChecked(isChecked(position));
		} else {
			textView.setText(_context.getString(R.string.baseui_other));
			checkedTextView.setChecked(false);
		}

		if (subtitles != null) {
			TextView textView2 = (TextView) convertView.findViewById(R.id.text2);
			// item stays null for the two extra rows, so they get no subtitle or image.
			if (item == null) {
				textView2.setVisibility(View.GONE);
			} else {
				textView2.setVisibility(View.VISIBLE);
				textView2.setText(HtmlUtil.fromHtml(getSubtitle(item)));
			}
		}

		if (images != null) {
			ImageView imageViewSub = (ImageView) convertView.findViewById(R.id.image);
			imageViewSub.setVisibility(View.VISIBLE);
			Picasso.get().cancelRequest(imageViewSub);
			if (item == null) {
				imageViewSub.setImageDrawable(null);
			} else {
				Picasso.get()
						.load(new File(getImage(item)))
						.error(R.drawable.baseui_empty)
						.resizeDimen(R.dimen.baseUIMinSizeClickableElement, R.dimen.baseUIMinSizeClickableElement)
						.centerCrop()
						.into(imageViewSub);
			}
		}

		return convertView;
	}

	private String getItemText(T item) {
		return item instanceof CharSequence ? String.valueOf(item) : item.toString();
	}
	private String getSubtitle(T item) {
		return this.subtitles.get(item);
	}
	private String getImage(T item) {
		return this.images.get(item);
	}

	public boolean isChecked(int position) {
		if (isSelectAllItem(position))
			return isAllItemsChecked();
		else if (isOtherItem(position))
			return false;

		return _items.valueAt(getItemPosition(position));
	}

	/**
	 * An empty map gives true, so select-all shows as checked when there are no items.
	 */
	private boolean isAllItemsChecked() {
		boolean result = true;
		for (Boolean item: _items.values()) {
			result &= item;
		}

		return result;
	}

	private boolean isSelectAllItem(int listPosition) {
		return _selectAllEnabled && listPosition == 0;
	}

	public boolean isOtherItem(int listPosition) {
		return _hasOther && listPosition == getCount() - 1;
	}

	/**
	 * For example, with select-all on, list position 1 is map index 0.
	 */
	private int getItemPosition(int listPosition) {
		if (_selectAllEnabled) listPosition--;
		return listPosition;
	}
}
