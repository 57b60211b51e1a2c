/*
 * Picks up to five education items that have a status and orders them by attempt time, newest
 * first.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.edu.EducationItem;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;

public class EducationResultWidgetData extends InitableImpl {
    private static final int COUNT = 5;

    private ArrayList<EducationItem> _list;

    @Override
    public void init(Bundle extras)
    {
        // Getting data for widget
        _list = new ArrayList<>();
        List<EducationItem> docs = EducationUtils.getAllEducationItems(true, true, 0, 0, null, null);
        // Items are taken in source order and the loop stops at five, so these are the first five
        // items with a status, not the five latest; the sort below only reorders them.
        for (EducationItem item : docs) {
            if (item.isItemHasStatus())
                _list.add(item);
            if (_list.size() >= COUNT)
                break;
        }
        Collections.sort(_list, new Comparator<EducationItem>() {
            @Override
            public int compare(EducationItem lhs, EducationItem rhs)
            {
                // Multiplying by -1 reverses ascending order; attempt dates must be non-null, or
                // compareTo throws.
                return lhs.getDateTimeOfAttempt().compareTo(rhs.getDateTimeOfAttempt())*(-1);
            }
        });
    }

    public ArrayList<EducationItem> getDocsList()
    {
        return _list;
    }

    public boolean isEmpty()
    {
        return _list == null || _list.isEmpty();
    }
}
