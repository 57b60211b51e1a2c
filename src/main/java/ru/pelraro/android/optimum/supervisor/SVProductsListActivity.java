/*
 * Supervisor variant of the products list screen that changes only the menu fragment, the selected
 * tab and the stack flag. Unlike the other supervisor tab screens, it does not override
 * canGotoOtherTab or isMenuEnabled, so those answers come from ProductsListActivity.
 */
package ru.pelraro.android.optimum.supervisor;

import ru.pelraro.android.optimum.core.ProductsListActivity;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

/**
 * "Products" tab activity.
 */
public class SVProductsListActivity extends ProductsListActivity
                                    implements MainMenuFragment.IMainMenuActivity
{
    @Override
    public TabType getSelectedTab()
    {
        return TabType.Products;
    }

    @Override
    protected ProgressFragment createMenuFragment()
    {
        return SupervisorMenuFragment.getInstance(); 
    }

    @Override
    public boolean isSaveInStack()
    {
        return false;
    }
}
