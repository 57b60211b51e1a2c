/*
 * Shows a vertical list of overview items and a spinner of attributes, both filled from one
 * DocumentOverviewData that ProgressFragment loads through getInitableData. Views are built in
 * onCreateView, while the adapters are created once in onActivityCreated and kept with the
 * retained instance. Choosing a spinner entry or becoming menu-visible calls reload, and
 * onLoadFinished then pushes the list into the adapter and fills the spinner once.
 */
package ru.pelraro.android.optimum.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.DocumentOverviewData
import ru.pelraro.android.optimum.core.listitems.DocumentOverviewAdapter
import ru.pelraro.android.optimum.logic.Attribute

class DocumentOverviewFragment : ProgressFragment(),
        DocumentOverviewAdapter.ClickListener{
    private val data = DocumentOverviewData()

    private var adapter: DocumentOverviewAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var spinner: Spinner? = null
    private var spinnerAdapter: ArrayAdapter<Attribute>? = null

    override fun getInitableData(): InitableImpl = data

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        super.onCreateView(inflater, container, savedInstanceState)?.also {
                view ->
            setContentView(inflater, R.layout.document_overview)

            recyclerView =
                view.findViewById<RecyclerView>(R.id.recycler)!!.apply {
                    layoutManager = LinearLayoutManager(activity).apply {
                        orientation = RecyclerView.VERTICAL
                    }
                }

            spinner =
                view.findViewById<Spinner>(R.id.spinner)!!.apply {
                    // On the first creation spinnerAdapter is still null here and
                    // onActivityCreated attaches it afterwards; on a recreated view the retained
                    // adapter is set at once.
                    adapter = spinnerAdapter
                    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                            // Reloads only when selectAttribute returns true; a false result
                            // leaves the current list in place.
                            if (data.selectAttribute(pos))
                                reload()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            // ignore
                        }
                    }
                }
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A retained instance keeps data and both adapters across configuration changes, which is
        // why they are created below only while still null.
        retainInstance = true

        if (adapter == null) {
            adapter = DocumentOverviewAdapter(requireContext(), this)
        }
        recyclerView?.adapter = adapter

        if (spinnerAdapter == null) {
            spinnerAdapter = ArrayAdapter(
                requireContext(),
                R.layout.doc_overview_spinner_item,
                ArrayList<Attribute>()
            ).apply { setDropDownViewResource(R.layout.doc_overview_spinner_item) }
        }
        spinner?.adapter = spinnerAdapter

    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Skipped while the fragment is not added, since setMenuVisibility can be called before
        // attachment; otherwise the data is reloaded each time the page becomes visible.
        if (menuVisible && isAdded) {
            reload()
        }
    }

    override fun onLoadFinished() {
        adapter?.update(data.list)

        // Attributes are added only while the spinner list is empty, so later loads do not append
        // duplicates.
        if (spinnerAdapter?.isEmpty == true)
            spinnerAdapter?.addAll(data.attributes)
    }

    companion object {
        @JvmStatic
        fun getInstance() = DocumentOverviewFragment()
    }

    /**
     * Only flips the item's state in data; nothing here refreshes the adapter.
     */
    override fun onClick(item: DocumentOverviewData.OverviewItem) {
        data.invertVisibility(item)
    }
}
