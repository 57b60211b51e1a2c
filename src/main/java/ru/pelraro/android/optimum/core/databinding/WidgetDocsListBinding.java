/*
 * Wraps the widget_docs_list layout, whose root view is an ExpandableHeightListView that also
 * serves as the list field, so the binding holds one view under two names. bind needs no ID
 * lookups; it rejects null and casts.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;

@SuppressWarnings("ALL")
public final class WidgetDocsListBinding implements ViewBinding {
  private final ExpandableHeightListView rootView;

  public final ExpandableHeightListView list;

  private WidgetDocsListBinding(ExpandableHeightListView rootView, ExpandableHeightListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  public ExpandableHeightListView getRoot() {
    return rootView;
  }

  public static WidgetDocsListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetDocsListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached and then adding the root keeps the parent's layout params while letting
    // the flag decide attachment.
    View root = inflater.inflate(R.layout.widget_docs_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetDocsListBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type makes this cast throw ClassCastException.
    ExpandableHeightListView list = (ExpandableHeightListView) rootView;

    return new WidgetDocsListBinding((ExpandableHeightListView) rootView, list);
  }
}
