/*
 * Binds a two-level list of targets to views: each group is a TargetItem wrapping a Target, and
 * its children are further Target objects. Group and child rows both show a progress chart and a
 * planned-versus-result line. Each row keeps its looked-up widgets in a ViewHolder stored as the
 * view tag, so a recycled view skips findViewById. Data comes from the base class's getList().
 * Group ids come from each target's id, while child ids are just the child position.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.ProgressChart;
import ru.pelraro.android.optimum.core.data.TargetItem;
import ru.pelraro.android.optimum.logic.targets.Target;

public class TargetsAdapter extends TargetExpandableAdapter
{
    final private LayoutInflater _inflater;
    /**
     * Both format strings are read from resources once, here, and reused by setCommonValues for
     * every row.
     */
    final private String _targetValuesFormat;
    final private String _targetPlannedValueFormat;
    final private Context _context;

    public TargetsAdapter(Context context)
    {
        // Kept for the color lookup that tints group names in getGroupView.
        _context = context;
        _inflater = LayoutInflater.from(context);
        _targetValuesFormat = context.getString(R.string.target_values);
        _targetPlannedValueFormat = context.getString(R.string.target_planned_value);
    }

    /**
     * Shared by group and child rows. A child row fills only chart, name and description, so type,
     * period and indicator stay null in child holders and must only be used from getGroupView.
     */
    static private final class ViewHolder
    {
        ProgressChart chart;
        TextView name;
        TextView type;
        TextView description;
        TextView period;
        ImageView indicator;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
        boolean isLastChild, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // Only a freshly inflated view gets a new holder; a recycled view reuses the holder saved
        // in its tag.
        if (convertView == null)
        {
            convertView = _inflater.inflate(R.layout.item_target_child, parent, false);
            holder = new ViewHolder();
            holder.chart = (ProgressChart) convertView.findViewById(R.id.image_chart);
            holder.name = (TextView) convertView.findViewById(R.id.text_name);
            holder.description = (TextView) convertView.findViewById(R.id.text_description);
            convertView.setTag(holder);
        } 
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Child rows show getDetailName, while group rows show name().
        Target child = getChild(groupPosition, childPosition);
        holder.name.setText(child.getDetailName());
        setCommonValues(holder, child);
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
        View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = _inflater.inflate(R.layout.item_target, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text_name);
            holder.description = (TextView) convertView.findViewById(R.id.text_description);
            holder.type = (TextView) convertView.findViewById(R.id.text_type);
            holder.period = (TextView) convertView.findViewById(R.id.text_period);
            holder.chart = (ProgressChart) convertView.findViewById(R.id.image_chart);
            holder.indicator = (ImageView) convertView.findViewById(android.R.id.icon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final Target target = getGroup(groupPosition).getTarget();

        holder.name.setText(target.name());
        holder.type.setText(target.getTypeName());
        // The color is set on every bind, so a recycled view never keeps the previous target's
        // green or black.
        holder.name.setTextColor(ContextCompat.getColor(_context, 
        target.isAchieved() ? R.color.green : R.color.black));

        // Shows the period as "begin - end", with both dates formatted by ToString.date.
        holder.period.setText(String.format("%s - %s", ToString.date(target.getBeginDate()), ToString.date(target.getEndDate())));

        setCommonValues(holder, target);

        // showGroupIndicator returns true, so the indicator is made visible here on every bind.
        if (showGroupIndicator())
        {
            holder.indicator.setVisibility(View.VISIBLE);
            // A group with no children clears the drawable so no arrow is drawn; any other group
            // shows the expanded or collapsed icon to match isExpanded.
            if (getChildrenCount(groupPosition) == 0)
            {
                holder.indicator.setImageDrawable(null);
            }
            else
            {
                holder.indicator.setImageResource(
                        isExpanded ? R.drawable.ic_expanded : R.drawable.ic_collapsed);
            }
        }
        else
        {
            holder.indicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    private boolean showGroupIndicator()
    {
        return true;
    }

    /**
     * Fills the widgets both row kinds have. The chart gets getPercent as a float. The description
     * is target_values filled with the planned value, already wrapped in target_planned_value, and
     * then the result; both values go through the target's own formatValue.
     */
    private void setCommonValues(ViewHolder holder, Target target)
    {
        holder.chart.setProgress((float) target.getPercent());

        final String plannedValue = String.format(_targetPlannedValueFormat,
                target.formatValue(target.getPlanValue()));
        final String approachingValue = target.formatValue(target.getResult());
        final String values = String.format(_targetValuesFormat,
                plannedValue, approachingValue);

        holder.description.setText(values);
    }


    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Delegates to the TargetItem, which owns the children of its group.
        return getGroup(groupPosition).getChildrenCount();
    }

    @Override
    public Target getChild(int groupPosition, int childPosition)
    {
        return getGroup(groupPosition).getChild(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // A child id is only its position within the group, so it is unique only inside that
        // group.
        return childPosition;
    }

    @Override
    public TargetItem getGroup(int groupPosition)
    {
        return getList().get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return getList().size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Group ids come from the wrapped target's id, which is what the hasStableIds answer below
        // relies on.
        return getList().get(groupPosition).getTarget().id();
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
