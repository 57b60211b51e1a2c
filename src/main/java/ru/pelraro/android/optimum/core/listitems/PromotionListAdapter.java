/*
 * A searchable list of promotions. Each row shows the title, the start and end date period, and a
 * status icon that reports its row position to a listener when tapped. setData passes the list to
 * the SearchableListAdapter base, or clears it on null, then rebuilds search and notifies. The
 * icon depends on two flags. Having binary attributes selects the photo images over the merch
 * images, and having documents selects the on image over the off image.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Promotion;

/**
 * Adapter for Promotions
 */
public class PromotionListAdapter extends SearchableListAdapter {

	private static final String TAG = PromotionListAdapter.class.getSimpleName();
	
	private Context _context;
	private LayoutInflater _inflater;
	private OnButtonClickListener _listener;
	
	public PromotionListAdapter(Context context, OnButtonClickListener listener) {
		_context = context;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_listener = listener;
	}
	
	public void setData(ArrayList<Promotion> data) {
		if(data != null) {		
			super.setList(data);
		}
		else {
			super.clearData();
		}
		
		initSearchProvider();
		
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public Promotion getItem(int position) {
		return (Promotion)getList().get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Promotion item = getItem(position);
		if(view == null) {
			view = _inflater.inflate(R.layout.item_promotion_list, null);
		}
		
		TextView title = (TextView)view.findViewById(R.id.title); 
		title.setText(item.getTitle());
		
		TextView datesLabel = (TextView)view.findViewById(R.id.dates);
		String dates = _context.getString(R.string.dates_period, 
				ToString.date(item.getStartDate()), 
				ToString.date(item.getEndDate()));		
		
		datesLabel.setText(dates);
		
		ImageView status = (ImageView)view.findViewById(R.id.status);
		status.setImageResource(getIconResource(item));
		// A fresh listener on each bind captures this call's position, so a recycled row reports
		// the position it currently shows. Taps are ignored when no listener was given.
		status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (_listener != null)
					_listener.onClick(position);			}
		});
		
		return view;
	}

	@Override
	protected String getSearchProviderTag() {
		return TAG;
	}

	/**
	 * For example, binary attributes with no documents give doc_photo_off, and no binary
	 * attributes with documents give doc_merch_on.
	 */
	private int getIconResource(Promotion item) {		
		if (item.hasBinaryAttrs())
			return item.hasDocuments() ? R.drawable.doc_photo_on : R.drawable.doc_photo_off;
		else
			return item.hasDocuments() ? R.drawable.doc_merch_on : R.drawable.doc_merch_off;
	}

	/**
	 * Receives the row position, not the promotion, so the caller resolves the item through
	 * getItem.
	 */
	public interface OnButtonClickListener {
		public void onClick(int position);
	}
}
