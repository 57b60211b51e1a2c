package ru.pelraro.android.optimum.baseui.adapter;

import android.os.AsyncTask;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.search.ISearchableExpandable;
import ru.pelraro.android.optimum.baseui.search.MatchFinder;
import ru.pelraro.android.optimum.baseui.search.SearchableCallback;
import ru.pelraro.android.optimum.baseui.search.SearchableTask;
import ru.pelraro.android.optimum.common.ISearchable;

/**
 * Filters parent groups by their children; a parent stays only if a child matches, and is shown as
 * a copy holding just those children.
 */
public abstract class SearchableExpandableListAdapter extends BaseExpandableListAdapter
{

    /**
     * Full source list and the filtered list shown by the adapter.
     */
    private List<ISearchableExpandable> _fullList = new ArrayList<ISearchableExpandable>();
    private List<ISearchableExpandable> _searchList = new ArrayList<ISearchableExpandable>();
    private SearchableTask<ISearchableExpandable> _searchableTask;
    /**
     * Last text query, which setList reruns on new data; null means no filter.
     */
    private String _lastQuery;
    private SearchableCallback _searchableCallback;

    public SearchableExpandableListAdapter()
    {
    }

    public SearchableExpandableListAdapter(List<ISearchableExpandable> list)
    {
        this();
        setList(list);
    }

    /**
     * Define the callback which implements the {@link SearchableCallback}.
     *
     * @param callback implemented callback object
     */
    public void setSearchableCallback(SearchableCallback callback)
    {
        _searchableCallback = callback;
    }

    public void clearData()
    {
        // Cancels first so a running search cannot refill the list after it is cleared.
        cancelFilterTask();
        _fullList.clear();
        _searchList.clear();
    }

    /**
     * Setting new list data.
     * If the {@link #_lastQuery} contains data - old query call
     * will canceled and started new execute filter.
     *
     * @param list new list
     */
    public void setList(List<? extends ISearchableExpandable> list)
    {
        cancelFilterTask();
        _fullList.clear();
        _fullList.addAll(list);

        // With no active query the full list is shown at once; otherwise the new data is filtered
        // again in the background and the displayed list stays unchanged until that finishes.
        if (_lastQuery == null)
        {
            copyFullList();
            notifyDataSetChanged();
        }
        else
        {
            startFilterTask(_lastQuery, _searchableCallback);
        }
    }

    private void copyFullList()
    {
        _searchList.clear();
        _searchList.addAll(_fullList);
    }

    /**
     * Filtered list.
     *
     * @return output list
     */
    public List<ISearchableExpandable> getList()
    {
        return _searchList;
    }

    /**
     * A slow mechanism of filtering objects by separating the phrase on
     * the words and search for precise entries.
     *
     * @param query search request
     */
    public void filterByQuery(String query)
    {
        _lastQuery = query;
        // A null query cancels any running search task and clears the filter at once.
        if (query == null)
        {
            cancelFilterTask();
            copyFullList();
            notifyDataSetChanged();
        }
        else
        {
            cancelFilterTask();
            startFilterTask(_lastQuery, _searchableCallback);
        }
    }

    /**
     * Filters at once on the calling thread and does not change _lastQuery, so a later setList
     * reapplies the text query and drops this filter.
     */
    public void filterById(int filterId)
    {
        _searchList.clear();
        for (ISearchableExpandable parent : _fullList)
        {
            List<ISearchable> children = new ArrayList<ISearchable>();
            for (ISearchable child : parent.getChildren())
            {
                if (child.searchId() == filterId)
                {
                    children.add(child);
                }
            }
            if (!children.isEmpty())
            {
                // Copies the parent so the full list's groups keep all their children.
                ISearchableExpandable copy = parent.makeCopy(children);
                _searchList.add(copy);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Start searching task using target query.
     * The call of the execute task used
     * {@link AsyncTask#THREAD_POOL_EXECUTOR} executor.
     * Executed from {@link #filterByQuery(String)}.
     *
     * @param query is filter query must be not null
     */
    private void startFilterTask(final String query, final SearchableCallback callback)
    {
        // The task gets a snapshot of _fullList, so later changes to that list do not affect it.
        _searchableTask = new SearchableTask<>(
                new ArrayList<ISearchableExpandable>(_fullList),
                new SearchableTask.Callback<ISearchableExpandable>()
                {

                    @Override
                    public void onStarted()
                    {
                        if (callback != null)
                        {
                            callback.onSearchStarted();
                        }
                    }

                    // Replaces the displayed list and notifies the list view in one step.
                    @Override
                    public void onFiltered(List<ISearchableExpandable> filteredList)
                    {
                        _searchList.clear();
                        _searchList.addAll(filteredList);
                        notifyDataSetChanged();
                        if (callback != null)
                        {
                            callback.onSearchCompleted();
                        }
                    }
                },
                new SearchableTask.Filter<ISearchableExpandable>()
                {
                    @Override
                    public List<ISearchableExpandable> filter(List<ISearchableExpandable> sourceData,
                            String queryFilter)
                    {
                        ArrayList<String> queries = MatchFinder.splitQuery(queryFilter);

                        final List<ISearchableExpandable> filteredList = new ArrayList<ISearchableExpandable>();

                        // Runs on a pool thread; it only reads sourceData and builds new lists.
                        for (ISearchableExpandable parent : sourceData)
                        {
                            List<ISearchable> children = new ArrayList<ISearchable>();
                            for (ISearchable child : parent.getChildren())
                            {
                                if (MatchFinder.check(child, queries))
                                {
                                    children.add(child);
                                }
                            }
                            if (!children.isEmpty())
                            {
                                ISearchableExpandable copy = parent.makeCopy(children);
                                filteredList.add(copy);
                            }

                        }
                        return filteredList;
                    }
                }
        );

        _searchableTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    private void cancelFilterTask()
    {
        if (_searchableTask != null)
        {
            // Interrupts the running filter so its stale result does not replace newer data.
            _searchableTask.cancel(true);
            _searchableTask = null;
        }
    }

}
