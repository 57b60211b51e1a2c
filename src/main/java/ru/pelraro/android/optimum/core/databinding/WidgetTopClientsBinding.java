/*
 * Wraps the widget_top_clients layout, which consists of one ExpandableHeightListView as its root.
 * bind needs no child search: it rejects a null view, casts it and stores it as both root and
 * list. Changes through either reference affect the same view.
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

public final class WidgetTopClientsBinding implements ViewBinding {
  @NonNull
  private final ExpandableHeightListView rootView;

  @NonNull
  public final ExpandableHeightListView list;

  private WidgetTopClientsBinding(@NonNull ExpandableHeightListView rootView,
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
  public static WidgetTopClientsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTopClientsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the inflated list itself comes back for bind; any parent only lends
    // layout parameters.
    View root = inflater.inflate(R.layout.widget_top_clients, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTopClientsBinding bind(@NonNull View rootView) {
    // Guards against a null argument even though it is annotated non-null, failing with the
    // argument name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields get the one cast view; any other root type throws ClassCastException.
    return new WidgetTopClientsBinding((ExpandableHeightListView) rootView,
         (ExpandableHeightListView) rootView);
  }
}
