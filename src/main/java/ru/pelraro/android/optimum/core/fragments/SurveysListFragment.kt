/*
 * Shows survey results in a RecyclerView and lets the user open one or start a new survey.
 * ProgressFragment loads the SurveysListData handed back by getInitableData, and onLoadFinished
 * pushes it into the adapter and rebuilds the options menu. While the fragment is resumed, a local
 * broadcast receiver reloads the list when a sync completes. The new-survey menu item opens
 * NewSurveyDialogFragment, and its result either opens an existing result or creates a new survey
 * in SurveyViewActivity.
 */
package ru.pelraro.android.optimum.core.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.divider.MaterialDividerItemDecoration

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.SurveyViewActivity
import ru.pelraro.android.optimum.core.data.SurveysListData
import ru.pelraro.android.optimum.core.dialogs.NewSurveyDialogFragment
import ru.pelraro.android.optimum.core.listitems.SurveysListAdapter
import ru.pelraro.android.optimum.logic.survey.NewSurveyInfo
import ru.pelraro.android.optimum.logic.survey.Survey
import ru.pelraro.android.optimum.logic.survey.SurveyResult

/**
 * Surveys list fragment.
 */
class SurveysListFragment : ProgressFragment() {

    private val data by lazy { SurveysListData() }
    /**
     * The adapter is built with the fragment, and a tapped item opens that item's result by its
     * resultId.
     */
    private val adapter = SurveysListAdapter { openSurvey(it.resultId) }
    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing extra both count as 100, so only broadcasts carrying some
            // other type are ignored.
            val type = intent?.getIntExtra("key_sync_process_type", 100) ?: 100
            if (type != 100)
                return
            reload()
        }
    }
    private var recycler: RecyclerView? = null

    init {
        // The same data and adapter instances then survive configuration changes instead of being
        // rebuilt.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // If the base class creates no view, nothing is set up; otherwise the recycler layout is
        // placed into the base root.
        val root = super.onCreateView(inflater, container, savedInstanceState) ?: return null

        setContentView(inflater, R.layout.fragment_recyclerview)
        recycler = root.findViewById<RecyclerView>(R.id.recycler)?.also {
            it.layoutManager = LinearLayoutManager(context)

            val divider = MaterialDividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
            divider.setDividerColorResource(requireContext(), R.color.blue_light)
            it.addItemDecoration(divider)

            it.adapter = adapter
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume. The receiver is registered only between onResume and
        // onPause, so syncs finishing while paused trigger no reload.
        reload()
        registerSyncReceiver()
    }

    override fun onPause() {
        super.onPause()
        unregisterSyncReceiver()
    }

    private fun registerSyncReceiver() =
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            syncReceiver, IntentFilter("intent_sync_completed"))

    private fun unregisterSyncReceiver() =
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver)

    override fun onLoadFinished() {
        adapter.updateData(data)
        // This makes onCreateOptionsMenu run again now that the data is initialized.
        activity?.invalidateOptionsMenu()
    }

    override fun getInitableData(): InitableImpl = data

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // No menu is inflated before the first load finishes.
        if (!data.isInitialized) return

        inflater.inflate(R.menu.menu_surveys_list, menu)

        val item = menu.findItem(R.id.action_new_survey)
        val isAllowedReadonly = !data.isReadOnly
        val isAllowedByList = data.newSurveysList.isNotEmpty()
        val isAllowedByMode = arguments?.getBoolean(KEY_CAN_CREATE, false) == true
        // All three conditions must hold. For example, canCreate true with an empty newSurveysList
        // still hides the item.
        item.isVisible = isAllowedReadonly && isAllowedByList && isAllowedByMode
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_new_survey) {
            NewSurveyDialogFragment.show(this, REQUEST_NEW, data.newSurveysList)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_NEW) {
            if (resultCode == Activity.RESULT_CANCELED)
                return

            // A missing bundle, missing extra or null info ends handling silently.
            val info = data?.getBundleExtra("KEY_BUNDLE")
                ?.getSerializable("extra_selected") as NewSurveyInfo?
                ?: return

            // RESULT_OK with a resultId opens that existing result. Any other non-cancel code, or
            // a null resultId, creates a new survey from surveyID.
            if (resultCode == Activity.RESULT_OK && info.resultId != null)
                openSurvey(info.resultId!!)
            else
                createSurvey(info.surveyID)

            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun createSurvey(id: Survey.ID) {
        val ctx = requireContext()
        // The client id comes from the loaded list data, not from the dialog result.
        val intent = SurveyViewActivity.getCreateIntent(ctx, id, this.data.clientId)
        startActivityForResult(intent, REQUEST_SURVEY)
    }

    private fun openSurvey(id: SurveyResult.ID) {
        val ctx = requireContext()
        val intent = SurveyViewActivity.getOpenIntent(ctx, id)
        startActivityForResult(intent, REQUEST_SURVEY)
    }

    companion object {

        private const val KEY_CAN_CREATE = "key_can_create"

        private const val REQUEST_NEW = 101
        /**
         * Results for this code are not handled here and pass on to super.
         */
        private const val REQUEST_SURVEY = 102

        @JvmStatic
        fun newInstance(args: Bundle?, canCreate: Boolean = false): SurveysListFragment {
            val fragment = SurveysListFragment()
            // The caller's bundle is reused with the flag added, and a null bundle is replaced by
            // a new one. setHasOptionsMenu is needed for the menu callbacks to run.
            fragment.arguments = (args ?: Bundle()).apply {
                putBoolean(KEY_CAN_CREATE, canCreate)
            }
            fragment.setHasOptionsMenu(true)
            return fragment
        }

    }

}
