/*
 * Shows recognition documents in a vertical RecyclerView backed by RecognitionDocumentsData. The
 * view is inflated in onCreateView, the adapter is created once in onActivityCreated and kept with
 * the retained instance, and the loader is then started with the fragment arguments. When loading
 * finishes the whole data object, not a list, is handed to the adapter.
 */
package ru.pelraro.android.optimum.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.RecognitionDocumentsData
import ru.pelraro.android.optimum.core.listitems.RecognitionDocumentsAdapter

class RecognitionDocumentsFragment : ProgressFragment() {

    private var data = RecognitionDocumentsData()
    private var adapter: RecognitionDocumentsAdapter? = null

    private var recyclerView: RecyclerView? = null

    override fun getInitableData(): InitableImpl = data

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        super.onCreateView(inflater, container, savedInstanceState)?.also {
            // The content uses the fragment_client_salesrules layout, which must contain a
            // RecyclerView with id recycler or the !! throws.
            setContentView(inflater, R.layout.fragment_client_salesrules)
            recyclerView = it.findViewById<RecyclerView>(R.id.recycler)!!.apply {
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            }
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        retainInstance = true

        // Because the instance is retained, an existing adapter is reused and only reattached to
        // the new RecyclerView.
        if (adapter == null) {
            adapter = RecognitionDocumentsAdapter()
        }
        recyclerView?.adapter = adapter

        startLoader(arguments)
    }

    override fun onLoadFinished() {
        updateAdapter()
    }

    private fun updateAdapter() {
        adapter?.updateData(data)
    }

    companion object {
        @JvmStatic
        fun getInstance(args: Bundle) = RecognitionDocumentsFragment().apply {
            arguments = args
        }
    }
}
