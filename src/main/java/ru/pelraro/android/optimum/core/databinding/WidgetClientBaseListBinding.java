/*
 * Binds a layout whose root is itself an ExpandableHeightListView, so no child lookup is done. The
 * list field and the root are one and the same view.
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

@SuppressWarnings("ALL")
public final class WidgetClientBaseListBinding implements ViewBinding {
  @NonNull
  private final ExpandableHeightListView rootView;

  @NonNull
  public final ExpandableHeightListView list;

  private WidgetClientBaseListBinding(@NonNull ExpandableHeightListView rootView,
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
  public static WidgetClientBaseListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetClientBaseListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the list is returned as the root; attaching with addView then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.widget_client_base_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetClientBaseListBinding bind(@NonNull View rootView) {
    // With no ID lookups to fail, this explicit check is what turns a null root into a
    // NullPointerException named rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The list is the root itself, so list and getRoot() return the same object; a root of another
    // type fails this cast with ClassCastException.
    ExpandableHeightListView list = (ExpandableHeightListView) rootView;

    return new WidgetClientBaseListBinding((ExpandableHeightListView) rootView, list);
  }
}
