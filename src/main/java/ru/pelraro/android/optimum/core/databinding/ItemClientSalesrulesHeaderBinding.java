/*
 * Binds item_client_salesrules_header, a ConstraintLayout root with an ImageView and a TextView,
 * to the final fields dropdown and title. inflate builds the layout and calls bind. bind searches
 * for dropdown and then title, and constructs the binding only if both exist.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemClientSalesrulesHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dropdown;

  @NonNull
  public final TextView title;

  private ItemClientSalesrulesHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dropdown, @NonNull TextView title) {
    this.rootView = rootView;
    this.dropdown = dropdown;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClientSalesrulesHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClientSalesrulesHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params but the inflater does not attach to it, so the returned
    // view is always the inflated root handed to bind.
    View root = inflater.inflate(R.layout.item_client_salesrules_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClientSalesrulesHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If dropdown is missing, title is never searched and the error names dropdown; if only title
    // is missing, id was reassigned to it before the check.
    missingId: {
      id = R.id.dropdown;
      ImageView dropdown = ViewBindings.findChildViewById(rootView, id);
      if (dropdown == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemClientSalesrulesHeaderBinding((ConstraintLayout) rootView, dropdown, title);
    }
    // Reached only by a break, so id here always refers to a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
