/*
 * Binds the widget_top_products layout, whose root view is an ExpandableHeightListView with no
 * children to look up. Each inflate path reaches bind, which null-checks and casts the root and
 * uses it for both root and list.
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

public final class WidgetTopProductsBinding implements ViewBinding {
  @NonNull
  private final ExpandableHeightListView rootView;

  @NonNull
  public final ExpandableHeightListView list;

  private WidgetTopProductsBinding(@NonNull ExpandableHeightListView rootView,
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
  public static WidgetTopProductsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTopProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false makes inflate return the list itself rather than the parent.
    View root = inflater.inflate(R.layout.widget_top_products, parent, false);
    // With true, parent must be non-null because the list is added to it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTopProductsBinding bind(@NonNull View rootView) {
    // A null root throws straight away, with the argument name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // root and list end up as one object; a root of another type throws ClassCastException.
    return new WidgetTopProductsBinding((ExpandableHeightListView) rootView,
         (ExpandableHeightListView) rootView);
  }
}
