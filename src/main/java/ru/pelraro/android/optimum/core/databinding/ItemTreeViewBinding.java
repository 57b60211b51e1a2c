/*
 * Builds the holder for the item_tree_view layout, whose root is a LinearLayout. Inflate creates
 * the tree and bind resolves three required children by ID: a FrameLayout, an ImageView and a
 * nested LinearLayout. The first one missing aborts binding with an exception naming its resource
 * ID.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemTreeViewBinding implements ViewBinding {
  /**
   * Held as a FrameLayout, so the view at R.id.treeview_list_item_frame must be one or the cast in
   * bind fails.
   */
  @NonNull
  public final FrameLayout treeviewListItemFrame;

  @NonNull
  public final ImageView treeviewListItemImage;

  /**
   * A nested LinearLayout, the same class as the root but a separate child view found by its own
   * ID.
   */
  @NonNull
  public final LinearLayout treeviewListItemImageLayout;

  @NonNull
  private final LinearLayout rootView;

  private ItemTreeViewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout treeviewListItemFrame, @NonNull ImageView treeviewListItemImage,
      @NonNull LinearLayout treeviewListItemImageLayout) {
    this.rootView = rootView;
    this.treeviewListItemFrame = treeviewListItemFrame;
    this.treeviewListItemImage = treeviewListItemImage;
    this.treeviewListItemImageLayout = treeviewListItemImageLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTreeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTreeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root fitting layout parameters without attaching it; when
    // attachToParent is true, addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.item_tree_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTreeViewBinding bind(@NonNull View rootView) {
    int id;
    // Order is frame, image, image layout, and id is set before each check, so a break names the
    // first missing child in that order.
    missingId: {
      id = R.id.treeview_list_item_frame;
      FrameLayout treeviewListItemFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (treeviewListItemFrame == null) {
        break missingId;
      }

      id = R.id.treeview_list_item_image;
      ImageView treeviewListItemImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (treeviewListItemImage == null) {
        break missingId;
      }

      id = R.id.treeview_list_item_image_layout;
      LinearLayout treeviewListItemImageLayout =
          (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (treeviewListItemImageLayout == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout; a different root type throws ClassCastException
      // here.
      return new ItemTreeViewBinding((LinearLayout) rootView, treeviewListItemFrame,
          treeviewListItemImage, treeviewListItemImageLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
