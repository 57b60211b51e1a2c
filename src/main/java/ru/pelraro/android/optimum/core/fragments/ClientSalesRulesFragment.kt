/*
 * Shows client sales rules in a list whose headers stay pinned while scrolling. The loader fills
 * the shared `data` object, and once loading finishes the adapter is refreshed from its list and
 * hidden-group set. Tapping a group toggles that group's visibility in `data` and hands the
 * resulting changes to the adapter. `onCreateView` must run before `onActivityCreated` so the
 * recycler exists when the adapter is attached.
 */
package ru.pelraro.android.optimum.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.ClientSalesRulesData
import ru.pelraro.android.optimum.core.listitems.ClientSalesRulesAdapter
import ru.pelraro.android.optimum.core.view.StickyHeadersLinearLayoutManager

class ClientSalesRulesFragment : ProgressFragment(), ClientSalesRulesAdapter.ClickListener {
    companion object {
        @JvmStatic
        fun getInstance(args: Bundle): ClientSalesRulesFragment =
            ClientSalesRulesFragment().apply {
                arguments = args
            }
    }

    /**
     * Returned as the loader's initable, so the loader fills the same object the adapter reads.
     */
    private val data = ClientSalesRulesData()
    private var adapter: ClientSalesRulesAdapter? = null
    private var recyclerView: RecyclerView? = null
    override fun getInitableData(): InitableImpl = data

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            setContentView(
                inflater,
                R.layout.fragment_client_salesrules
            )
            // The layout must contain a view with id `recycler`, or this throws.
            recyclerView = findViewById<RecyclerView>(R.id.recycler)!!.apply {
                layoutManager = StickyHeadersLinearLayoutManager(requireContext())
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        retainInstance = true
        // With the instance retained, an existing adapter is reused and only reattached to the new
        // view.
        adapter ?: run {
            adapter = ClientSalesRulesAdapter(requireContext(), this)
        }
        recyclerView?.adapter = adapter
        startLoader(arguments)
    }

    override fun onLoadFinished() {
        updateAdapter()
    }

    /**
     * `changes` is null after a full load and comes from `clickVisibility` after a tap.
     */
    private fun updateAdapter(changes: ClientSalesRulesAdapter.ListChanges? = null) {
        val list = data.list
        adapter?.update(list, data.setGroupHidden, changes)
    }

    override fun onClick(group: ClientSalesRulesData.SalesRuleGroup) {
        val changes = data.clickVisibility(group)
        updateAdapter(changes)
    }

}
