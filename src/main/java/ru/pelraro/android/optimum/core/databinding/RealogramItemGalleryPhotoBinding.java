/*
 * Gives typed access to the realogram_item_gallery_photo layout: a ConstraintLayout root with a
 * photo ImageView and a selection view. bind looks up photo and then selection, returning a
 * binding when both exist. Otherwise it throws a NullPointerException naming the first missing id.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class RealogramItemGalleryPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView photo;

  /**
   * Typed only as View, so any widget carrying the selection id satisfies the lookup and callers
   * can only use base View methods on it.
   */
  @NonNull
  public final View selection;

  private RealogramItemGalleryPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView photo, @NonNull View selection) {
    this.rootView = rootView;
    this.photo = photo;
    this.selection = selection;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RealogramItemGalleryPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RealogramItemGalleryPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflation by addView, so a true flag with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.realogram_item_gallery_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RealogramItemGalleryPhotoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If photo is missing, the break leaves id at R.id.photo and selection is never searched for.
    missingId: {
      id = R.id.photo;
      ImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.selection;
      // Matches any descendant with the id but never the root itself, because findChildViewById
      // skips rootView.
      View selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after both children
      // were found.
      return new RealogramItemGalleryPhotoBinding((ConstraintLayout) rootView, photo, selection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
