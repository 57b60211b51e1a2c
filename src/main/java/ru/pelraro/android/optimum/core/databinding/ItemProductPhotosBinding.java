/*
 * Binds the item_product_photos layout: an image, its name text and a RadioButton under a
 * RelativeLayout root. inflate builds the tree and bind resolves the three children in a fixed
 * order. A missing child makes bind throw NullPointerException naming its id; otherwise bind
 * returns a holder whose final fields stay tied to that one tree.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemProductPhotosBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView imageName;

  @NonNull
  public final RadioButton radioButton;

  /**
   * Only bind constructs instances, passing views already confirmed non-null.
   */
  private ItemProductPhotosBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull TextView imageName, @NonNull RadioButton radioButton) {
    this.rootView = rootView;
    this.image = image;
    this.imageName = imageName;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; the parent only shapes layout params, and attaching is
    // done manually below if requested.
    View root = inflater.inflate(R.layout.item_product_photos, parent, false);
    // A null parent combined with a true flag throws on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductPhotosBinding bind(@NonNull View rootView) {
    int id;
    // Because id is assigned before every lookup, a break leaves it naming the absent view. If
    // image_name and radioButton were both missing, image_name would be reported.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_name;
      TextView imageName = ViewBindings.findChildViewById(rootView, id);
      if (imageName == null) {
        break missingId;
      }

      id = R.id.radioButton;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      // Casts the root only after all three children are found; a non-RelativeLayout root throws
      // ClassCastException.
      return new ItemProductPhotosBinding((RelativeLayout) rootView, image, imageName, radioButton);
    }
    // Reached only through a break. It resolves the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
