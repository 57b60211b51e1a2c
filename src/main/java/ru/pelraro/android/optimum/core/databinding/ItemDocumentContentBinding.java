/*
 * Turns an inflated item_document_content view tree into one object that holds typed references to
 * eleven child views and the LinearLayout root. Both inflate overloads create the tree and hand it
 * to bind. bind looks up every child by id and calls the private constructor only after all eleven
 * are found, so no instance exists with a missing view. bind can also be called directly on a tree
 * inflated elsewhere, provided its root is a LinearLayout.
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

@SuppressWarnings("unchecked")
public final class ItemDocumentContentBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which narrows the return type from View to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final ImageView barcode;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView lastDocumentInfo;

  @NonNull
  public final TextView productComment;

  @NonNull
  public final LinearLayout productEditor;

  @NonNull
  public final LinearLayout productEditorLayout;

  @NonNull
  public final TextView productInfo;

  @NonNull
  public final TextView productName;

  /**
   * Typed only as View, so any widget class under the space id satisfies the lookup.
   */
  @NonNull
  public final View space;

  @NonNull
  public final TextView warning;

  /**
   * Private, so bind is the only way to get an instance; it stores the references as given and
   * checks nothing itself.
   */
  private ItemDocumentContentBinding(@NonNull LinearLayout rootView, @NonNull ImageView actionImage,
      @NonNull ImageView barcode, @NonNull TextView error, @NonNull TextView lastDocumentInfo,
      @NonNull TextView productComment, @NonNull LinearLayout productEditor,
      @NonNull LinearLayout productEditorLayout, @NonNull TextView productInfo,
      @NonNull TextView productName, @NonNull View space, @NonNull TextView warning) {
    this.rootView = rootView;
    this.actionImage = actionImage;
    this.barcode = barcode;
    this.error = error;
    this.lastDocumentInfo = lastDocumentInfo;
    this.productComment = productComment;
    this.productEditor = productEditor;
    this.productEditorLayout = productEditorLayout;
    this.productInfo = productInfo;
    this.productName = productName;
    this.space = space;
    this.warning = warning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static ItemDocumentContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attachment
    // is left to addView below. When attachToParent is true, parent must be non-null or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_document_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentContentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view that was
    // not found, so reaching the code after the block always means failure. Lookups run in a fixed
    // order, so only the first missing view is named: with both barcode and warning absent, the
    // message names barcode.
    missingId: {
      id = R.id.actionImage;
      ImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = R.id.barcode;
      ImageView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.lastDocumentInfo;
      TextView lastDocumentInfo = ViewBindings.findChildViewById(rootView, id);
      if (lastDocumentInfo == null) {
        break missingId;
      }

      id = R.id.productComment;
      TextView productComment = ViewBindings.findChildViewById(rootView, id);
      if (productComment == null) {
        break missingId;
      }

      id = R.id.productEditor;
      LinearLayout productEditor = ViewBindings.findChildViewById(rootView, id);
      if (productEditor == null) {
        break missingId;
      }

      id = R.id.productEditorLayout;
      LinearLayout productEditorLayout = ViewBindings.findChildViewById(rootView, id);
      if (productEditorLayout == null) {
        break missingId;
      }

      id = R.id.productInfo;
      TextView productInfo = ViewBindings.findChildViewById(rootView, id);
      if (productInfo == null) {
        break missingId;
      }

      id = R.id.productName;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.space;
      View space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.warning;
      TextView warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, and only after every lookup
      // has succeeded.
      return new ItemDocumentContentBinding((LinearLayout) rootView, actionImage, barcode, error,
          lastDocumentInfo, productComment, productEditor, productEditorLayout, productInfo,
          productName, space, warning);
    }
    // getResourceName gives a name of the form package:id/entry, so the message names the view,
    // for example ending in :id/barcode, instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
