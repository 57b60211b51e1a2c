/*
 * Binds the pager_doc_overview layout, a single FrameLayout serving as both root and
 * containerOverview. inflate creates the view, optionally adds it to parent, and hands it to bind,
 * which checks for null and casts it; nothing else is looked up.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;

public final class PagerDocOverviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerOverview;

  private PagerDocOverviewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerOverview) {
    this.rootView = rootView;
    this.containerOverview = containerOverview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerDocOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view is neither attached nor given layout params by a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerDocOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pager_doc_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDocOverviewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A ClassCastException here means the layout's root is not a FrameLayout.
    FrameLayout containerOverview = (FrameLayout) rootView;

    return new PagerDocOverviewBinding((FrameLayout) rootView, containerOverview);
  }
}
