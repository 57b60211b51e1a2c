/*
 * Binds the pager_doc_event layout, one FrameLayout that is both root and containerEvent, so both
 * fields hold the same object. There are no child ids to resolve, so bind fails only on null input
 * or a root of the wrong type.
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

public final class PagerDocEventBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerEvent;

  private PagerDocEventBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout containerEvent) {
    this.rootView = rootView;
    this.containerEvent = containerEvent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerDocEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerDocEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the result is the layout's own FrameLayout; parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.pager_doc_event, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDocEventBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout containerEvent = (FrameLayout) rootView;

    return new PagerDocEventBinding((FrameLayout) rootView, containerEvent);
  }
}
