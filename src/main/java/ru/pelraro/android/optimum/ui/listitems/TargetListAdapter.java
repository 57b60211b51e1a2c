/*
 * Backs an expandable list in which each group is a TargetsDataController.TargetItem from the data
 * source: its target fills the group row, and its details list fills the child rows. The
 * constructor reads a theme-supplied array of chart backgrounds, and setCommonValues picks one by
 * the target's percentage. Group and child rows share the ViewHolder and setCommonValues code for
 * the chart, percentage and plan/result text. Every row gets a striped background from its flat
 * list position. A data source that implements Director can hide the group indicator.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.targets.TargetHelper;
import ru.pelraro.android.optimum.ui.common.StripedListAdapter;
import ru.pelraro.android.optimum.ui.data.TargetsDataController;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

public class TargetListAdapter extends BaseExpandableListAdapter implements StripedListAdapter {
    private LayoutInflater _inflater;
    private Context _context;
    private String _targetWord;
    private String _targetValuesFormat;
    private String _targetPlannedValueFormat;
    private IDataSource _dataSource;
    /**
     * Drawable resource ids copied from the theme array, indexed by the scaled percentage in
     * generateTargetIcon.
     */
    private int[] _icons;

    public TargetListAdapter(Context context, IDataSource dataSource) {
        _dataSource = dataSource;
        _inflater = LayoutInflater.from(context);
        _context = context;
        _targetWord = context.getString(R.string.target_plan);
        _targetValuesFormat = context.getString(R.string.target_values);
        _targetPlannedValueFormat = context.getString(R.string.target_planned_value);
        
        TypedValue iconsResIdTV = new TypedValue();
        // Passing true resolves references, so resourceId holds the array resource the
        // chartPercentage attribute points to.
        context.getTheme().resolveAttribute(R.attr.chartPercentage, iconsResIdTV, true);
        TypedArray iconsTypedArray = context.getResources().obtainTypedArray(iconsResIdTV.resourceId);

        _icons = new int[iconsTypedArray.length()];
        for (int i = 0; i < _icons.length; i++) {
            // An entry that is not a resource yields 0.
            _icons[i] = iconsTypedArray.getResourceId(i, 0);
        }
        // The ids are copied out first because the TypedArray must not be read after recycle.
        iconsTypedArray.recycle();
    }
    
    private int generateTargetIcon(Target target)
    {
        // Rounds the percent, caps it at 100, then shifts it by 5 before integer scaling; e.g. 50%
        // with 11 icons gives 55, then 10*55/100 = 5, so _icons[5].
        int index = (int) Math.min(100, Math.round(target.getPercent())) + 5;
        index = (_icons.length - 1) * index / 100;
        
        return _icons[index];
    }

    private boolean showGroupIndicator()
    {
        // Any other data source always gets the indicator.
        if (_dataSource instanceof Director) 
            return ((Director)_dataSource).isViewExpandable();
    
        return true;
    }
    
    /**
     * Typical master targets show only their name; others add the first client on a new line, plus
     * an ellipsis if there are more clients, e.g. "Plan\nShop…". An empty name drops the newline,
     * and an empty client name leaves just the name.
     */
    private String generateTargetName(Target target) {
        String title;
        if (target.isTypicalMasterTarget()) {
            title = target.name();
        }
        else {
            String clientName = target.getFirstClientName();
            StringBuilder builder = new StringBuilder(target.name());
            if (clientName.length() > 0) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(clientName);
                if (target.hasMoreClients()) {
                    builder.append('\u2026');
                }
            }
            title = builder.toString();
        }
        return title;
    }

    /**
     * Both row layouts bind chart and description, so both row types can call this.
     */
    private void setCommonValues(ViewHolder holder, Target target) {
        
        holder.chart.setBackgroundResource(generateTargetIcon(target));
        // %.0f rounds to whole percent, e.g. 87.6 shows as "88%".
        holder.chart.setText(String.format("%.0f%%", target.getPercent()));
        holder.chart.setShadowLayer(5.f, 3.f, 3.f, ThemeResources.getColor(R.attr.chartTextShadowColor));

        // The plan value is formatted by target type into the planned-value pattern, and that text
        // and the formatted result then fill the values pattern.
        String planned = String.format(_targetPlannedValueFormat, TargetHelper.formatValue(target
                .getTypeID(), target.getPlanValue()));
        holder.description.setText(String.format(_targetValuesFormat, planned, TargetHelper
                .formatValue(target.getTypeID(), target.getResult())));
    }

    @Override
    public Target getChild(int groupPosition, int childPosition)
    {
        // Assumes details is non-null, so it is only valid for childPosition below
        // getChildrenCount.
        return getGroup(groupPosition).details.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // The child's index within its group serves as its id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View view,
                             ViewGroup parent)
    {
        ViewHolder holder;

        // A holder is built once per inflated view and kept in its tag; recycled views reuse it
        // without further lookups.
        if (view == null) {
            view = _inflater.inflate(R.layout.target_row_child, parent, false);
            holder = new ViewHolder();

            holder.chart = (TextView) view.findViewById(R.id.image_chart);
            holder.name = (TextView) view.findViewById(R.id.text_name);
            holder.description = (TextView) view.findViewById(R.id.text_description);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        Target target = getChild(groupPosition, childPosition);
        // A child row's title is only its first client name, not the target name.
        holder.name.setText(target.getFirstClientName());
        setCommonValues(holder, target);

        // The packed position is turned into a flat position so that stripes alternate across
        // groups and children together.
        long packedPos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        setBackgroundResource(view, parent, packedPos);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        List<Target> targets = getGroup(groupPosition).details;
        return (targets == null) ? 0 : targets.size();
    }

    @Override
    public TargetsDataController.TargetItem getGroup(int groupPosition)
    {
        // The data source must return TargetItem objects here, or the cast fails.
        return (TargetsDataController.TargetItem) _dataSource.getItem(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return _dataSource.getItemCount();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Group ids come from the data source, matching hasStableIds returning true.
        return _dataSource.getItemId(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View view,
                             ViewGroup parent)
    {
        ViewHolder holder;

        if (view == null) {
            view = _inflater.inflate(R.layout.target_row, null);
            holder = new ViewHolder();

            holder.name = (TextView) view.findViewById(R.id.text_name);
            holder.description = (TextView) view.findViewById(R.id.text_description);
            holder.period = (TextView) view.findViewById(R.id.text_period);
            holder.chart = (TextView) view.findViewById(R.id.image_chart);
            holder.indicator = (ImageView) view.findViewById(android.R.id.icon);
            // Saved before any colour is set, so that not-achieved rows can restore the layout's
            // own colours.
            holder.nameColors = holder.name.getTextColors();
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // Recycled views get their inflated text colour back when the target is not achieved.
        Target target = getGroup(groupPosition).target;
        holder.name.setText(generateTargetName(target));
        if (target.isAchieved())
        {
            holder.name.setTextColor(ThemeResources.getColor(R.attr.lightGreenColor));
        }
        else
        {
            holder.name.setTextColor(holder.nameColors);
        }
        // Shown as "begin - end" with both dates formatted by ToString.date.
        holder.period.setText(String.format("%s - %s", ToString.date(target.getBeginDate()), ToString.date(target.getEndDate())));
        setCommonValues(holder, target);

        if (!showGroupIndicator()) {
            holder.indicator.setVisibility(View.GONE);
        }
        else {
            holder.indicator.setVisibility(View.VISIBLE);
            // A group with no children keeps the indicator visible but with no image.
            if (getChildrenCount(groupPosition) == 0) {
                holder.indicator.setImageDrawable(null);
            }
            else {
                holder.indicator.setImageResource(isExpanded
                                                          ? R.drawable.ic_target_expanded
                                                          : R.drawable.ic_target_collapsed);
            }
        }

        long packedPos = ExpandableListView.getPackedPositionForGroup(groupPosition);
        setBackgroundResource(view, parent, packedPos);

        return view;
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

    @Override
    public int getBackgroundResource(int position)
    {
        // Even flat positions get the theme's stripe selector and odd ones the default selector,
        // e.g. position 0 is striped and position 1 is not.
        return (position % 2 == 0) ? ThemeResources.getResId(R.attr.listSelectorStripe)
                                   : R.drawable.list_selector_background_defaut;
    }
    
    private void setBackgroundResource(View view, ViewGroup parent, long packedPosition) {
        // parent must be the ExpandableListView, since only it maps packed positions to flat ones.
        int position = ((ExpandableListView)parent).getFlatListPosition(packedPosition);
        view.setBackgroundResource(getBackgroundResource(position));
    }

    /**
     * Child rows leave period, indicator and nameColors unset, because only group rows use them.
     */
    private static class ViewHolder {
        TextView chart;
        TextView name;
        TextView description;
        TextView period;
        ImageView indicator;
        ColorStateList nameColors;
    }
    
    /**
     * Implemented by a data source that wants to decide whether the group indicator is shown.
     */
    public interface Director
    {
        boolean isViewExpandable();
    }
}
