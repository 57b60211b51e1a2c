/*
 * Wraps the widget_client_total_ps layout, whose root is itself a RecyclerView, so getRoot and the
 * recycler field return the same view. Both inflate overloads end in bind, which only checks for
 * null and casts.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("ALL")
public final class WidgetClientTotalPsBinding implements ViewBinding {
  private final RecyclerView rootView;

  public final RecyclerView recycler;

  private WidgetClientTotalPsBinding(RecyclerView rootView, RecyclerView recycler) {
    this.rootView = rootView;
    this.recycler = recycler;
  }

  @Override
  public RecyclerView getRoot() {
    return rootView;
  }

  public static WidgetClientTotalPsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetClientTotalPsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed so its layout params apply to the root, but attaching is done by hand
    // below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.widget_client_total_ps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetClientTotalPsBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView recycler = (RecyclerView) rootView;

    return new WidgetClientTotalPsBinding((RecyclerView) rootView, recycler);
  }
}
