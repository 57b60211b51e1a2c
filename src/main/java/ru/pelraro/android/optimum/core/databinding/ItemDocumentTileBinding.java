/*
 * Binds the item_document_tile layout, whose root is a LinearLayout. It holds typed references to
 * seven child views plus the root itself, which is exposed both through getRoot and through the
 * container field. inflate builds the tree and calls bind. bind resolves the ids in a fixed order
 * and constructs the object only when all are found; otherwise it throws, naming the first missing
 * one. Here amountEditor is a plain LinearLayout.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("unchecked")
public final class ItemDocumentTileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final LinearLayout amountEditor;

  /**
   * Refers to the same object as rootView, so changes through either reference affect the one root
   * view.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout icons;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout imageScreen;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView textAdditional;

  private ItemDocumentTileBinding(@NonNull LinearLayout rootView, @NonNull ImageView actionImage,
      @NonNull LinearLayout amountEditor, @NonNull LinearLayout container,
      @NonNull LinearLayout icons, @NonNull ImageView image, @NonNull FrameLayout imageScreen,
      @NonNull TextView text, @NonNull TextView textAdditional) {
    this.rootView = rootView;
    this.actionImage = actionImage;
    this.amountEditor = amountEditor;
    this.container = container;
    this.icons = icons;
    this.image = image;
    this.imageScreen = imageScreen;
    this.text = text;
    this.textAdditional = textAdditional;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; when attachToParent is true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.item_document_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentTileBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    // A failed lookup breaks out with id naming that view. Lookups run in a fixed order, so if
    // image and text are both absent, the message names image.
    missingId: {
      id = R.id.actionImage;
      ImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = R.id.amountEditor;
      LinearLayout amountEditor = ViewBindings.findChildViewById(rootView, id);
      if (amountEditor == null) {
        break missingId;
      }

      // The root itself is the container, so it is taken by a cast rather than a child lookup and
      // can never be the reported missing id. This cast runs after actionImage and amountEditor
      // are found, so a root that is not a LinearLayout fails here with ClassCastException before
      // the later lookups.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.icons;
      LinearLayout icons = ViewBindings.findChildViewById(rootView, id);
      if (icons == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageScreen;
      FrameLayout imageScreen = ViewBindings.findChildViewById(rootView, id);
      if (imageScreen == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The id text_additional maps to the field textAdditional; a failure reports the underscored
      // id name.
      id = R.id.text_additional;
      TextView textAdditional = ViewBindings.findChildViewById(rootView, id);
      if (textAdditional == null) {
        break missingId;
      }

      return new ItemDocumentTileBinding((LinearLayout) rootView, actionImage, amountEditor,
          container, icons, image, imageScreen, text, textAdditional);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
