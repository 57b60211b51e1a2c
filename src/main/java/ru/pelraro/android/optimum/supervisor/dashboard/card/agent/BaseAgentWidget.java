/*
 * Common base for agent dashboard cards. It gives each card a header with its title and a footer
 * whose prefs view is hidden. The footer's more button works only inside AgentViewActivity, where
 * a click selects the tab matching the card's getId. Elsewhere the button gets no click listener.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.card.agent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.baseui.dashboard.base.BaseDashboardCard;
import ru.pelraro.android.optimum.supervisor.AgentViewActivity;

public abstract class BaseAgentWidget extends BaseDashboardCard
{
    public BaseAgentWidget(Context context, String type)
    {
        super(context, type);
    }

    @Override
    protected View createCardHeaderView()
    {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.baseui_card_header_module, null);
        TextView header = (TextView) content.findViewById(R.id.title);
        header.setText(getTitle());
        return content;
    }

    @Override
    protected View createCardFooterView()
    {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.baseui_card_footer_module, null);
        TextView more = (TextView) content.findViewById(R.id.more);
        initMoreButton(more);
        View prefs = content.findViewById(R.id.prefs);
        prefs.setVisibility(View.GONE);
        return content;
    }

    private void initMoreButton(TextView text)
    {
        // Outside AgentViewActivity the button is left with no click listener.
        if (!(getContext() instanceof AgentViewActivity))
        {
            return;
        }

        final AgentViewActivity activity = (AgentViewActivity) getContext();

        text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getId is read when clicked, so each subclass's own constant picks the tab.
                activity.onTabSelected(getId());
            }
        });
    }
}
