/*
 * Abstract base for dashboard cards on agent pages. It gives each card a header showing getTitle
 * and a footer whose "more" link switches an AgentViewActivity to this card's id. The footer's
 * prefs control is hidden. Subclasses supply the title and the card body.
 */
package ru.pelraro.android.optimum.supervisor.dashboard;

import android.content.Context;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.dashboard.base.BaseDashboardCard;
import ru.pelraro.android.optimum.supervisor.AgentViewActivity;

public abstract class AgentAssesPageWidget extends BaseDashboardCard
{
    public AgentAssesPageWidget(Context context)
    {
        super(context);
    }

    @Nullable
    @Override
    protected View createCardHeaderView()
    {
        // Inflated without a parent, so attributes on the layout root that need a parent are not
        // applied at this point.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.card_header_layout, null);

        TextView titleTextView = (TextView) headerView.findViewById(R.id.title);
        titleTextView.setText(getTitle());

        return headerView;
    }

    @Nullable
    @Override
    protected View createCardFooterView()
    {
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.card_footer_layout, null);
        TextView moreTextView = (TextView) footerView.findViewById(R.id.more);
        initMoreButton(moreTextView);

        // Agent cards offer no preferences, so that footer control is removed from layout with
        // GONE.
        footerView.findViewById(R.id.prefs).setVisibility(View.GONE);
        return footerView;
    }

    private void initMoreButton(TextView moreTextView)
    {
        // Outside an AgentViewActivity the link gets no listener, so tapping it does nothing.
        if (!(getContext() instanceof AgentViewActivity))
            return;

        final AgentViewActivity activity = (AgentViewActivity) getContext();
        moreTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The card's id is read when the link is tapped, not when the listener is created,
                // and is passed as the tab to select.
                activity.onTabSelected(getId());
            }
        });
    }
}
