/*
 * Runs the supervisor's territory editor as a two-pane screen, with agents on the left and the
 * territory's clients on the right. Search text and id searches go to the client list. Pending
 * edits live in TerritoryChangesService, so leaving by back press or by switching tabs first goes
 * through canGoAway, which offers to synchronize, keep editing or discard. A synchronization
 * started from that dialog reports back through showSyncResult, which either applies the changes
 * or lists the collisions in an error dialog, deferring that dialog to onResume when the activity
 * is finishing.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.TerritoryChangesService;
import ru.pelraro.android.optimum.supervisor.dialog.Dialogs;
import ru.pelraro.android.optimum.supervisor.dialog.ISimpleCallback;
import ru.pelraro.android.optimum.supervisor.fragments.AgentListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;
import ru.pelraro.android.optimum.supervisor.fragments.TerritoryClientListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.TerritoryErrorListFragment;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class TerritoryEditorActivity extends DualSynchronizedActivity implements MainMenuFragment.IMainMenuActivity {

    /**
     * Fragment-manager tag under which the error list dialog is shown.
     */
    public static final String TAG_DIALOG = "dialog";

    /**
     * Set when a sync result with collisions arrives while the activity is finishing; onResume
     * then shows the errors dialog once and clears the flag.
     */
    private boolean _showErrors = false;

    @Override
    protected String getName() {
        return getString(R.string.territory_editor);
    }

    @Override
    protected void notifySearchChanged(String query) {
        ((TerritoryClientListFragment) getRightFragment()).searchQuery(query);
    }

    @Override
    protected void notifySearchById(int id) {
        ((TerritoryClientListFragment) getRightFragment()).searchById(id);
    }

    @Override
    protected void notifyFilterChanged(Bundle args) {}

    @Override
    protected CompositeFilter createFilter() {
        return null;
    }

    @Override
    protected Fragment createFragmentLeft(Bundle args) {
        return AgentListFragment.getInstance(args);
    }

    @Override
    protected Fragment createFragmentRight(Bundle args) {
        return TerritoryClientListFragment.getInstance(args);
    }

    /**
     * Exits only when nothing is pending; otherwise the dialog from canGoAway takes over and this
     * back press does not leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (canGoAway()) {
            discardAndExit();
        }
    }

    /**
     * Clears the pending territory changes before finishing, so none remain in the service once
     * the editor closes.
     */
    private void discardAndExit() {
        TerritoryChangesService.clear();
        finish();
    }

    /**
     * Returns true when nothing is pending. Otherwise it shows a three-button dialog and returns
     * false at once, so the caller never proceeds while the dialog is open; the user's choice is
     * then handled by the callbacks.
     */
    private boolean canGoAway() {
        if (TerritoryChangesService.hasChanges()) {
            ISimpleCallback yesCallback = new ISimpleCallback() {
                @Override
                public void callback() {
                    // The right fragment builds the sync configuration from the client list it
                    // holds, and startSync launches it; the result comes back through
                    // showSyncResult.
                    SynchronizationConfig.Builder conf =
                            ((TerritoryClientListFragment) getRightFragment()).createSyncBuilder();
                    startSync(conf);
                }
            };

            ISimpleCallback discardCallback = new ISimpleCallback() {
                @Override
                public void callback() {
                    // Discarding drops the pending changes and reloads the client list for the
                    // agent still selected on the left, so the screen shows unedited data. It does
                    // not leave the screen, so a second back press is needed to exit.
                    TerritoryChangesService.clear();

                    int selAgent = ((AgentListFragment) getLeftFragment()).getSelectedAgentId();
                    ((TerritoryClientListFragment) getRightFragment())
                            .onPersonSelected(selAgent);
                }
            };

            // The middle button gets a null callback, so choosing it runs none of the code here.
            Dialogs.createCommonThreeButtonsMsgBox(this,
                    getString(R.string.territory_leave_message),
                    getString(R.string.btn_yes),
                    getString(R.string.btn_no),
                    getString(R.string.msg_cancel_changes),
                    yesCallback, null, discardCallback).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (_showErrors) {
            showErrorsDialog();
            _showErrors = false;
        }
    }

    /**
     * Success with collisions shows a toast and the error list and leaves the changes unapplied.
     * Success without collisions applies the changes and shows a success message. A failed sync
     * shows only the sync error message.
     */
    @Override
    protected void showSyncResult(boolean success) {
        if (success) {
            if (TerritoryChangesService.hasErrors()) {
                Toaster.showLongToast(this, R.string.territory_error_collision);

                // While the activity is finishing, the dialog is not shown now but flagged for
                // onResume.
                if (isFinishing()) {
                    _showErrors = true;
                } else {
                    showErrorsDialog();
                }
            } else {
                TerritoryChangesService.apply();
                showDialogMessage(R.string.territory_success);
            }
        } else {
            showDialogMessage(R.string.sync_error);
        }
    }

    private void showErrorsDialog() {
        TerritoryErrorListFragment dialog = TerritoryErrorListFragment.getInstance();
        dialog.show(getSupportFragmentManager(), TAG_DIALOG);
        // The left agent fragment becomes the dialog's target with request code 0, so the dialog
        // can send its result there.
        dialog.setTargetFragment(getLeftFragment(), 0);
    }

    @Override
    public TabType getSelectedTab() {
        return TabType.SupervisorTerritoryEditor;
    }

    /**
     * Tab switching follows the same rule as the back press: pending changes bring up the dialog
     * and the switch is refused.
     */
    @Override
    public boolean canGotoOtherTab() {
        return canGoAway();
    }

    @Override
    public boolean isSaveInStack() {
        return false;
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected ProgressFragment createMenuFragment() {
        return SupervisorMenuFragment.getInstance();
    }

    /**
     * Counts a synchronization as started only when the base class reports one and the bound
     * process is of the territory-editing type, so syncs of other kinds are ignored here.
     */
    @Override
    protected boolean isSyncStarted() {
        return super.isSyncStarted() && _binder.getType() == SyncProcess.Type.TerritoryEditing;
    }
}
