/*
 * Wraps the fragment_realogram_merch_view layout, a CardView root that holds a RecyclerView. The
 * inflate overloads inflate the layout and pass the root to bind. bind requires only the
 * recycler_view child and exposes the root twice, as getRoot and as linearLayout.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class FragmentRealogramMerchViewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Despite its name, this field is a CardView and is the root object itself, not a child.
   */
  @NonNull
  public final CardView linearLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentRealogramMerchViewBinding(@NonNull CardView rootView,
      @NonNull CardView linearLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRealogramMerchViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRealogramMerchViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_realogram_merch_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRealogramMerchViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    missingId: {
      // The root is taken directly without a lookup; a root that is not a CardView throws
      // ClassCastException here.
      CardView linearLayout = (CardView) rootView;

      // This is the only lookup, so a missing error from this binding always names recycler_view.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root and linearLayout arguments are one object.
      return new FragmentRealogramMerchViewBinding((CardView) rootView, linearLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
