/*
 * Binds the item_promo_action_product layout: four TextViews under a RelativeLayout root. The
 * inflate overloads create the tree and pass it to bind. bind checks necessary, productComment,
 * productCommentDone and productName in that order, and returns the immutable holder only if all
 * four exist; otherwise it throws NullPointerException naming the first one absent. productComment
 * and productCommentDone are separate views, so both must be present in the layout even if a
 * caller shows only one.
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

public final class ItemPromoActionProductBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView necessary;

  @NonNull
  public final TextView productComment;

  @NonNull
  public final TextView productCommentDone;

  @NonNull
  public final TextView productName;

  /**
   * Private and called only from bind, once all four views have been found.
   */
  private ItemPromoActionProductBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView necessary, @NonNull TextView productComment,
      @NonNull TextView productCommentDone, @NonNull TextView productName) {
    this.rootView = rootView;
    this.necessary = necessary;
    this.productComment = productComment;
    this.productCommentDone = productCommentDone;
    this.productName = productName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPromoActionProductBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and its layout params come from no
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPromoActionProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater; the parent only helps build layout params, and the
    // attach happens below.
    View root = inflater.inflate(R.layout.item_promo_action_product, parent, false);
    // A true flag needs a non-null parent, since addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPromoActionProductBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is exited on the first null result, with id still set to that view. If
    // both productComment and productName were missing, the message would name productComment.
    missingId: {
      id = R.id.necessary;
      TextView necessary = ViewBindings.findChildViewById(rootView, id);
      if (necessary == null) {
        break missingId;
      }

      id = R.id.productComment;
      TextView productComment = ViewBindings.findChildViewById(rootView, id);
      if (productComment == null) {
        break missingId;
      }

      id = R.id.productCommentDone;
      TextView productCommentDone = ViewBindings.findChildViewById(rootView, id);
      if (productCommentDone == null) {
        break missingId;
      }

      id = R.id.productName;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout after all checks; any other root type throws
      // ClassCastException.
      return new ItemPromoActionProductBinding((RelativeLayout) rootView, necessary, productComment,
          productCommentDone, productName);
    }
    // Only reached from a break. It looks up the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
