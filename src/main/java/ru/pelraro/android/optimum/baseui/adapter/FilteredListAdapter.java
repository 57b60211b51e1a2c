/*
 * Shows IValue items in a list with an optional single or multiple check mark, HTML-formatted
 * text, and optional subtitle and local image path lists. A private Filter snapshots the item list
 * the first time getFilter is called. It then rebuilds the adapter's list from the matches and
 * tells the listener. Subtitles and images are indexed by position in that snapshot, so getView
 * maps each visible row back to its source position before looking them up. Check state comes from
 * the SelectProvider, which is asked with the visible position.
 */
package ru.pelraro.android.optimum.baseui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.utils.ChoiceUtils;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;
import ru.pelraro.android.optimum.common.token.IValue;

public class FilteredListAdapter extends ArrayAdapter<IValue> {
	private final LayoutInflater inflater;
	private final Context context;
	private final ListChoiceMode choiceMode;
	private final SelectProvider _selectProvider;
	private final boolean hasImages;
	private IValueFilter<IValue> _filter;
	private Listener _listener;
	/**
	 * The same list handed to ArrayAdapter, whose clear and add act on it, so each filter pass
	 * rewrites its contents.
	 */
	private final List<IValue> _objects;
	private List<String> subtitles;

	private List<String> images = new ArrayList<>();


	public FilteredListAdapter(Context context, List<IValue> objects, ListChoiceMode choiceMode, boolean hasImages, SelectProvider selectProvider) {
		super(context, R.layout.baseui_simple_list_item, R.id.text1, objects);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.choiceMode = choiceMode;
		this._objects = objects;
		this.hasImages = hasImages;
		this._selectProvider = selectProvider;
	}

	public void setSubtitles(List<String> subtitles) {
		this.subtitles = subtitles;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView checkedTextView;
		// The check-mark setup depends only on the final choice mode, so it is done once per
		// inflated row and recycled rows keep it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.baseui_simple_list_item, parent, false);
			checkedTextView = (CheckedTextView) convertView.findViewById(R.id.textCheck);
			switch (choiceMode) {
				case SINGLE:
					checkedTextView.setVisibility(View.VISIBLE);
					Drawable singleChoiceDrawable = ChoiceUtils.getListChoiceIndicatorDrawable(
							context, android.R.attr.listChoiceIndicatorSingle);
					checkedTextView.setCheckMarkDrawable(singleChoiceDrawable);
					break;
				case MULTI:
					checkedTextView.setVisibility(View.VISIBLE);
					Drawable multipleChoiceDrawable = ChoiceUtils.getListChoiceIndicatorDrawable(
							context, android.R.attr.listChoiceIndicatorMultiple);
					checkedTextView.setCheckMarkDrawable(multipleChoiceDrawable);
					break;
				case NONE:
					checkedTextView.setVisibility(View.GONE);
					break;
			}
		} else {
			checkedTextView = (CheckedTextView) convertView.findViewById(R.id.textCheck);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.text1);
		textView.setText(HtmlUtil.fromHtml(getItem(position).toString()));

		switch (choiceMode) {
			case MULTI:
			case SINGLE:
				if (_selectProvider != null) {
					// The provider receives the visible position, which after filtering can differ
					// from the source position used for subtitles and images.
					checkedTextView.setChecked(_selectProvider.isSelected(position));
				}
				break;
			case NONE:
				break;
		}


		// Suppose "beta" sits at snapshot index 1 and the filter "et" shows it at row 0. Row 0
		// then reads subtitles[1] and images[1]. A position of -1 or one past a list's end counts
		// as missing, and a missing or blank subtitle hides the second line.
		int sourcePosition = getSourcePosition(position);
		if (subtitles != null) {
			TextView textViewSub = (TextView) convertView.findViewById(R.id.text2);
			if (textViewSub != null) {
				String sub = (sourcePosition >= 0 && sourcePosition < subtitles.size()) ? subtitles.get(sourcePosition) : null;
				if (sub == null || sub.trim().isEmpty()) {
					textViewSub.setVisibility(View.GONE);
				} else {
					textViewSub.setText(HtmlUtil.fromHtml(sub));
					textViewSub.setVisibility(View.VISIBLE);
				}
			}
		}


		if (hasImages) {
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			imageView.setVisibility(View.VISIBLE);
			// Cancelling first keeps a pending load for this recycled view's previous item from
			// landing after the new image.
			Picasso.get().cancelRequest(imageView);
			String image = sourcePosition >= 0 && sourcePosition < images.size() ? images.get(sourcePosition) : null;
			// The path is loaded as a local file and cropped to the minimum clickable size. A
			// failed load or a missing path shows the empty placeholder.
			if (image != null && !image.isEmpty()) {
				Picasso.get()
						.load(new File(image))
						.error(R.drawable.baseui_empty)
						.resizeDimen(R.dimen.baseUIMinSizeClickableElement, R.dimen.baseUIMinSizeClickableElement)
						.centerCrop()
						.into(imageView);
			} else {
				imageView.setImageResource(R.drawable.baseui_empty);
			}
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (_filter == null) {
			_filter = new IValueFilter<IValue>(this._objects);
		}
		return _filter;
	}

	/**
	 * Before any filter exists the list is unfiltered, so the positions match. Afterwards the item
	 * is found with equals in the snapshot, so equal duplicates all map to the first one, and an
	 * item absent from the snapshot gives -1.
	 */
	public int getSourcePosition(int position) {
		if (_filter == null) {
			return position;
		}
		IValue item = getItem(position);
		return _filter.getSourcePosition(item);
	}

	/**
	 * Reads the snapshot by source index. Returns null before any filter exists; otherwise the
	 * position must lie within the snapshot.
	 */
	public IValue getSourceItem(int position) {
		if (_filter == null) return null;
		return _filter.getSourceItem(position);
	}

	public void setListener(Listener listener) {
		_listener = listener;
	}

	public interface Listener {
		void onFiltered();
	}

	public enum ListChoiceMode {
		NONE,
		SINGLE,
		MULTI
	}

	public interface SelectProvider {
		boolean isSelected(int position);
	}

	private class IValueFilter<T> extends Filter {
		private ArrayList<T> _sourceObjects;

		/**
		 * Copies the items so that the adapter's later clear and add leave the snapshot intact;
		 * items added to the adapter afterwards never enter it.
		 */
		public IValueFilter(List<T> objects) {
			// Store the source objects.
			_sourceObjects = new ArrayList<T>();

			synchronized (this) {
				_sourceObjects.addAll(objects);
			}
		}

		public int getSourcePosition(T res) {
			return _sourceObjects.indexOf(res);
		}

		T getSourceItem(int position) {
			return _sourceObjects.get(position);
		}

		/**
		 * Keeps the items whose lowercased toString contains the lowercased query. An empty query
		 * returns the snapshot list itself.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint is treated like an empty one.
			String filterString = constraint == null ? null : constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			if (filterString != null && filterString.length() > 0) {
				ArrayList<T> filterList = new ArrayList<T>();

				for (T object : _sourceObjects) {
					if (object.toString().toLowerCase().contains(filterString)) {
						filterList.add(object);

					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				synchronized (this) {
					results.values = _sourceObjects;
					results.count = _sourceObjects.size();
				}
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			ArrayList<T> filtered = (ArrayList<T>) results.values;
			FilteredListAdapter.this.notifyDataSetChanged();
			FilteredListAdapter.this.clear();
			int c = filtered.size();
			for (int i = 0; i < c; i++) {
				FilteredListAdapter.this.add((IValue) filtered.get(i));
			}
			FilteredListAdapter.this.notifyDataSetInvalidated();
			if (_listener != null) {
				_listener.onFiltered();
			}
		}

	}
}
