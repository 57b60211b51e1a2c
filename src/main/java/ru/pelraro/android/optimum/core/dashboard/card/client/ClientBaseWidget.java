/*
 * Serves as the shared base for the client dashboard cards. It supplies a header that shows
 * getTitle and a footer with its prefs control hidden, whose "more" link selects a tab in
 * ClientViewActivity. It also has helpers that show or hide a text view and colour a "key : value"
 * line. Subclasses supply the content view, the id, the data and the update step. The id is also
 * the key that ClientDashboardStorage.getMoreIds uses to choose the tab.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.content.Context;
import androidx.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.ClientViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.ClientDashboardStorage;
import ru.pelraro.android.optimum.core.dashboard.base.BaseDashboardCard;

public abstract class ClientBaseWidget extends BaseDashboardCard {
	
	private static final String FIELD_DELIMITER = " : ";

	public ClientBaseWidget(Context context) {
		super(context);
	}

	@Override
	@Nullable
	protected View createCardHeaderView() {
		View header = LayoutInflater.from(getContext()).inflate(R.layout.card_header_layout, null);
		TextView title = (TextView) header.findViewById(R.id.title);
		title.setText(getTitle());
		return header;
	}
	
	@Override
	@Nullable
	protected View createCardFooterView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.card_footer_layout, null);
		TextView more = (TextView) v.findViewById(R.id.more);
		initMoreButton(more);
		View prefs = v.findViewById(R.id.prefs);
		prefs.setVisibility(View.GONE);
		return v;
	}
	
	/**
	 * Colours the key part, including the delimiter, pale and the value black. For key "Phone" and
	 * value "123", firstPart is "Phone : " with 8 characters, so characters 0 to 8 are pale and 8
	 * to 11 are black.
	 */
	protected Spannable dimKey(String key, String value) {
		String firstPart = key + FIELD_DELIMITER;
		int keyColor = getColor(R.color.black_pale);
		int valueColor = getColor(R.color.black);
		Spannable text = new SpannableString(firstPart + value);
		text.setSpan(new ForegroundColorSpan(keyColor), 0, firstPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new ForegroundColorSpan(valueColor), firstPart.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}
	
	protected void setTextOrHide(TextView view, String text) {
		// With a null key, the text is shown plain without a dimmed label.
		setTextOrHide(view, text, (String) null);
	}
	
	protected void setTextOrHide(TextView view, String text, int keyResId) {
		setTextOrHide(view, text, getString(keyResId));
	}
	
	/**
	 * Hides the view when the text is null or only whitespace. Otherwise it shows the text plain
	 * when the key is blank, or through dimKey. Visibility is set in both branches, so a line
	 * hidden on one update comes back when a later update brings text.
	 */
	protected void setTextOrHide(TextView view, String text, String key) {
		if(text == null || text.trim().length() == 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			if(key == null || key.trim().length() == 0) {
				view.setText(text);
			} else {
				view.setText(dimKey(key, text));
			}
		}
	}
	
	private void initMoreButton(TextView tv) {
		final Context context = getContext();
		// Outside ClientViewActivity, the more link gets no click listener and does nothing.
		if(!(context instanceof ClientViewActivity)) {
			return;
		}
		final ClientViewActivity activity = (ClientViewActivity) context;
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The card's getId is looked up to get a tab type. That type is turned into a
				// position in the activity's tabs before that tab is selected.
				int tabType = ClientDashboardStorage.getMoreIds().get(getId());
				int tabPosition = activity.getTabPosition(tabType);
				activity.onTabSelected(tabPosition);
			}
		});
	}
}
