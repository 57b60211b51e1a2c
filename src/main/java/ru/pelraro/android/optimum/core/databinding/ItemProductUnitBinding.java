/*
 * Binds the item_product_unit layout, whose root is a TwoLineListItem holding unitRatio and
 * unitTitle TextViews. inflate creates the tree and calls bind, which finds both children or
 * throws NullPointerException naming the first missing id. getRoot returns the root typed as
 * TwoLineListItem.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemProductUnitBinding implements ViewBinding {
  @NonNull
  private final TwoLineListItem rootView;

  @NonNull
  public final TextView unitRatio;

  @NonNull
  public final TextView unitTitle;

  /**
   * Private; bind calls it only after both lookups succeed.
   */
  private ItemProductUnitBinding(@NonNull TwoLineListItem rootView, @NonNull TextView unitRatio,
      @NonNull TextView unitTitle) {
    this.rootView = rootView;
    this.unitRatio = unitRatio;
    this.unitTitle = unitTitle;
  }

  @Override
  @NonNull
  public TwoLineListItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductUnitBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params; attaching, if wanted, is done by the addView below.
    View root = inflater.inflate(R.layout.item_product_unit, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductUnitBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the failed lookup. unitRatio is checked first, so it is reported when
    // both are missing.
    missingId: {
      id = R.id.unitRatio;
      TextView unitRatio = ViewBindings.findChildViewById(rootView, id);
      if (unitRatio == null) {
        break missingId;
      }

      id = R.id.unitTitle;
      TextView unitTitle = ViewBindings.findChildViewById(rootView, id);
      if (unitTitle == null) {
        break missingId;
      }

      // The root must be a TwoLineListItem, otherwise this cast throws ClassCastException.
      return new ItemProductUnitBinding((TwoLineListItem) rootView, unitRatio, unitTitle);
    }
    // Converts the failing id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
