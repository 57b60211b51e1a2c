/*
 * Builds the shared parts of client dashboard cards: a header showing the card title, and a footer
 * with the prefs control hidden and a "more" button. The more button switches the hosting client
 * screen to the tab mapped to this card's id. Subclasses fill their content through setTextOrHide,
 * which either hides a TextView or shows a value, optionally after a muted "key : " prefix.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.baseui.dashboard.base.BaseDashboardCard;
import ru.pelraro.android.optimum.core.ClientViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.ClientDashboardStorage;

public abstract class BaseClientWidget extends BaseDashboardCard {

    private static final String FIELD_DELIMITER = " : ";

    public BaseClientWidget(Context context, String title) {
        super(context, title);
    }

    @Override
    protected View createCardHeaderView() {
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.baseui_card_header_module, null);
        TextView title = root.findViewById(R.id.title);
        title.setText(getTitle());
        return root;
    }

    @Override
    protected View createCardFooterView() {
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.baseui_card_footer_module, null);
        TextView button = root.findViewById(R.id.more);
        initMoreButton(button);

        root.findViewById(R.id.prefs).setVisibility(View.GONE);
        return root;
    }

    /**
     * Builds "key : value" with the key and delimiter in the pale colour and the value in black;
     * for key "Phone" and value "123" the pale span covers indexes 0–8 ("Phone : ") and the black
     * span covers 8–11.
     */
    protected Spannable dimKey(String key, String value) {
        String spanString = key + FIELD_DELIMITER;
        int black_pale = getColor(R.color.black_pale);
        int black = getColor(R.color.black);
        String joined = spanString + value;
        Spannable span = new SpannableString(joined);
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either span edge out of that span's
        // colour.
        span.setSpan(new ForegroundColorSpan(black_pale), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(black), spanString.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    protected void setTextOrHide(TextView view, String text) {
        setTextOrHide(view, text, (String) null);
    }

    protected void setTextOrHide(TextView view, String text, int resourceId) {
        setTextOrHide(view, text, getString(resourceId));
    }

    /**
     * Null or whitespace-only text hides the view, so empty fields take no space; a null or blank
     * key shows the text plainly without a prefix.
     */
    protected void setTextOrHide(TextView view, String text, String key) {
        if (text == null || text.trim().length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (key == null || key.trim().length() == 0) {
                view.setText(text);
            } else {
                view.setText(dimKey(key, text));
            }
        }
    }

    private void initMoreButton(TextView button) {
        // Outside a ClientViewActivity the button gets no listener, so a click does nothing.
        if (!(getContext() instanceof ClientViewActivity)) {
            return;
        }
        ClientViewActivity activity = (ClientViewActivity) getContext();
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickMoreButton(activity);
            }
        });
    }

    protected void onClickMoreButton(ClientViewActivity activity) {
        // Looks up the target tab by this card's id in the storage map, converts it to a tab
        // position and selects that tab.
        Integer moreTab = ClientDashboardStorage.getMoreIds().get(getId());
        int startingPageIndex = activity.getTabPosition(moreTab);
        activity.onTabSelected(startingPageIndex);
    }
}
