/*
 * Gives typed access to the item_balance_document row, a RelativeLayout root and three TextViews
 * reached through final public fields. inflate builds the row and bind resolves each child by id.
 * When an id is missing, bind throws with that id's resource name instead of returning a partial
 * binding.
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

public final class ItemBalanceDocumentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView balanceDocument;

  @NonNull
  public final TextView balanceSumma;

  @NonNull
  public final TextView balanceValue;

  private ItemBalanceDocumentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView balanceDocument, @NonNull TextView balanceSumma,
      @NonNull TextView balanceValue) {
    this.rootView = rootView;
    this.balanceDocument = balanceDocument;
    this.balanceSumma = balanceSumma;
    this.balanceValue = balanceValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBalanceDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-specific layout params and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBalanceDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_balance_document, parent, false);
    // With a null parent this throws NullPointerException, so attaching requires a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root whose descendants carry the three ids, not only one produced by inflate
   * here; the root must also be a RelativeLayout for the cast below.
   */
  @NonNull
  public static ItemBalanceDocumentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.balanceDocument;
      TextView balanceDocument = ViewBindings.findChildViewById(rootView, id);
      if (balanceDocument == null) {
        break missingId;
      }

      id = R.id.balanceSumma;
      TextView balanceSumma = ViewBindings.findChildViewById(rootView, id);
      if (balanceSumma == null) {
        break missingId;
      }

      id = R.id.balanceValue;
      TextView balanceValue = ViewBindings.findChildViewById(rootView, id);
      if (balanceValue == null) {
        break missingId;
      }

      // Reached only if no lookup broke out, so every view passed in is non-null.
      return new ItemBalanceDocumentBinding((RelativeLayout) rootView, balanceDocument, balanceSumma,
          balanceValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
