/*
 * Wraps the widget_messages_list layout, whose root is an ExpandableHeightListView reachable both
 * through getRoot and as the list field. bind does no lookups by ID; it only guards against null
 * and casts.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;

@SuppressWarnings("ALL")
public final class WidgetMessagesListBinding implements ViewBinding {
  private final ExpandableHeightListView rootView;

  public final ExpandableHeightListView list;

  private WidgetMessagesListBinding(ExpandableHeightListView rootView,
      ExpandableHeightListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  public ExpandableHeightListView getRoot() {
    return rootView;
  }

  public static WidgetMessagesListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetMessagesListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching by hand after inflation means a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_messages_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetMessagesListBinding bind(View rootView) {
    // Null is rejected here with the message rootView, before the cast would run.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException for any other root type.
    ExpandableHeightListView list = (ExpandableHeightListView) rootView;

    return new WidgetMessagesListBinding((ExpandableHeightListView) rootView, list);
  }
}
