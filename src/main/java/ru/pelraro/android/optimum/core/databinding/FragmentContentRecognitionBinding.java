/*
 * Binds the fragment_content_recognition layout, whose root is a ConstraintLayout. bind looks up a
 * divider View, a CardView container, the info TextView, its ProgressBar, the keyboard FrameLayout
 * and a ContextMenuRecyclerView, and aborts with a NullPointerException naming the first one
 * missing. The root is exposed twice, through getRoot and through the linearLayout field, and both
 * refer to the same object. Both inflate overloads end in bind, so every entry point runs the same
 * checks.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.baseui.view.ContextMenuRecyclerView;
import ru.pelraro.android.optimum.core.R;

public final class FragmentContentRecognitionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final CardView documentContentTopContainer;

  @NonNull
  public final TextView infoString;

  @NonNull
  public final ProgressBar infoStringLoading;

  @NonNull
  public final FrameLayout keyboard;

  /**
   * Holds the root ConstraintLayout itself, not a child, so it is the same instance that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final ContextMenuRecyclerView recyclerView;

  private FragmentContentRecognitionBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull CardView documentContentTopContainer,
      @NonNull TextView infoString, @NonNull ProgressBar infoStringLoading,
      @NonNull FrameLayout keyboard, @NonNull ConstraintLayout linearLayout,
      @NonNull ContextMenuRecyclerView recyclerView) {
    this.rootView = rootView;
    this.divider = divider;
    this.documentContentTopContainer = documentContentTopContainer;
    this.infoString = infoString;
    this.infoStringLoading = infoStringLoading;
    this.keyboard = keyboard;
    this.linearLayout = linearLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentRecognitionBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no LayoutParams are built for the root, so its layout_* attributes are
    // ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentRecognitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root, which bind casts to
    // ConstraintLayout. Attaching is left to addView.
    View root = inflater.inflate(R.layout.fragment_content_recognition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentRecognitionBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup so the code after this block can name the view that was
    // not found.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.documentContentTopContainer;
      CardView documentContentTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (documentContentTopContainer == null) {
        break missingId;
      }

      id = R.id.infoString;
      TextView infoString = ViewBindings.findChildViewById(rootView, id);
      if (infoString == null) {
        break missingId;
      }

      id = R.id.infoStringLoading;
      ProgressBar infoStringLoading = ViewBindings.findChildViewById(rootView, id);
      if (infoStringLoading == null) {
        break missingId;
      }

      id = R.id.keyboard;
      FrameLayout keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }

      // The root view itself is the linearLayout element
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      // recycler_view is the last check. The linearLayout alias above needs no lookup, so it
      // cannot trigger the missing-view exit and can only fail with ClassCastException when the
      // root is not a ConstraintLayout.
      id = R.id.recycler_view;
      ContextMenuRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The same root object is passed both as rootView and as linearLayout.
      return new FragmentContentRecognitionBinding((ConstraintLayout) rootView, divider,
          documentContentTopContainer, infoString, infoStringLoading, keyboard, linearLayout,
          recyclerView);
    }
    // For example, a missing infoStringLoading view yields a message ending in
    // id/infoStringLoading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
