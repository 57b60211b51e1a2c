/*
 * Shows a blocking panel over a supervisor's visit until a synchronization runs, keeping the block
 * state in Options as a block date plus a comma-separated list of blocked client ids. Both values
 * must be present for a client to count as blocked, so a block date and at least one added client
 * are needed before checkAndShow adds the panel. A finished sync of a watched type, reported to
 * onSyncEnd, removes both values. While attached, the fragment binds to SynchronizationService
 * and, while resumed, listens for local sync broadcasts. On each event it re-checks the block,
 * closing itself once the block is gone, or shows either a progress spinner or a sync button.
 */
package ru.pelraro.android.optimum.core.fragments

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.Date

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.common.options.OptionValue
import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.VisitViewActivity
import ru.pelraro.android.optimum.core.databinding.FragmentSvBlockSyncBlockBinding
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.core.app.SynchronizationHelper
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.common.Options
import ru.pelraro.android.optimum.logic.util.DebugHelper
import ru.pelraro.android.optimum.sync.SynchronizationService
import ru.pelraro.android.optimum.sync.process.SyncProcess
import ru.pelraro.android.optimum.sync.SynchronizationService.SynchronizationBinder

class SVVisitSyncBlockFragment : Fragment() {

    companion object {

        /**
         * Used both as the log tag and as the fragment tag, so checkAndShow can find an existing
         * panel.
         */
        private const val TAG = "SVVisitSyncBlockFragment"
        private const val EXTRA_CLIENT_ID = "ClientId"

        /**
         * onSyncEnd ignores any sync type not listed here.
         */
        private val syncTypes = arrayOf(100)

        /** Show block fragment in passed [containerViewId] if the client is blocked. */
        @JvmStatic
        fun checkAndShow(fragmentManager: FragmentManager, @IdRes containerViewId: Int, clientId: Int) {
            if (!isShow(clientId)) {
                return
            }
            // At most one panel per fragment manager; a call for another client while one is shown
            // does nothing.
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                return
            }
            fragmentManager.beginTransaction().run {
                add(containerViewId, newInstance(clientId), TAG)
                commit()
            }
            Logger.info(TAG, "Show SV block view (clientId = $clientId)")
        }

        /** Checks the supervisor agent attribute and license; sets the block if both are present. */
        @JvmStatic
        fun checkSupervisorSyncVisitBlock(): Boolean {
            // Both conditions are required, and the license is only checked when the attribute is
            // true.
            if (Persons.getAgentAttributeBoolean(16000304) &&
                Services.getTabsManager().isSupervisorLicensePresent) {
                block()
                return true
            }
            return false
        }

        /** Stores the block with the current date. */
        private fun block() {
            // Overwrites any earlier date, so only syncs ending at or after the newest block time
            // clear it.
            Options.getInstance().set("SV_VisitBlockedSync", OptionValue(DateUtils.now()))
        }

        @JvmStatic
        fun blockClient(clientId: Int) {
            val options = Options.getInstance()
            // A missing option becomes an empty string, so the first id is written without a
            // leading comma.
            val prevVisitBlockedSyncClients = options.get("SV_VisitBlockedSyncClients")?.text.orEmpty()
            val visitBlockedSyncClients = StringBuilder(prevVisitBlockedSyncClients)
            if (visitBlockedSyncClients.isNotEmpty()) {
                visitBlockedSyncClients.append(',')
            }
            // Ids are not deduplicated: blocking 5 twice stores "5,5", which isShow still matches
            // and clear still removes.
            visitBlockedSyncClients.append(clientId)
            val result = visitBlockedSyncClients.toString()
            options["SV_VisitBlockedSyncClients"] = result
            Logger.info(TAG, "Block added to route clientId $clientId. Total blocked clients: $result")
        }

        /** Checks the block is set in options and [clientId] is in the blocked clients list. */
        @JvmStatic fun isShow(clientId: Int) = Options.getInstance().get("SV_VisitBlockedSync")?.text.isNullOrEmpty().not() &&
                Options.getInstance().get("SV_VisitBlockedSyncClients")?.text?.split(',')?.contains("$clientId") == true

        /** Removes the block when a sync of a watched type ended not earlier than the block was set. */
        @JvmStatic
        fun onSyncEnd(type: Int, syncDate: Date?) {
            // Without a sync date the block is left unchanged.
            syncDate ?: return
            if (syncTypes.contains(type)) {
                val blockDate = Options.getInstance().get("SV_VisitBlockedSync")?.date()
                // True only when a block date exists and is not later than the sync date. For
                // example, a block at 10:00 and a sync ending at 10:05 clear it, while a missing
                // block date gives null and nothing happens.
                if (blockDate?.after(syncDate) == false) {
                    Logger.info(TAG, "Successful sync detected - clear blocked clients")
                    clear()
                }
            }
        }

        /**
         * Removing both options makes isShow false for every client.
         */
        private fun clear() {
            Options.getInstance().remove("SV_VisitBlockedSync")
            Options.getInstance().remove("SV_VisitBlockedSyncClients")
        }

        private fun newInstance(clientId: Int): Fragment = SVVisitSyncBlockFragment().apply {
            arguments = Bundle().apply { putInt(EXTRA_CLIENT_ID, clientId) }
        }
    }

    /**
     * Stays -1 when no argument was passed, so isShow normally fails and the panel closes itself.
     */
    private var clientId: Int = -1
    private var binding: FragmentSvBlockSyncBlockBinding? = null
    /**
     * Null until the service connects; updateState treats null as a sync in progress.
     */
    private var _binder: SynchronizationBinder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clientId = arguments?.getInt(EXTRA_CLIENT_ID, -1) ?: -1
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val syncServiceIntent = Intent(context, SynchronizationService::class.java)
        // Bound through the activity here and unbound in onDetach with the same connection object.
        activity?.bindService(syncServiceIntent, _connection, Context.BIND_AUTO_CREATE)
    }

    override fun onDetach() {
        super.onDetach()
        activity?.unbindService(_connection)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only on destroy, so updateState can still reach the views between onDestroyView
        // and onDestroy.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        //Start register broadcast listener
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            syncEndReceiver,
            IntentFilter("intent_sync_completed").apply {
                // Completion and status-change broadcasts both trigger a full re-check.
                addAction("intent_sync_status_changed")
            })
        //Update state after visible
        updateState()
    }

    override fun onPause() {
        super.onPause()
        //Stop register broadcast listener
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncEndReceiver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FragmentSvBlockSyncBlockBinding.inflate(inflater).also { binding ->
            //Ignore button is available in debug mode only
            binding.buttonIgnore.visibility = if (DebugHelper.isDebug()) {
                // The debug button drops the block for all clients, not just this one, and then
                // closes the panel.
                binding.buttonIgnore.setOnClickListener {
                    clear()
                    close()
                }
                View.VISIBLE
            }else{
                View.GONE
            }

            // Stored before updateState, because that method returns early while binding is null.
            this.binding = binding

            //Start state update
            updateState()

        }.root
    }

    /**
     * Removes this fragment and then tells a hosting VisitViewActivity that the block is gone.
     */
    private fun close() {
        Logger.info(TAG, "Close SV block view")
        //Remove current fragment
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.activity_incoming,
                R.anim.fragment_outcoming)
            ?.remove(this)
            ?.commit()
        //Notify visit activity that the block was removed
        (activity as? VisitViewActivity)?.onVisitBlockRemoved()
    }

    private fun updateState() {
        // Runs before the context check, so a lifted block closes the panel even without a
        // context.
        if (!isShow(clientId)) {
            close()
            return
        }
        //Check context is available
        if (context == null) {
            return
        }
        //Binding NULL - no update
        val binding = binding ?: return

        //Update state depending on content state
        val binder = _binder
        // With no binder the spinner shows. When the binder is connected and idle, the button
        // shows. When a sync is running with a type other than Default, the button also shows.
        val inProgress = binder == null || (binder.isSyncStarted && binder.type == SyncProcess.Type.Default)
        if (inProgress) {
            binding.textView.text = getString(R.string.sv_visit_sync_block_text)
            binding.progress.visibility = View.VISIBLE
            binding.buttonSync.visibility = View.GONE
        }else{
            binding.textView.text = getString(R.string.sv_visit_sync_block_text_no_sync)
            binding.progress.visibility = View.GONE
            binding.buttonSync.visibility = View.VISIBLE
            // inProgress was false, so the binder captured here is non-null when the button is
            // clicked.
            binding.buttonSync.setOnClickListener {
                //Start sync
                SynchronizationHelper.getDefaultBuilder(activity, false)
                    .setType(SyncProcess.Type.Default)
                    .build()
                    .let {
                        binder?.startSynchronization(it)
                    }
                // Switches to the progress view at once instead of waiting for a status broadcast.
                binding.textView.text = getString(R.string.sv_visit_sync_block_text)
                binding.progress.visibility = View.VISIBLE
                binding.buttonSync.visibility = View.GONE
            }
        }
    }

    //Sync progress broadcast receiver
    private val syncEndReceiver = object : BroadcastReceiver() {
        // The intent contents are ignored; each broadcast simply re-runs the check.
        override fun onReceive(context: Context?, intent: Intent?) {
            //Update block content
            updateState()
        }
    }

    //Service connection. Binder  will be used to get current sync state
    private val _connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Once connected, the real sync state replaces the spinner shown for a null binder.
            _binder = service as SynchronizationBinder
            updateState()
        }
        override fun onServiceDisconnected(name: ComponentName) {
            // No refresh here, so the views keep their last state until the next broadcast or
            // resume.
            _binder = null
        }
    }
}
