/*
 * Maps the item_balance_jur_person layout to a binding whose RelativeLayout root and three
 * TextViews are exposed as final fields. Calls run from inflate to bind to the private
 * constructor, and bind is also public for wrapping an already inflated view. A layout missing any
 * of the three ids makes bind throw rather than return.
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

public final class ItemBalanceJurPersonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView balanceDebt;

  @NonNull
  public final TextView balanceLimit;

  @NonNull
  public final TextView balanceValue;

  private ItemBalanceJurPersonBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView balanceDebt, @NonNull TextView balanceLimit,
      @NonNull TextView balanceValue) {
    this.rootView = rootView;
    this.balanceDebt = balanceDebt;
    this.balanceLimit = balanceLimit;
    this.balanceValue = balanceValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBalanceJurPersonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBalanceJurPersonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the same root can be both added to the parent and handed to
    // bind; inflating with attach set to true would return the parent instead.
    View root = inflater.inflate(R.layout.item_balance_jur_person, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBalanceJurPersonBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // For example, if balanceDebt and balanceLimit exist but balanceValue does not, the third
    // check breaks with id equal to R.id.balanceValue.
    missingId: {
      id = R.id.balanceDebt;
      TextView balanceDebt = ViewBindings.findChildViewById(rootView, id);
      if (balanceDebt == null) {
        break missingId;
      }

      id = R.id.balanceLimit;
      TextView balanceLimit = ViewBindings.findChildViewById(rootView, id);
      if (balanceLimit == null) {
        break missingId;
      }

      id = R.id.balanceValue;
      TextView balanceValue = ViewBindings.findChildViewById(rootView, id);
      if (balanceValue == null) {
        break missingId;
      }

      return new ItemBalanceJurPersonBinding((RelativeLayout) rootView, balanceDebt, balanceLimit,
          balanceValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resolved resource name; getResourceName itself throws
    // Resources.NotFoundException if the id cannot be resolved.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
