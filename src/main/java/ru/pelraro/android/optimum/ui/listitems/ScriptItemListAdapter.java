/*
 * Shows each ScriptActionItem as a row with its name, document type and localized required and
 * completed texts. The current step is highlighted in green, and rows whose step is not enabled
 * are disabled. Rows are inflated from clients_row and reused through a ViewHolder kept in the
 * view tag.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

public class ScriptItemListAdapter extends ItemListAdapter
{
    public ScriptItemListAdapter(Context context, IDataSource datasource)
    {
        super(context, datasource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        
        ViewHolder holder;
        if (convertView == null)
        {
            // The layout must contain the four action text views looked up below, because each is
            // used without a null check.
            view = getLayoutInflater().inflate(R.layout.clients_row, null);
            holder = new ViewHolder();

            holder.iName = (TextView) view.findViewById(R.id.action_name);
            holder.iDocType = (TextView) view.findViewById(R.id.action_doc_type);
            holder.iRequired = (TextView) view.findViewById(R.id.action_required);
            holder.iCompleted = (TextView) view.findViewById(R.id.action_completed);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        
        Context context = getContext();
        ScriptActionItem currentItem = (ScriptActionItem) getItem(position);
        
        holder.iName.setText(currentItem.getName());
        holder.iDocType.setText(currentItem.getDocType());
        // Both branches pick a string resource, so the text is reset on every bind and a recycled
        // row shows its own item's state.
        holder.iCompleted.setText(currentItem.isCompleted()
                ? context.getString(R.string.script_action_completed)
                : context.getString(R.string.script_action_not_completed));
        holder.iRequired.setText(currentItem.isRequired()
                ? context.getString(R.string.script_action_required)
                : context.getString(R.string.script_action_not_required));
        
        // устанавливаем цвет для текущего шага
        int nameColor = currentItem.isCurrent() 
                ? ThemeResources.getColor(R.attr.greenColor) 
                : ThemeResources.getColor(android.R.attr.textColorPrimary);
        holder.iName.setTextColor(nameColor);

        // Set in both branches because a reused view may have been disabled for another step.
        if (currentItem.isEnabled())
        {
        	view.setEnabled(true);
        }
        else
        {
        	view.setEnabled(false);
        }
        
        return view;
    }

    /**
     * Caches the four text views so findViewById runs only when a row is first inflated.
     */
    private final static class ViewHolder
    {
    	TextView iName;
    	TextView iDocType;
    	TextView iRequired;
    	TextView iCompleted;
    }
}
