/*
 * Gives typed access to the planogram_action_item layout, a lone TextView that serves as both the
 * root and text1; inflate builds the view and passes it to bind.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;

public final class PlanogramActionItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the root view itself, so setting text on text1 changes the whole item.
   */
  @NonNull
  public final TextView text1;

  private PlanogramActionItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @NonNull
  @Override
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanogramActionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlanogramActionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; with attachToParent true a null parent throws
    // at addView below.
    View root = inflater.inflate(R.layout.planogram_action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlanogramActionItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view given to bind is not a TextView.
    TextView text1 = (TextView) rootView;

    return new PlanogramActionItemBinding((TextView) rootView, text1);
  }
}
