/*
 * Keeps a full list of ISearchable items and a displayed subset, and updates the RecyclerView with
 * DiffUtil diffs between the displayed list and its replacement. setList replaces the full list
 * and then either shows all of it or reruns the last query. filterByQuery stores the query and
 * either restores the full list or filters in a coroutine tied to the fragment's lifecycleScope.
 * Matching runs off the main thread and the result is applied back on it. At most one filter job
 * is tracked, and each path that starts one cancels the previous job first.
 */
package ru.pelraro.android.optimum.baseui.adapter

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pelraro.android.optimum.baseui.search.MatchFinder
import ru.pelraro.android.optimum.baseui.search.SearchableCallback
import ru.pelraro.android.optimum.common.ISearchable

abstract class SearchableRecyclerAdapter(private val fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every item last passed to setList; queries filter this list.
     */
    private val _fullList = mutableListOf<ISearchable>()
    /**
     * Items currently shown; adapter positions index into this list.
     */
    private val _searchList = mutableListOf<ISearchable>()
    private var _searchJob: Job? = null
    private var _searchableCallback: SearchableCallback? = null
    /**
     * Null means no filter is active; setList reapplies a non-null query to new data.
     */
    private var _lastQuery: String? = null

    fun setSearchableCallback(searchableCallback: SearchableCallback?) {
        _searchableCallback = searchableCallback
    }

    fun clearData() {
        cancelFilterTask()
        // The size is read before clearing so the removal range covers every row that was shown.
        val currentSize = getList().size
        _fullList.clear()
        _searchList.clear()
        notifyItemRangeRemoved(0, currentSize)
    }

    private fun copyFullList() {
        _searchList.clear()
        _searchList.addAll(_fullList)
    }

    fun getList(): List<ISearchable> {
        return _searchList
    }

    fun setList(list: List<ISearchable>) {
        cancelFilterTask()

        // The diff runs from the displayed list to the new data before either list changes; it is
        // dispatched only when no query is active.
        val diff = DiffUtil.calculateDiff(DiffUtilCallback(_searchList, list))

        _fullList.clear()
        _fullList.addAll(list)

        if (_lastQuery == null) {
            // full copy
            copyFullList()
            diff.dispatchUpdatesTo(this)
        } else {
            // filter
            startFilterTask(_lastQuery!!, _searchableCallback)
        }
    }

    fun filterByQuery(query: String?) {
        _lastQuery = query
        if (query == null) {
            cancelFilterTask()
            // Computed before copyFullList overwrites _searchList, because the callback reads the
            // old contents.
            val diff = DiffUtil.calculateDiff(DiffUtilCallback(_searchList, _fullList))
            copyFullList()
            diff.dispatchUpdatesTo(this)
            _searchableCallback?.onSearchCompleted()
        } else {
            cancelFilterTask()
            startFilterTask(query, _searchableCallback)
        }
    }

    /**
     * Runs synchronously over the full list; for example, ids 1, 2, 1 filtered by id 1 show two
     * rows.
     */
    fun filterById(id: Int) {
        val searchedList = mutableListOf<ISearchable>()
        _fullList.forEach {
            if (it.searchId() == id) {
                searchedList.add(it)
            }
        }
        updateList(searchedList)
    }

    /**
     * Linear scan of the displayed list; with displayed ids 5 and 7, id 7 gives 1, and a missing
     * id gives -1.
     */
    fun searchPositionByID(id: Int): Int {
        for ((position, item) in _searchList.withIndex()) {
            if(item.searchId() == id) {
                return position
            }
        }
        return -1
    }

    private fun startFilterTask(searchQuery: String, callback: SearchableCallback?) {
        // lifecycleScope launches on the main thread and cancels the job when the fragment's
        // lifecycle is destroyed.
        _searchJob = fragment.lifecycleScope.launch {
            callback?.onSearchStarted()
            // The snapshot is taken on the main thread, so the background filter never reads
            // _fullList while setList changes it.
            val fullList = _fullList.toList()
            // If the job is cancelled during this block, the call throws on return, so updateList
            // and onSearchCompleted are skipped.
            val newSearchList = withContext(Dispatchers.Default) {
                val query = MatchFinder.splitQuery(searchQuery)
                val newSearchList = mutableListOf<ISearchable>()
                newSearchList.addAll(
                    fullList.filter {
                        MatchFinder.check(it, query)
                    }
                )
                newSearchList
            }
            // Updates the displayed list back on the main thread.
            updateList(newSearchList)
            callback?.onSearchCompleted()
        }
    }
    
    private fun cancelFilterTask() {
        _searchJob?.cancel()
        _searchJob = null
    }

    private fun updateList(list: List<ISearchable>) {
        val diff = DiffUtil.calculateDiff(DiffUtilCallback(_searchList, list))
        _searchList.clear()
        _searchList.addAll(list)
        diff.dispatchUpdatesTo(this)
    }

    inner class DiffUtilCallback(
        private val oldList: List<ISearchable>,
        private val newList: List<ISearchable>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].searchId() == newList[newItemPosition].searchId()
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Always false, so every item kept across an update is reported as changed and
            // rebound.
            return false
        }
    }
}
