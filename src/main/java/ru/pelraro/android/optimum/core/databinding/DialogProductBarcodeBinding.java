/*
 * Binds the product barcode dialog layout, whose root is a ScrollView containing two
 * ConstraintLayouts, two image views and three text views. inflate builds the tree and delegates
 * to bind. bind checks the seven child ids one by one and stops at the first missing id with an
 * exception. Unlike the child fields, scrollView is not looked up: it is the root itself, so
 * getRoot and scrollView give the same object.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("JavadocReference")
public final class DialogProductBarcodeBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot, typed as ScrollView rather than View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ConstraintLayout barcode;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView productAttribute;

  /**
   * Image slot; bind only checks that it exists and is an ImageView, and nothing is drawn into it
   * here.
   */
  @NonNull
  public final ImageView productBarcode;

  @NonNull
  public final TextView productBarcodeText;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final TextView productName;

  /**
   * Alias of rootView; it needs no lookup, so it can never be the id reported as missing.
   */
  @NonNull
  public final ScrollView scrollView;

  private DialogProductBarcodeBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout barcode, @NonNull ConstraintLayout container,
      @NonNull TextView productAttribute, @NonNull ImageView productBarcode,
      @NonNull TextView productBarcodeText, @NonNull ImageView productImage,
      @NonNull TextView productName, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.barcode = barcode;
    this.container = container;
    this.productAttribute = productAttribute;
    this.productBarcode = productBarcode;
    this.productBarcodeText = productBarcodeText;
    this.productImage = productImage;
    this.productName = productName;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProductBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProductBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the new root rather than the parent, which is what
    // bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_product_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProductBarcodeBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one not found is reported by its resource name.
    int id;
    missingId: {
      // Seven lookups in this order; with barcode and product_name both absent, the exception
      // names barcode.
      id = R.id.barcode;
      ConstraintLayout barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.product_attribute;
      TextView productAttribute = ViewBindings.findChildViewById(rootView, id);
      if (productAttribute == null) {
        break missingId;
      }

      id = R.id.product_barcode;
      ImageView productBarcode = ViewBindings.findChildViewById(rootView, id);
      if (productBarcode == null) {
        break missingId;
      }

      id = R.id.product_barcode_text;
      TextView productBarcodeText = ViewBindings.findChildViewById(rootView, id);
      if (productBarcodeText == null) {
        break missingId;
      }

      id = R.id.product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      // The root itself is the scrollView.
      ScrollView scrollView = (ScrollView) rootView;

      // rootView passes as both the root and scrollView; a root that is not a ScrollView throws
      // ClassCastException just above, after all seven lookups succeeded.
      return new DialogProductBarcodeBinding((ScrollView) rootView, barcode, container,
          productAttribute, productBarcode, productBarcodeText, productImage, productName,
          scrollView);
    }
    // Reached only through a break, with id holding the failed lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
