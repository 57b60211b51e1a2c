/*
 * Shows one client's additional-info tables as a list inside a progress fragment. On first
 * activity creation it makes a ClientAdditionalInfoData and starts the loader with the fragment's
 * arguments. getInitableData hands that object to the base class, and onLoadFinished copies its
 * items into the adapter and toggles the empty view. The instance is retained, so data and adapter
 * outlive configuration changes and are reused instead of rebuilt.
 */
package ru.pelraro.android.optimum.core.fragments

import android.os.Bundle
import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.ClientAdditionalInfoData
import ru.pelraro.android.optimum.core.listitems.ClientAdditionalInfoAdapter
import ru.pelraro.android.optimum.core.loaders.InitableImpl

class ClientAdditionalInfoFragment : ProgressFragment() {

    private var adapter: ClientAdditionalInfoAdapter? = null
    private var data: ClientAdditionalInfoData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retaining keeps data and adapter non-null across recreation, which is what the null
        // checks below rely on to skip reloading and rebuilding.
        retainInstance = true
        setHasOptionsMenu(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Only the first creation loads; a retained instance already has data.
        if (data == null) {
            data = ClientAdditionalInfoData()
            startLoader(arguments)
        }

        // Refresh the list once more after a delay
        Handler().postDelayed({
            adapter?.notifyDataSetChanged()
        }, 5000)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val contentView = setContentView(inflater, R.layout.fragment_recycler_view_only)

        val context = context
        if (adapter == null && context != null) {
            adapter = ClientAdditionalInfoAdapter(context)
        }

        // The `!!` throws if the layout has no recycler_view.
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        return view
    }

    override fun getInitableData(): InitableImpl? {
        return data
    }

    override fun onLoadFinished() {
        // The `!!` throws if this runs before onActivityCreated has created data.
        adapter?.items = data!!.items
        val size = data?.items?.size ?: 0
        // A list of size 0 shows the empty view.
        setEmptyViewVisibility(size <= 0)
    }

    companion object {

        /**
         * Bundle key under which ClientAdditionalInfoData.init reads the client id.
         */
        const val KEY_CLIENT_ID = "client_id"

        @JvmStatic
        fun getTitleRes(): Int {
            return R.string.client_additional_info_title
        }

        @JvmStatic
        fun getInstance(b: Bundle): ClientAdditionalInfoFragment {

            val fragment = ClientAdditionalInfoFragment()
            // These arguments are later passed to startLoader in onActivityCreated.
            fragment.arguments = b

            return fragment
        }
    }
}
