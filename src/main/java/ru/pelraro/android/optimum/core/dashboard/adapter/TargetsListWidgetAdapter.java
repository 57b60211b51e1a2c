/*
 * Lists targets, each row with plan and fact values and a percentage pie chart. setData takes the
 * target items from the widget data and redraws. getView reads each item's Target for its type
 * name, formatted plan and result values, achieved state and percent. It then drives the
 * PercentPieChart in the row.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.PercentPieChart;
import ru.pelraro.android.optimum.core.dashboard.data.TargetsListWidgetData;
import ru.pelraro.android.optimum.logic.targets.Target;

public class TargetsListWidgetAdapter extends BaseAdapter {

    private Context _ctx;
    private ArrayList<TargetsListWidgetData.TargetItem> _list;

    public TargetsListWidgetAdapter(Context context) {
        _ctx = context;
        _list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public TargetsListWidgetData.TargetItem getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TargetsListWidgetData.TargetItem item = getItem(position);
        final Target target = item.getTarget();
        
        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(_ctx);
            itemView = inflater.inflate(R.layout.card_item_targets_list, null);
        }

        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView type = (TextView) itemView.findViewById(R.id.type);
        TextView plan = (TextView) itemView.findViewById(R.id.plan);
        TextView fact = (TextView) itemView.findViewById(R.id.fact);
        
        title.setText(item.getTitle());
        // Achieved targets get a green title; the else branch resets recycled rows back to black.
        if (item.getTarget().isAchieved()) {
        	title.setTextColor(ContextCompat.getColor(_ctx, R.color.green));
        } else {
        	title.setTextColor(ContextCompat.getColor(_ctx, R.color.black));
        }
        type.setText(target.getTypeName());
		// The target formats the plan and the result values itself, and each value then fills the
		// placeholder of its own string resource.
		plan.setText(_ctx.getString(R.string.dashboard_card_targets_chart_plan,
				target.formatValue(target.getPlanValue())));
		fact.setText(_ctx.getString(R.string.dashboard_card_targets_chart_fact,
				target.formatValue(target.getResult())));

		PercentPieChart chart = (PercentPieChart) itemView.findViewById(R.id.chart);
		float value = (float) item.getTarget().getPercent();
		// The pie is capped at 100: any value at or above it draws a full circle while the centre
		// text keeps the real figure. For example, 137.8 shows a full pie labelled "137%", because
		// the cast drops the fraction.
		if (value < 100) {
			chart.setValue(value);
		} else {
			// A recycled view later bound to a value under 100 gets its own text from setValue.
			chart.setValue(100);
			chart.setCenterText(((int) value) + "%");
		}

        return itemView;
    }

    public void setData(TargetsListWidgetData data) {
        // The list from the data object is kept directly and must not be null.
        _list = data.getTargetsList();
        notifyDataSetChanged();
    }
}
