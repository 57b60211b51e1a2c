/*
 * Binds the item_balance layout, a LinearLayout with three TextViews, to final fields so callers
 * skip repeated lookups. Both inflate methods build the tree and pass its root to bind, which can
 * also wrap a view inflated elsewhere. bind throws naming the first child it cannot find.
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

public final class ItemBalanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView balanceClient;

  @NonNull
  public final TextView balanceDebt;

  @NonNull
  public final TextView balanceInfo;

  private ItemBalanceBinding(@NonNull LinearLayout rootView, @NonNull TextView balanceClient,
      @NonNull TextView balanceDebt, @NonNull TextView balanceInfo) {
    this.rootView = rootView;
    this.balanceClient = balanceClient;
    this.balanceDebt = balanceDebt;
    this.balanceInfo = balanceInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params suited to it, while false defers
    // attaching so that bind receives the inflated root and not the parent.
    View root = inflater.inflate(R.layout.item_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBalanceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break leaves this block with id still set to the lookup that failed, skipping
    // construction and reaching the error path below.
    missingId: {
      id = R.id.balanceClient;
      TextView balanceClient = ViewBindings.findChildViewById(rootView, id);
      if (balanceClient == null) {
        break missingId;
      }

      id = R.id.balanceDebt;
      TextView balanceDebt = ViewBindings.findChildViewById(rootView, id);
      if (balanceDebt == null) {
        break missingId;
      }

      id = R.id.balanceInfo;
      TextView balanceInfo = ViewBindings.findChildViewById(rootView, id);
      if (balanceInfo == null) {
        break missingId;
      }

      return new ItemBalanceBinding((LinearLayout) rootView, balanceClient, balanceDebt,
          balanceInfo);
    }
    // For example, if only balanceDebt is absent, id holds R.id.balanceDebt and the message ends
    // with its package:id/balanceDebt resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
