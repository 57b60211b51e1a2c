/*
 * Wraps the widget_education_result layout, whose root is an ExpandableHeightListView exposed both
 * by getRoot and as list. Inflation runs through inflate into bind, which does no child lookups.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;

@SuppressWarnings("ALL")
public final class WidgetEducationResultBinding implements ViewBinding {
  private final ExpandableHeightListView rootView;

  public final ExpandableHeightListView list;

  private WidgetEducationResultBinding(ExpandableHeightListView rootView,
      ExpandableHeightListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  public ExpandableHeightListView getRoot() {
    return rootView;
  }

  public static WidgetEducationResultBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetEducationResultBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false here and calling addView below means a true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.widget_education_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetEducationResultBinding bind(View rootView) {
    // A null view is rejected with the message rootView before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the root is not an ExpandableHeightListView.
    ExpandableHeightListView list = (ExpandableHeightListView) rootView;

    return new WidgetEducationResultBinding((ExpandableHeightListView) rootView, list);
  }
}
