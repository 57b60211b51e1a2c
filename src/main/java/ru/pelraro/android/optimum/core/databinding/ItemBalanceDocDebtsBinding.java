/*
 * Holds direct references to the six TextViews of the item_balance_doc_debts row, whose root is a
 * RelativeLayout. inflate creates the row and calls bind, and bind searches below the root for
 * each child id. The private constructor is reached only once every id has been found. The binding
 * keeps no state beyond these final references.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemBalanceDocDebtsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView balanceArrear;

  @NonNull
  public final TextView balanceDatePayment;

  @NonNull
  public final TextView balanceDateShipping;

  @NonNull
  public final TextView balanceDocNum;

  @NonNull
  public final TextView balancePaymentType;

  @NonNull
  public final TextView balanceSumma;

  private ItemBalanceDocDebtsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView balanceArrear, @NonNull TextView balanceDatePayment,
      @NonNull TextView balanceDateShipping, @NonNull TextView balanceDocNum,
      @NonNull TextView balancePaymentType, @NonNull TextView balanceSumma) {
    this.rootView = rootView;
    this.balanceArrear = balanceArrear;
    this.balanceDatePayment = balanceDatePayment;
    this.balanceDateShipping = balanceDateShipping;
    this.balanceDocNum = balanceDocNum;
    this.balancePaymentType = balancePaymentType;
    this.balanceSumma = balanceSumma;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBalanceDocDebtsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBalanceDocDebtsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_balance_doc_debts, parent, false);
    // A true attachToParent needs a non-null parent, since addView is then called on it; false
    // leaves the root detached for the caller to add.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBalanceDocDebtsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in the fixed order below and stop at the first missing view, so a layout lacking
    // both balanceSumma and balanceArrear reports only balanceArrear.
    missingId: {
      id = R.id.balanceArrear;
      TextView balanceArrear = ViewBindings.findChildViewById(rootView, id);
      if (balanceArrear == null) {
        break missingId;
      }

      id = R.id.balanceDatePayment;
      TextView balanceDatePayment = ViewBindings.findChildViewById(rootView, id);
      if (balanceDatePayment == null) {
        break missingId;
      }

      id = R.id.balanceDateShipping;
      TextView balanceDateShipping = ViewBindings.findChildViewById(rootView, id);
      if (balanceDateShipping == null) {
        break missingId;
      }

      id = R.id.balanceDocNum;
      TextView balanceDocNum = ViewBindings.findChildViewById(rootView, id);
      if (balanceDocNum == null) {
        break missingId;
      }

      id = R.id.balancePaymentType;
      TextView balancePaymentType = ViewBindings.findChildViewById(rootView, id);
      if (balancePaymentType == null) {
        break missingId;
      }

      id = R.id.balanceSumma;
      TextView balanceSumma = ViewBindings.findChildViewById(rootView, id);
      if (balanceSumma == null) {
        break missingId;
      }

      // Runs only after all six lookups succeed; the cast throws ClassCastException if the view
      // given to bind is not a RelativeLayout.
      return new ItemBalanceDocDebtsBinding((RelativeLayout) rootView, balanceArrear,
          balanceDatePayment, balanceDateShipping, balanceDocNum, balancePaymentType, balanceSumma);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null keeps the non-null contract on every field of a
    // built binding, since the private constructor is called only from this method.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
