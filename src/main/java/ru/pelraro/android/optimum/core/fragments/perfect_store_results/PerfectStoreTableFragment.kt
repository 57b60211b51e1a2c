/*
 * Shows perfect store results as a table filled from a PerfectStoreResultTableData, in a full or a
 * minified form chosen by the extra_is_minified argument. The data's callback and matching
 * recognition results call reloadData. reloadData cancels the running load and restarts the
 * loader, and onLoadFinished then pushes the result into the adapter. In the minified form, header
 * text is smaller, hierarchy lines are not drawn, and tapping the background collapses or expands
 * the rows with a transition. Tapping a row opens PerfectStoreTableDialogFragment for that row's
 * guid.
 */
package ru.pelraro.android.optimum.core.fragments.perfect_store_results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import java.util.concurrent.atomic.AtomicBoolean
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.core.dashboard.adapter.PerfectStoreResultTableAdapter
import ru.pelraro.android.optimum.core.data.PerfectStoreFragmentData
import ru.pelraro.android.optimum.core.data.PerfectStoreResultTableData
import ru.pelraro.android.optimum.core.databinding.FragmentPerfectStoreResultsTableBinding
import ru.pelraro.android.optimum.logic.DocumentType

class PerfectStoreTableFragment : PerfectStoreBaseFragment() {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun getInstance(args: Bundle, isMinified: Boolean = false): Fragment {
            // Writes into the given bundle, which then becomes the new fragment's arguments.
            args.putBoolean(EXTRA_IS_MINIFIED, isMinified)
            return PerfectStoreTableFragment().apply { arguments = args }
        }

        @JvmStatic
        fun isShowTableView(docType: DocumentType) = docType.getAttributeValueBoolean(16000337)

        @JvmStatic
        fun isShowInDocumentContent(docType: DocumentType) = isShowTableView(docType) && docType.getAttributeValue(16000336) != null

        private const val ANIMATION_DURATION = 100L

        const val EXTRA_IS_MINIFIED = "extra_is_minified"
        const val EXTRA_FILTER_ROOT_GUID = "extra_filter_root_guid"

        const val SIZE_TEXT_MINIFIED = 12
        const val SIZE_TEXT_NORMAL = 14
    }

    /**
     * If the arguments or the key are absent, the full form is used.
     */
    private val isMinified: Boolean by lazy { arguments?.getBoolean(EXTRA_IS_MINIFIED, false) ?: false }

    private var recyclerView: RecyclerView? = null
    /**
     * The callback does nothing while the fragment is not added, so no loader is started for a
     * detached fragment.
     */
    private val data = PerfectStoreResultTableData { if (isAdded) reloadData() }
    private var adapter: PerfectStoreResultTableAdapter? = null
    private var loadingView: View? = null
    private var arrow: View? = null
    private var fragmentContainer: ViewGroup? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is built only once per fragment instance and is kept when the view is
        // recreated.
        if (adapter == null)
            adapter = PerfectStoreResultTableAdapter(requireContext(), isMinified) {
                // Copies the arguments because the dialog's getInstance writes into the bundle it
                // receives, and this fragment's own arguments must stay unchanged.
                val bundle = arguments?.let { Bundle(it) } ?: bundleOf()
                PerfectStoreTableDialogFragment.getInstance(bundle, it.guid).show(parentFragmentManager, PerfectStoreTableDialogFragment.TAG)
            }

        adapter?.update(data)
        recyclerView?.adapter = adapter
        // The arrow shows only when the adapter reports its rows as hidden.
        arrow?.visibility = if (adapter?.isVisible == false) View.VISIBLE else View.GONE
        startLoader(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPerfectStoreResultsTableBinding.inflate(inflater, container, false)
        val context = requireContext()
        setHasOptionsMenu(true)
        // The container's parent is used as the scene root for transitions, so the layout around
        // this fragment animates as well.
        fragmentContainer = (container?.parent as? ViewGroup)

        binding.recycler.apply {
            layoutManager = LinearLayoutManager(context)
            if (!isMinified) addItemDecoration(PerfectStoreResultsTableItemDecorator(context))
        }.also { recyclerView = it }

        arrow = binding.arrow

        binding.clickableBackground.apply {
            if (isMinified)
                setOnClickListener {
                    beginFragmentContainerTransition()

                    adapter?.toggleVisible()
                    arrow?.visibility = if (adapter?.isVisible == false) View.VISIBLE else View.GONE
                }

            visibility = if (isMinified) View.VISIBLE else View.GONE
        }

        listOf(binding.headerName, binding.headerPlan, binding.headerAvg, binding.headerFact, binding.headerDiff).forEach {
            it.setTextSize(if (isMinified) SIZE_TEXT_MINIFIED.toFloat() else SIZE_TEXT_NORMAL.toFloat())
        }

        binding.headerSpaceEnd.visibility = if (isMinified) View.VISIBLE else View.GONE
        loadingView = binding.loading

        return binding.root
    }

    private fun beginFragmentContainerTransition() {
        fragmentContainer?.let {
            val transition = AutoTransition().also { it.duration = ANIMATION_DURATION }
            TransitionManager.beginDelayedTransition(it, transition)
        }
    }

    override fun showProgress() {
        loadingView?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // Hiding is posted to run 100 ms later. The lambda reads loadingView again at that time.
        loadingView?.postDelayed({
            loadingView?.visibility = View.GONE
        }, 100L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the data's document-change listener when the fragment is destroyed.
        data.detachDocumentChangeListener()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The full form reloads each time it becomes the visible menu page while added. The
        // minified form relies on the other triggers only.
        if (!isMinified && menuVisible && isAdded) reloadData()
    }

    override fun getInitableData() = data

    override fun onLoadFinished() {
        // Results of a cancelled load are discarded. reloadData always cancels before it restarts.
        if (data.isCancelled) return

        // When the first rows arrive in an empty table, a transition animates the container's
        // growth.
        if (adapter?.itemCount == 0) beginFragmentContainerTransition()
        adapter?.update(data)
    }

    /**
     * Stays set while a restart is pending, so repeated cancel callbacks start the loader only
     * once.
     */
    private var oneTimeLoad = AtomicBoolean(false)

    private fun reloadData() {
        data.cancel {
            // getAndSet returns true when a restart is already queued. The flag is cleared only
            // after startLoader has run on the UI thread, so reload requests made in that window
            // are dropped.
            if (oneTimeLoad.getAndSet(true)) return@cancel

            // startLoader runs on the UI thread no matter which thread invokes the cancel
            // callback.
            activity?.runOnUiThread {
                startLoader(arguments)
                oneTimeLoad.set(false)
            }
        }
    }

    override fun onRecognitionCompleted(docTypeId: Int) {
        // Only recognitions for this data's document type trigger a reload.
        if (data.isMy(docTypeId)) reloadData()
    }
}
