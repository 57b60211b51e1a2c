/*
 * Gives typed access to the realogram_item_product_info layout under a FrameLayout root. That root
 * is exposed twice, through getRoot and as llSnackbar. bind looks up ten descendants by id in a
 * fixed order: a packshot image, a background ConstraintLayout, a LinearLayout menu, three
 * AppCompatImageViews and four TextViews. The binding is returned only when all ten are found.
 * Otherwise a NullPointerException names the first missing id. inflate builds the view tree and
 * ends in the same bind.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class RealogramItemProductInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivSnackbarPackshot;

  /**
   * Same object as rootView, since the layout root itself plays this role.
   */
  @NonNull
  public final FrameLayout llSnackbar;

  @NonNull
  public final ConstraintLayout snackBackround;

  @NonNull
  public final AppCompatImageView snackDenied;

  @NonNull
  public final AppCompatImageView snackFixed;

  @NonNull
  public final LinearLayout snackMenu;

  @NonNull
  public final AppCompatImageView snackPrint;

  @NonNull
  public final TextView tvSnackbar;

  @NonNull
  public final TextView tvSnackbarNeededPrice;

  @NonNull
  public final TextView tvSnackbarPrice;

  @NonNull
  public final TextView tvSnackbarTitle;

  private RealogramItemProductInfoBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivSnackbarPackshot, @NonNull FrameLayout llSnackbar,
      @NonNull ConstraintLayout snackBackround, @NonNull AppCompatImageView snackDenied,
      @NonNull AppCompatImageView snackFixed, @NonNull LinearLayout snackMenu,
      @NonNull AppCompatImageView snackPrint, @NonNull TextView tvSnackbar,
      @NonNull TextView tvSnackbarNeededPrice, @NonNull TextView tvSnackbarPrice,
      @NonNull TextView tvSnackbarTitle) {
    this.rootView = rootView;
    this.ivSnackbarPackshot = ivSnackbarPackshot;
    this.llSnackbar = llSnackbar;
    this.snackBackround = snackBackround;
    this.snackDenied = snackDenied;
    this.snackFixed = snackFixed;
    this.snackMenu = snackMenu;
    this.snackPrint = snackPrint;
    this.tvSnackbar = tvSnackbar;
    this.tvSnackbarNeededPrice = tvSnackbarNeededPrice;
    this.tvSnackbarPrice = tvSnackbarPrice;
    this.tvSnackbarTitle = tvSnackbarTitle;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RealogramItemProductInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RealogramItemProductInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; the view is attached by addView below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.realogram_item_product_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RealogramItemProductInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: any failed lookup breaks to the throw after it, and id always holds the id
    // being searched for. Example: with ivSnackbarPackshot through snackMenu present but
    // snackPrint absent, id is R.id.snackPrint at the break and the message names snackPrint.
    missingId: {
      id = R.id.ivSnackbarPackshot;
      // findChildViewById searches only descendants of rootView and returns null when none has the
      // id.
      ImageView ivSnackbarPackshot = ViewBindings.findChildViewById(rootView, id);
      if (ivSnackbarPackshot == null) {
        break missingId;
      }

      // Taken from the root by a cast rather than a lookup, so it cannot be reported missing and
      // does not change id. A root that is not a FrameLayout throws ClassCastException here,
      // before any later lookups run.
      FrameLayout llSnackbar = (FrameLayout) rootView;

      id = R.id.snackBackround;
      ConstraintLayout snackBackround = ViewBindings.findChildViewById(rootView, id);
      if (snackBackround == null) {
        break missingId;
      }

      id = R.id.snackDenied;
      AppCompatImageView snackDenied = ViewBindings.findChildViewById(rootView, id);
      if (snackDenied == null) {
        break missingId;
      }

      id = R.id.snackFixed;
      AppCompatImageView snackFixed = ViewBindings.findChildViewById(rootView, id);
      if (snackFixed == null) {
        break missingId;
      }

      id = R.id.snackMenu;
      LinearLayout snackMenu = ViewBindings.findChildViewById(rootView, id);
      if (snackMenu == null) {
        break missingId;
      }

      id = R.id.snackPrint;
      AppCompatImageView snackPrint = ViewBindings.findChildViewById(rootView, id);
      if (snackPrint == null) {
        break missingId;
      }

      id = R.id.tvSnackbar;
      TextView tvSnackbar = ViewBindings.findChildViewById(rootView, id);
      if (tvSnackbar == null) {
        break missingId;
      }

      id = R.id.tvSnackbarNeededPrice;
      TextView tvSnackbarNeededPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSnackbarNeededPrice == null) {
        break missingId;
      }

      id = R.id.tvSnackbarPrice;
      TextView tvSnackbarPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSnackbarPrice == null) {
        break missingId;
      }

      id = R.id.tvSnackbarTitle;
      TextView tvSnackbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSnackbarTitle == null) {
        break missingId;
      }

      // The root is cast again for rootView; that cast cannot fail here because the same cast
      // already succeeded for llSnackbar.
      return new RealogramItemProductInfoBinding((FrameLayout) rootView, ivSnackbarPackshot,
          llSnackbar, snackBackround, snackDenied, snackFixed, snackMenu, snackPrint, tvSnackbar,
          tvSnackbarNeededPrice, tvSnackbarPrice, tvSnackbarTitle);
    }
    // Turns the id that failed into its full resource name so the exception tells which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
