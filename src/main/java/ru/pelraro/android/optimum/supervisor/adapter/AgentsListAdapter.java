/*
 * Shows supervisor agent rows with name, a colored day-status icon, an optional phone, the number
 * of points and a formatted profit. setData loads the agents from an AgentsListData, or clears the
 * list on null. It then rebuilds the search provider over the new list and refreshes the view.
 * getView recycles rows through a holder stored in the view tag.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.listitems.SearchableListAdapter;
import ru.pelraro.android.optimum.logic.Schedule;
import ru.pelraro.android.optimum.supervisor.data.AgentsListData;
import ru.pelraro.android.optimum.supervisor.data.ScheduleColorManager;

public class AgentsListAdapter extends SearchableListAdapter {

    private static final String TAG = AgentsListAdapter.class.getSimpleName();
    private Context _context;

    public AgentsListAdapter(Context context) {
        _context = context;
    }

    /**
     * The search provider is reinitialized after the list changes, so searching runs over the new
     * entries.
     */
    public void setData(AgentsListData data) {
        if (data != null)
            setList(data.getAgentsData());
        else
            clearData();

        initSearchProvider();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public AgentsListData.AgentData getItem(int position) {
        return (AgentsListData.AgentData) getList().get(position);
    }

    /**
     * Every row reports id 0, so rows cannot be told apart by item id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A newly inflated row keeps its AgentView in the tag, so the view lookups run only once per
     * row; recycled rows are fully rebound by setData.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgentView holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_agents_list, parent, false);
            holder = new AgentView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AgentView) convertView.getTag();
        }

        AgentsListData.AgentData data = getItem(position);
        holder.setData(_context, data);

        return convertView;
    }

    @Override
    protected String getSearchProviderTag() {
        return TAG;
    }

    /**
     * Holds a row's views; setData sets or hides each of them on every bind, so a recycled row
     * never shows values left from another agent.
     */
    private static class AgentView {
        private TextView _agentName;
        private ImageView _dayStatus;
        private TextView _phoneTitle;
        private TextView _phone;
        private TextView _points;
        private TextView _profit;

        AgentView(View v) {
            _agentName = (TextView) v.findViewById(R.id.agent_name);
            _dayStatus = (ImageView) v.findViewById(R.id.day_status);
            _phoneTitle = (TextView) v.findViewById(R.id.phone_title);
            _phone = (TextView) v.findViewById(R.id.phone);
            _points = (TextView) v.findViewById(R.id.points);
            _profit = (TextView) v.findViewById(R.id.profit);
        }

        void setData(@NonNull Context context, @NonNull AgentsListData.AgentData data) {
            _agentName.setText(data.getName());

            Schedule.DayStatus statusId = data.getDayStatus();
            // A null status hides the icon. The color is multiplied into a mutated copy of the
            // day-type drawable.
            if (statusId != null) {
                int color = ContextCompat.getColor(context, ScheduleColorManager.getDayColor(statusId));
                // Without mutate, the color filter would land on the drawable's shared state and
                // recolor every other view showing the same resource.
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_day_type).mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                _dayStatus.setImageDrawable(drawable);
                _dayStatus.setVisibility(View.VISIBLE);
            } else {
                _dayStatus.setVisibility(View.GONE);
            }

            // An empty phone hides both the caption and the number, so no blank field is shown.
            String phone = data.getPhone();
            if (!phone.isEmpty()) {
                _phone.setText(phone);
                _phoneTitle.setVisibility(View.VISIBLE);
                _phone.setVisibility(View.VISIBLE);
            } else {
                _phoneTitle.setVisibility(View.GONE);
                _phone.setVisibility(View.GONE);
            }

            _points.setText(String.valueOf(data.getPoints()));
            // Groups thousands and keeps at most two decimals, dropping trailing zeros:
            // 1234567.891 becomes "1,234,567.89" and 12.50 becomes "12.5". The separators follow
            // the default locale.
            DecimalFormat formatter = new DecimalFormat("###,##0.##");
            _profit.setText(formatter.format(data.getProfit()));
        }
    }
}
