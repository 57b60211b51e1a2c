/*
 * Adapter that keeps the document list taken from AgentEvaluationWidgetData and reports its size
 * and items to the widget. setData replaces the list and notifies attached views.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentEvaluationWidgetData;

public class AgentEvaluationWidgetAdapter extends BaseAdapter
{
    private Context _context;
    private List<DocumentInfo> _documents;

    public AgentEvaluationWidgetAdapter(Context context)
    {
        _context = context;
        // Starts with an empty list, so getCount is 0 until setData is called.
        _documents = new ArrayList<DocumentInfo>();
    }

    @Override
    public int getCount()
    {
        return _documents.size();
    }

    @Override
    public DocumentInfo getItem(int position)
    {
        return _documents.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }

    public void setData(AgentEvaluationWidgetData data)
    {
        // Keeps the list returned by getDocuments, not a copy. data itself must not be null.
        _documents = data.getDocuments();
        notifyDataSetChanged();
    }
}
