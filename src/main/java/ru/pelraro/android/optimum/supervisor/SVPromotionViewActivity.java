/*
 * Supervisor variant of the promotion view that changes how filters are built for each id. One id
 * gets its base filter passed into a TeamableFilter, and every other id falls through to the
 * inherited builder unchanged.
 */
package ru.pelraro.android.optimum.supervisor;

import ru.pelraro.android.optimum.core.PromotionViewActivity;
import ru.pelraro.android.optimum.core.filters.TeamableFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;

public class SVPromotionViewActivity extends PromotionViewActivity
{
    public CompositeFilter createFilter(int id)
    {
        switch (id)
        {
        // Only id 2 gets the team wrapper; it wraps the base filter for that id.
        case 2:
            {
                CompositeFilter result = super.createFilter(id);
                return new TeamableFilter(this,
                    getActivityBundle(),
                    result
                );
            }
        }

        return super.createFilter(id);
    }
}
