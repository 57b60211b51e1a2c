/*
 * Binds the item_product_history layout, whose LinearLayout root must contain four TextViews:
 * amount, client, date and docNumber. The inflate overloads build that tree and call bind. bind
 * checks the children in that order, throws NullPointerException for the first one missing, and
 * otherwise returns an immutable holder of the root and the four views.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemProductHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView client;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView docNumber;

  /**
   * Private; bind supplies every argument, and only after each was found.
   */
  private ItemProductHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView amount,
      @NonNull TextView client, @NonNull TextView date, @NonNull TextView docNumber) {
    this.rootView = rootView;
    this.amount = amount;
    this.client = client;
    this.date = date;
    this.docNumber = docNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater. The parent is used for layout params, and
    // addView below attaches on request.
    View root = inflater.inflate(R.layout.item_product_history, parent, false);
    // Needs a non-null parent when the flag is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return, and id keeps the value of the lookup that
    // failed. With date and docNumber both absent, the message names date.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.client;
      TextView client = ViewBindings.findChildViewById(rootView, id);
      if (client == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.docNumber;
      TextView docNumber = ViewBindings.findChildViewById(rootView, id);
      if (docNumber == null) {
        break missingId;
      }

      // The root cast to LinearLayout comes last; any other root type throws ClassCastException.
      return new ItemProductHistoryBinding((LinearLayout) rootView, amount, client, date, docNumber);
    }
    // Only reached from a break. It turns the stored id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
