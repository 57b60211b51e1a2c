/*
 * Binds the item_product_list layout: a RelativeLayout root with amount_price and title TextViews
 * and an icon ImageView. Inflation feeds bind, which resolves the three children in order and
 * either builds the final holder or throws NullPointerException naming the first missing id.
 * Callers then set content through the public fields and get the row view from getRoot.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemProductListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView amountPrice;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  /**
   * Called only by bind, after the three lookups have all succeeded.
   */
  private ItemProductListBinding(@NonNull RelativeLayout rootView, @NonNull TextView amountPrice,
      @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.amountPrice = amountPrice;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is never used by the inflater to attach. It only provides layout params, and
    // attaching is handled just below.
    View root = inflater.inflate(R.layout.item_product_list, parent, false);
    // When this is true, the parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductListBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks here with id still set, so the throw reports which view was
    // missing. With icon and title both absent, icon is reported.
    missingId: {
      id = R.id.amount_price;
      TextView amountPrice = ViewBindings.findChildViewById(rootView, id);
      if (amountPrice == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The RelativeLayout cast runs after all the checks; a root of another type throws
      // ClassCastException.
      return new ItemProductListBinding((RelativeLayout) rootView, amountPrice, icon, title);
    }
    // Runs only after a break and maps the id to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
