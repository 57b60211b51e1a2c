/*
 * Lays out a dashboard card from a shared template that has an optional header, a required content
 * slot, an optional footer, and a text view that can stand in for the content with a message.
 * createCardView is final, so subclasses supply only the three pieces. The empty-view helpers then
 * switch between the content and the message.
 */
package ru.pelraro.android.optimum.core.dashboard.base;

import android.content.Context;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;

public abstract class BaseDashboardCard extends DashboardCard {
    private FrameLayout _headerLayout;
    private FrameLayout _contentLayout;
    private FrameLayout _footerLayout;
    private TextView _emptyView;

    public BaseDashboardCard(Context ctx) {
        super(ctx);
    }

    /**
     * Must return view for card content.
     **/
    abstract protected View createCardContentView();

    abstract @Nullable protected View createCardHeaderView();

    abstract @Nullable protected View createCardFooterView();

    /**
     * A header or footer slot is filled only when its factory returns non-null. The content
     * factory is used without a check, so it must return a view.
     */
    @Override
    final protected View createCardView() {
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.card_base_layout, null);
        if (createCardHeaderView() != null) {
            _headerLayout = (FrameLayout) cardView.findViewById(R.id.header_layout);
            _headerLayout.addView(createCardHeaderView());
        }
        _emptyView = (TextView) cardView.findViewById(R.id.emptyView);
        _contentLayout = (FrameLayout) cardView.findViewById(R.id.content_layout);
        _contentLayout.addView(createCardContentView());
        if(createCardFooterView() != null) {
            _footerLayout = (FrameLayout) cardView.findViewById(R.id.footer_layout);
            _footerLayout.addView(createCardFooterView());
        }
        return cardView;
    }

    /**
     * Both empty-view helpers need createCardView to have run first, because the content layout
     * and the empty view are looked up only there; before that both fields are null.
     */
    protected void hideEmptyView(){
        _contentLayout.setVisibility(View.VISIBLE);
        _emptyView.setVisibility(View.GONE);
    }

    protected void showEmptyView(String message){
        _contentLayout.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);
        _emptyView.setText(message);
    }

    protected void showEmptyView(int resId){
        showEmptyView(getContext().getString(resId));
    }
}
