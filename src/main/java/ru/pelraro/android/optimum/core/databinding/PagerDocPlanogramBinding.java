/*
 * Binds the pager_doc_planogram layout, whose root FrameLayout is itself containerPlanogram, so
 * the binding holds one view under two names. bind performs no id search; it throws
 * NullPointerException with the message rootView for null input and ClassCastException for a root
 * of another type.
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

public final class PagerDocPlanogramBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerPlanogram;

  private PagerDocPlanogramBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerPlanogram) {
    this.rootView = rootView;
    this.containerPlanogram = containerPlanogram;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerDocPlanogramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerDocPlanogramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here regardless of the flag, so the returned view is the layout's
    // root; attaching happens below via addView.
    View root = inflater.inflate(R.layout.pager_doc_planogram, parent, false);
    if (attachToParent) {
      // A null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDocPlanogramBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout containerPlanogram = (FrameLayout) rootView;

    return new PagerDocPlanogramBinding((FrameLayout) rootView, containerPlanogram);
  }
}
