/*
 * Home screen that reuses HomeActivity and, when the base class asks for its menu, supplies the
 * supervisor menu fragment from SupervisorMenuFragment.getInstance().
 */
package ru.pelraro.android.optimum;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.HomeActivity;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

public class SupervisorHomeActivity extends HomeActivity {

    @Override
    protected Fragment createMenuFragment() {
        return SupervisorMenuFragment.getInstance();
    }
}
