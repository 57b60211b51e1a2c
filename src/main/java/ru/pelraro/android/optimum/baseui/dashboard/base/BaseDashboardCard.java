/*
 * Builds a card body from an optional header, a content area and an optional footer inside one
 * inflated layout. A text view can stand in for the content when there is nothing to show.
 * Subclasses supply the three parts, and the empty-view methods switch between content and
 * message.
 */
package ru.pelraro.android.optimum.baseui.dashboard.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.pelraro.android.optimum.baseui.R;

public abstract class BaseDashboardCard extends DashboardCard {

	private FrameLayout _headerLayout;
	private FrameLayout _contentLayout;
	private FrameLayout _footerLayout;
	private TextView _emptyView;

    public BaseDashboardCard(Context ctx, String type) {
        super(ctx, type);
    }

    protected abstract View createCardHeaderView();
    protected abstract View createCardContentView();
    protected abstract View createCardFooterView();

    @Override
    protected final View createCardView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.baseui_card_base_layout, null);

        // Each header and footer factory is called once for this check and again for the view that
        // is added, so a non-null result must stay non-null on the second call.
        if (createCardHeaderView() != null) {
            _headerLayout = v.findViewById(R.id.header_layout);
            _headerLayout.addView(createCardHeaderView());
        }

        _emptyView = v.findViewById(R.id.emptyView);

        _contentLayout = v.findViewById(R.id.content_layout);
        // Content is required: unlike header and footer, it is added without a null check.
        _contentLayout.addView(createCardContentView());

        if (createCardFooterView() != null) {
            _footerLayout = v.findViewById(R.id.footer_layout);
            _footerLayout.addView(createCardFooterView());
        }

        return v;
    }

    /**
     * Needs createCardView to have run, since both views are found there.
     */
    protected void hideEmptyView() {
		_contentLayout.setVisibility(View.VISIBLE);
		_emptyView.setVisibility(View.GONE);
	}

	protected void showEmptyView(String text) {
		_contentLayout.setVisibility(View.GONE);
		_emptyView.setVisibility(View.VISIBLE);
		_emptyView.setText(text);
	}

	protected void showEmptyView(int resId) {
		showEmptyView(getContext().getString(resId));
	}
}
