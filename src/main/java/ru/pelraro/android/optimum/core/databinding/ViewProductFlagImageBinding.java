/*
 * Binds the product flag image layout, whose FrameLayout root holds an ImageBagelView and a
 * ShapeableImageView exposed as final fields. Both inflate overloads inflate the layout and pass
 * the root to bind. bind resolves bagel, then image, by ID and throws when either is absent.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.view.ImageBagelView;

@SuppressWarnings("ALL")
public final class ViewProductFlagImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageBagelView bagel;

  @NonNull
  public final ShapeableImageView image;

  private ViewProductFlagImageBinding(@NonNull FrameLayout rootView, @NonNull ImageBagelView bagel,
      @NonNull ShapeableImageView image) {
    this.rootView = rootView;
    this.bagel = bagel;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProductFlagImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProductFlagImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout's own root, which is
    // what bind expects; attaching happens only on request, and then parent must not be null.
    View root = inflater.inflate(R.layout.view_product_flag_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProductFlagImageBinding bind(@NonNull View rootView) {
    int id;
    // On a missing view, control leaves the labeled block with id still set to that view's ID;
    // when both lookups succeed, the method returns inside the block and never reaches the throw.
    missingId: {
      id = R.id.bagel;
      ImageBagelView bagel = ViewBindings.findChildViewById(rootView, id);
      if (bagel == null) {
        break missingId;
      }

      id = R.id.image;
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a layout with another root type would fail here with
      // ClassCastException, not with the missing-view error.
      return new ViewProductFlagImageBinding((FrameLayout) rootView, bagel, image);
    }
    // The message carries the resource name of the first view not found, for example the bagel ID
    // when neither child exists.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
