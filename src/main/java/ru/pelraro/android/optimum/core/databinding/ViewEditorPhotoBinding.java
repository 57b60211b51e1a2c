/*
 * Binds the view_editor_photo layout, a LinearLayout root with an imageName TextView and an
 * imagePhoto ImageView. inflate creates the tree from the layout and gives it to bind. bind finds
 * the name view, then the photo view, and returns a binding only when both exist. Otherwise it
 * throws with the resource name of the first absent id.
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

public final class ViewEditorPhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView imageName;

  @NonNull
  public final ImageView imagePhoto;

  private ViewEditorPhotoBinding(@NonNull LinearLayout rootView, @NonNull TextView imageName,
      @NonNull ImageView imagePhoto) {
    this.rootView = rootView;
    this.imageName = imageName;
    this.imagePhoto = imagePhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditorPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation. Attaching, when asked, is
    // done by the addView below.
    View root = inflater.inflate(R.layout.view_editor_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditorPhotoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // A break out of this labelled block means the lookup for the current id returned null.
    missingId: {
      id = R.id.image_name;
      // The lookup returns a matching view below the root. A view with this id of another type
      // fails the cast here.
      TextView imageName = ViewBindings.findChildViewById(rootView, id);
      if (imageName == null) {
        break missingId;
      }

      id = R.id.image_photo;
      ImageView imagePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto == null) {
        break missingId;
      }

      // Only here is the root cast to LinearLayout, after both children are confirmed.
      return new ViewEditorPhotoBinding((LinearLayout) rootView, imageName, imagePhoto);
    }
    // If image_name is missing, image_photo is never searched, and the message names image_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
