/*
 * Shows visit scripts as a RecyclerView list. setData replaces the items and redraws every row,
 * onBindViewHolder fills a row from a ScriptInfo, and taps on a row or its description go to the
 * ICallback given at construction. The Context supplies formatted strings and tint colors.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.data.VisitScriptsWidgetData;
import ru.pelraro.android.optimum.core.view.ClickableWithLinkTextView;

public class VisitScriptsWidgetAdapter extends RecyclerView.Adapter<VisitScriptsWidgetAdapter.ItemViewHolder> {

	/**
	 * The adapter's own list; setData copies into it instead of keeping the caller's list.
	 */
	private List<VisitScriptsWidgetData.ScriptInfo> _items = new ArrayList<>();
	private ICallback _callback;
	private Context _context;

	public interface ICallback {
		void onScriptClick(VisitScriptsWidgetData.ScriptInfo item);
	}

	public VisitScriptsWidgetAdapter(Context context, ICallback callback) {
		_context = context;
		_callback = callback;
	}

	/**
	 * Clears and then copies, so later changes to the passed list do not affect the rows; the
	 * argument must not be null. notifyDataSetChanged redraws all rows because no diff is
	 * computed.
	 */
	public void setData(List<VisitScriptsWidgetData.ScriptInfo> items) {
		_items.clear();
		_items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return _items.size();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_visit_script, parent, false);
		return new ItemViewHolder(item);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {

		final VisitScriptsWidgetData.ScriptInfo item = _items.get(position);
		holder.title.setText(item.title);
		// Multiplicity shows only when positive; 1 reads as every day, and any other value is
		// formatted with multiplicity and daysLeft, for example 3 and 2. The text is still set
		// when the view is hidden.
		holder.multiplicity.setVisibility(item.multiplicity > 0 ? View.VISIBLE : View.GONE);
		if (item.multiplicity == 1)
			holder.multiplicity.setText(_context.getString(R.string.script_multiplicity_everyday));
		else
			holder.multiplicity.setText(_context.getString(R.string.script_multiplicity_info, item.multiplicity, item.daysLeft));

		holder.description.setVisibility(TextUtils.isEmpty(item.desc) ? View.GONE : View.VISIBLE);
		holder.description.setTextWithLinks(item.desc);
		// Required scripts get a dark red icon tint, all others blue.
		holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(_context, item.isRequired ? R.color.red_dark : R.color.blue)));
		// Listeners are reassigned on every bind, so a recycled holder reports the item it now
		// shows.
		holder.layout.setOnClickListener(o -> _callback.onScriptClick(item));
		holder.description.setOnClickListener(o -> _callback.onScriptClick(item));
	}

	/**
	 * Looks up the row's child views once per inflated row, so binding does not repeat the
	 * lookups.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public final View layout;
		public final TextView title;
		public final TextView multiplicity;
		public final ClickableWithLinkTextView description;
		public final ImageView icon;

		public ItemViewHolder(View itemView) {
			super(itemView);
			layout = itemView;
			title = itemView.findViewById(R.id.title);
			multiplicity = itemView.findViewById(R.id.multiplicity);
			description = itemView.findViewById(R.id.description);
			icon = itemView.findViewById(R.id.icon);
		}
	}
}
