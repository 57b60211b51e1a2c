/*
 * Hosts a survey in a list activity with no title, filter or search, and with its menu under the
 * toolbar. Back handling and the exit action both defer to the hosted SurveyViewFragment. A
 * read-only survey closes at once; an editable one first asks for confirmation in a yes/no dialog,
 * and a yes clears the autosaved surveys. Every finish of an editable survey also ends the stored
 * survey state. The companion builds launch intents either for a new survey for a client or for an
 * existing result.
 */
package ru.pelraro.android.optimum.core

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import ru.pelraro.android.optimum.baseui.activity.BaseListActivity
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment
import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.fragments.SurveyMenuFragment
import ru.pelraro.android.optimum.core.fragments.SurveyViewFragment
import ru.pelraro.android.optimum.core.states.SurveyViewRestore
import ru.pelraro.android.optimum.logic.survey.Survey
import ru.pelraro.android.optimum.logic.survey.SurveyResult
import ru.pelraro.android.optimum.logic.survey.Surveys

/**
 * Activity that shows a survey.
 *
 */
class SurveyViewActivity : BaseListActivity() {
    override fun getName(): String? {
        return null
    }

    override fun isMenuEnabled(): Boolean {
        return true
    }

    override fun isMenuUnderToolbar(): Boolean {
        return true
    }

    override fun isDataChanged(): Boolean {
        return false
    }

    override fun isSearchEnabled(): Boolean {
        return false
    }

    override fun createMenuFragment(): SurveyMenuFragment {
        return SurveyMenuFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Zero elevation and a null outline provider together remove the app bar shadow.
        appBarLayout?.apply {
            elevation = 0f
            outlineProvider = null
        }
    }

    override fun createFragment(args: Bundle?): Fragment {
        return SurveyViewFragment.newInstance(args)
    }

    override fun createFilter(): CompositeFilter? {
        return null
    }

    /**
     * The current fragment must be a ProgressFragment, or the cast throws; its loader reruns with
     * the new arguments.
     */
    override fun notifyFilterChanged(args: Bundle?) {
        (currentFragment as ProgressFragment).startLoader(args)
    }

    override fun notifySearchChanged(query: String?) {}
    override fun notifySearchById(id: Int) {}

    /**
     * This always returns false, whatever the fragment answered. The screen closes only through
     * finish, when the fragment's onBackPressed returns true.
     */
    override fun cancelData(): Boolean {
        val needToFinish = (currentFragment as SurveyViewFragment).onBackPressed()

        if (needToFinish) {
            this.finish()
        }

        return false
    }

    fun exit() {
        // Read-only surveys have nothing to lose, so they close without the dialog.
        if ((currentFragment as SurveyViewFragment).isReadOnly) {
            this.finish()
        } else {
            val dialogArgs = Bundle()
            dialogArgs.putInt("message_resid", R.string.survey_dialog_exit)
            dialogArgs.putInt("button_positive_resid", R.string.baseui_btn_yes)
            dialogArgs.putInt("button_negative_resid", R.string.baseui_btn_no)
            // The answer comes back through onResult with request code DIALOG_EXIT.
            DialogsFragment.twoButtonDialog(this, DIALOG_EXIT, dialogArgs)
        }
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a positive answer to the exit dialog acts. A negative answer, or any other request
        // code, leaves the survey open.
        if (requestCode == DIALOG_EXIT && resultCode == RESULT_OK) {
            // delete from autosave
            Surveys.deleteSurveysFromAutoSave()
            this.finish()
        }
    }

    override fun finish() {
        // Every close path (back, exit, dialog) goes through here, so the survey state is ended in
        // one place. currentFragment must still be a SurveyViewFragment at this point.
        if (!(currentFragment as SurveyViewFragment).isReadOnly) {
            //close survey state
            SurveyViewRestore.onEndSurvey()
        }
        super.finish()
    }

    companion object {
        @JvmStatic
        fun getCreateIntent(context: Context, id: Survey.ID, clientId: Int): Intent {
            Logger.info(TAG, "Create Survey with $id for clienId = $clientId")
            return getIntent(context, Bundle().apply {
                putSerializable("extra_survey_id", id)
                putInt("extra_client_id", clientId)
            })
        }

        fun getOpenIntent(context: Context, id: SurveyResult.ID): Intent {
            Logger.info(TAG, "Open Survey with $id")
            return getIntent(context, Bundle().apply {
                putSerializable("extra_survey_result_id", id)
            })
        }

        /**
         * setPackage limits the implicit action to this app's own components. All arguments travel
         * nested under "KEY_BUNDLE", not as top-level extras.
         */
        private fun getIntent(context: Context, bundle: Bundle): Intent {
            return Intent("cdc.intent.action.SURVEY_VIEW").apply {
                setPackage(context.packageName)
                putExtra("KEY_BUNDLE", bundle)
            }
        }

        private const val TAG = "Survey"
        private const val DIALOG_EXIT = 2001
    }
}
