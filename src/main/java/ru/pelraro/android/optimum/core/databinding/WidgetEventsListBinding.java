/*
 * Wraps the widget_events_list layout, an ExpandableHeightListView at the root that is also
 * exposed as list. Either inflate overload ends in bind, which checks the view for null and casts
 * it.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;

@SuppressWarnings("ALL")
public final class WidgetEventsListBinding implements ViewBinding {
  private final ExpandableHeightListView rootView;

  public final ExpandableHeightListView list;

  private WidgetEventsListBinding(ExpandableHeightListView rootView, ExpandableHeightListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  public ExpandableHeightListView getRoot() {
    return rootView;
  }

  public static WidgetEventsListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetEventsListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is given to the inflater for layout params only; attachment happens below and
    // needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.widget_events_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetEventsListBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // ClassCastException results if the root is some other view type.
    ExpandableHeightListView list = (ExpandableHeightListView) rootView;

    return new WidgetEventsListBinding((ExpandableHeightListView) rootView, list);
  }
}
