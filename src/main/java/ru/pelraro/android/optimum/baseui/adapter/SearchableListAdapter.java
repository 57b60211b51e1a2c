package ru.pelraro.android.optimum.baseui.adapter;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.search.MatchFinder;
import ru.pelraro.android.optimum.baseui.search.SearchableCallback;
import ru.pelraro.android.optimum.baseui.search.SearchableTask;
import ru.pelraro.android.optimum.common.ISearchable;

/**
 * Перспективный список для перебора унаследованных от {@link ISearchable}
 * объектов.<br/>
 * Получаемый список "обрезается" на список соответствий запросу
 * {@link #filterByQuery(String)}
 *
 */
public abstract class SearchableListAdapter extends BaseAdapter
{

    /**
     * Full source list and the filtered list shown by the adapter.
     */
    private List<ISearchable> _fullList = new ArrayList<ISearchable>();
    /**
     * List the adapter shows; the full list stays untouched and is the source of every filter.
     */
    private List<ISearchable> _searchList = new ArrayList<ISearchable>();
    private SearchableTask<ISearchable> _searchableTask;
    private String _lastQuery;
    private SearchableCallback _searchableCallback;

    public SearchableListAdapter()
    {
    }

    public SearchableListAdapter(List<ISearchable> list)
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
        cancelFilterTask();
        _fullList.clear();
        _searchList.clear();
        notifyDataSetChanged();
    }

    /**
     * Setting new list data.
     * If the {@link #_lastQuery} contains data - old query call
     * will canceled and started new execute filter.
     *
     * @param list new list
     */
    public void setList(List<? extends ISearchable> list)
    {
        cancelFilterTask();
        _fullList.clear();
        _fullList.addAll(list);

        // With no active query the full list is shown at once; otherwise the new data is filtered
        // again in the background.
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
    public List<ISearchable> getList()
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
     * Filters at once on the calling thread and leaves _lastQuery set, so a later setList
     * reapplies the text query.
     */
    public void filterById(int filterId)
    {
        _searchList.clear();
        for (ISearchable item : _fullList)
        {
            if(item.searchId() == filterId)
            {
                _searchList.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first match in the displayed list, not the full list, or -1 if none
     * matches.
     */
    public int searchPositionByID(int filterId)
    {
        int currentPosition = 0;
        for (ISearchable item : _searchList)
        {
            if(item.searchId() == filterId)
            {
                return  currentPosition;
            }
            currentPosition++;
        }
        return -1;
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
                new ArrayList<ISearchable>(_fullList),
                new SearchableTask.Callback<ISearchable>()
                {

                    @Override
                    public void onStarted()
                    {
                        if (callback != null)
                        {
                            callback.onSearchStarted();
                        }
                    }

                    @Override
                    public void onFiltered(List<ISearchable> filteredList)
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
                new SearchableTask.Filter<ISearchable>()
                {
                    @Override
                    public List<ISearchable> filter(List<ISearchable> sourceData,
                            String queryFilter)
                    {
                        ArrayList<String> queries = MatchFinder.splitQuery(queryFilter);

                        final List<ISearchable> filteredList = new ArrayList<ISearchable>();

                        // Runs on a pool thread; the kept items are the same objects, not copies.
                        for (ISearchable target : sourceData)
                        {
                            if (MatchFinder.check(target, queries))
                            {
                                filteredList.add(target);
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
