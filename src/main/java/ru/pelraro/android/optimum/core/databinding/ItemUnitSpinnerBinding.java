/*
 * Builds the holder for the item_unit_spinner layout, whose whole tree is one TextView. The root
 * therefore also serves as its only child and no ID lookup is made. Inflate creates the view from
 * the resource, and bind wraps it.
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

public final class ItemUnitSpinnerBinding implements ViewBinding {
  /**
   * Refers to the same object as rootView, since bind passes the root for both fields.
   */
  @NonNull
  public final TextView text1;

  @NonNull
  private final TextView rootView;

  private ItemUnitSpinnerBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUnitSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUnitSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done by addView when asked, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.item_unit_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUnitSpinnerBinding bind(@NonNull View rootView) {
    // Without an ID lookup nothing else would reject null, because casting null succeeds; this
    // check fails at once with the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view itself is the only text view of this layout.
    TextView text1 = (TextView) rootView;

    // Because both arguments are the same view, getRoot and text1 return one object; a root that
    // is not a TextView fails at the cast above with ClassCastException.
    return new ItemUnitSpinnerBinding(text1, text1);
  }
}
