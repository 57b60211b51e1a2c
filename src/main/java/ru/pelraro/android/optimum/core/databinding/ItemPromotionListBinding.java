/*
 * Binds the item_promotion_list layout: dates and title TextViews and a status ImageView under a
 * LinearLayout root. inflate builds the tree and bind resolves the three children in a fixed
 * order. bind throws NullPointerException naming the first child absent; otherwise it returns a
 * final holder that callers fill through its public fields.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemPromotionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dates;

  @NonNull
  public final ImageView status;

  @NonNull
  public final TextView title;

  /**
   * Only bind creates instances, passing views that are already checked as non-null.
   */
  private ItemPromotionListBinding(@NonNull LinearLayout rootView, @NonNull TextView dates,
      @NonNull ImageView status, @NonNull TextView title) {
    this.rootView = rootView;
    this.dates = dates;
    this.status = status;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPromotionListBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPromotionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent never lets the inflater attach; it only shapes layout params, and addView below
    // attaches when asked.
    View root = inflater.inflate(R.layout.item_promotion_list, parent, false);
    // The parent must be non-null if this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPromotionListBinding bind(@NonNull View rootView) {
    int id;
    // A break keeps the id of the failed lookup. With status and title both absent, status is
    // reported because it is checked first.
    missingId: {
      id = R.id.dates;
      TextView dates = ViewBindings.findChildViewById(rootView, id);
      if (dates == null) {
        break missingId;
      }

      id = R.id.status;
      ImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the lookups; another root type throws
      // ClassCastException.
      return new ItemPromotionListBinding((LinearLayout) rootView, dates, status, title);
    }
    // Runs only after a break and resolves the id to its resource name for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
