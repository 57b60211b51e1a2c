/*
 * Wraps the widget_targets_list layout, whose root is itself an ExpandableHeightListView. No child
 * lookup is needed, so bind only checks for null and casts. The list field and getRoot return the
 * same view.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;

public final class WidgetTargetsListBinding implements ViewBinding {
  @NonNull
  private final ExpandableHeightListView rootView;

  @NonNull
  public final ExpandableHeightListView list;

  private WidgetTargetsListBinding(@NonNull ExpandableHeightListView rootView,
      @NonNull ExpandableHeightListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public ExpandableHeightListView getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTargetsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTargetsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the inflated root rather than the parent depends on attach being false here;
    // attaching happens afterwards when asked.
    View root = inflater.inflate(R.layout.widget_targets_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTargetsListBinding bind(@NonNull View rootView) {
    // A null root fails at once with a message naming the argument, rather than later on first use
    // of list.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same object fills both fields; a root of another type throws ClassCastException.
    return new WidgetTargetsListBinding((ExpandableHeightListView) rootView,
         (ExpandableHeightListView) rootView);
  }
}
