/*
 * Gives typed access to the pager_doc_sale_rules layout, whose root is a single FrameLayout that
 * is also exposed as containerSaleRules. Callers either inflate the layout, which ends in bind, or
 * pass an existing root view to bind directly.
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

public final class PagerDocSaleRulesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView: the root of the layout is the container itself, so no child lookup is
   * needed.
   */
  @NonNull
  public final FrameLayout containerSaleRules;

  private PagerDocSaleRulesBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerSaleRules) {
    this.rootView = rootView;
    this.containerSaleRules = containerSaleRules;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerDocSaleRulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerDocSaleRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; the view is
    // attached below instead, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pager_doc_sale_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDocSaleRulesBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout fails here with ClassCastException.
    FrameLayout containerSaleRules = (FrameLayout) rootView;

    return new PagerDocSaleRulesBinding((FrameLayout) rootView, containerSaleRules);
  }
}
