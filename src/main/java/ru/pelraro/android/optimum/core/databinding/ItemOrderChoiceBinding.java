/*
 * Wraps a layout whose only view is a plain TextView used as the root. bind does no child lookup:
 * checktext is the root object itself.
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

public final class ItemOrderChoiceBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView checktext;

  private ItemOrderChoiceBinding(@NonNull TextView rootView, @NonNull TextView checktext) {
    this.rootView = rootView;
    this.checktext = checktext;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the TextView is returned instead of the parent. A null parent with
    // attachToParent true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_order_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderChoiceBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null root would be stored unnoticed.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // checktext is typed as TextView here, so any TextView root is accepted and anything else
    // throws ClassCastException.
    TextView checktext = (TextView) rootView;

    return new ItemOrderChoiceBinding((TextView) rootView, checktext);
  }
}
