/*
 * Shows the list of surveys as the Surveys tab of the main menu, which also allows switching to
 * other tabs. The title comes from the tabs manager; search is off, and the activity is not kept
 * in the back stack. A SurveysListFilter built from the activity bundle drives the list. When the
 * filter changes, the current fragment reloads with the filter's arguments, so that fragment must
 * be a ProgressFragment.
 */
package ru.pelraro.android.optimum.core

import android.os.Bundle
import androidx.fragment.app.Fragment
import ru.pelraro.android.optimum.baseui.activity.BaseListActivity
import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment
import ru.pelraro.android.optimum.core.filters.SurveysListFilter
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment
import ru.pelraro.android.optimum.core.fragments.SurveysListFragment
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.core.tabs.TabType

class SurveysListActivity : BaseListActivity(), MainMenuFragment.IMainMenuActivity {
    override fun getName(): String? {
        return Services.getTabsManager().getTabTitle(TabType.Surveys)
    }

    override fun isMenuEnabled(): Boolean {
        return true
    }

    override fun getSelectedTab(): TabType {
        return TabType.Surveys
    }

    override fun canGotoOtherTab(): Boolean {
        return true
    }

    override fun isSearchEnabled(): Boolean {
        return false
    }

    override fun isSaveInStack(): Boolean{
        return false
    }

    override fun createMenuFragment(): Fragment {
        return MainMenuFragment.newInstance()
    }

    override fun createFragment(args: Bundle?): Fragment {
        // The list fragment receives the activity's arguments plus a fixed true flag.
        return SurveysListFragment.newInstance(args, true)
    }

    override fun createFilter(): CompositeFilter? {
        return SurveysListFilter(this, activityBundle, false)
    }

    override fun notifyFilterChanged(args: Bundle?) {
        (currentFragment as ProgressFragment).startLoader(args)
    }

    override fun notifySearchChanged(query: String?) {}
    override fun notifySearchById(id: Int) {}
}
