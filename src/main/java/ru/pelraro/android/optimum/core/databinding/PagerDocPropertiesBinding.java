/*
 * Binds the pager_doc_properties layout, a single FrameLayout used both as root and as
 * containerProperties. Callers get it through either inflate overload, which inflates detached and
 * optionally attaches, or through bind on an already inflated view. bind checks for null and casts
 * without any child search.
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

public final class PagerDocPropertiesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerProperties;

  private PagerDocPropertiesBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerProperties) {
    this.rootView = rootView;
    this.containerProperties = containerProperties;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerDocPropertiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerDocPropertiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout's own root; with attachToRoot true the inflater would
    // return parent instead, and bind's cast would apply to the wrong view.
    View root = inflater.inflate(R.layout.pager_doc_properties, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDocPropertiesBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout containerProperties = (FrameLayout) rootView;

    return new PagerDocPropertiesBinding((FrameLayout) rootView, containerProperties);
  }
}
