/*
 * Binds the pager_doc_realogram layout, a lone FrameLayout that is both root and
 * containerRealogram, so getRoot() and the field return one object. bind needs no id lookups and
 * fails only on a null view or a root that is not a FrameLayout.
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

public final class PagerDocRealogramBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerRealogram;

  private PagerDocRealogramBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerRealogram) {
    this.rootView = rootView;
    this.containerRealogram = containerRealogram;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerDocRealogramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerDocRealogramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pager_doc_realogram, parent, false);
    // Needs a non-null parent whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDocRealogramBinding bind(@NonNull View rootView) {
    // Rejects null explicitly; the cast alone would let null pass into the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout containerRealogram = (FrameLayout) rootView;

    return new PagerDocRealogramBinding((FrameLayout) rootView, containerRealogram);
  }
}
