/*
 * Collects fourteen child views of the item_document_content_recognition layout, together with its
 * ConstraintLayout root, into one object. inflate creates the view tree and passes it to bind.
 * bind fetches each child by id and builds the instance only after all fourteen lookups succeed;
 * otherwise it throws, naming the first absent id. Several fields use project view classes or
 * AppCompat and androidx.legacy widgets. Each lookup result is cast to its field's type, so a view
 * of another class under the same id fails with ClassCastException rather than the missing-view
 * exception.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.view.CustomGridMerchInfo;
import ru.pelraro.android.optimum.core.view.ProductAmountEditor;
import ru.pelraro.android.optimum.core.view.ProductFlagImageView;

@SuppressWarnings("unchecked")
public final class ItemDocumentContentRecognitionBinding implements ViewBinding {
  /**
   * Private; getRoot hands it out typed as ConstraintLayout, and bind's final cast guarantees that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final LinearLayout allColumns;

  @NonNull
  public final ProductAmountEditor amountEditor;

  @NonNull
  public final TextView error;

  @NonNull
  public final LinearLayout flagsLayout;

  @NonNull
  public final AppCompatImageView fullMark;

  /**
   * Bound from the id image_flags; the underscore is dropped and the next letter capitalised, the
   * same mapping as for every id here.
   */
  @NonNull
  public final ProductFlagImageView imageFlags;

  @NonNull
  public final AppCompatTextView infoString;

  @NonNull
  public final AppCompatTextView lastDocumentInfo;

  @NonNull
  public final TextView productIcons;

  @NonNull
  public final TextView productName;

  /**
   * Typed as the androidx.legacy Space, so the view under the space id must be an instance of that
   * class and not the framework android.widget.Space.
   */
  @NonNull
  public final Space space;

  @NonNull
  public final CustomGridMerchInfo visibleColumnsView;

  @NonNull
  public final TextView warning;

  /**
   * Reachable only from bind, which passes fourteen non-null views; the constructor itself
   * validates nothing.
   */
  private ItemDocumentContentRecognitionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionImage, @NonNull LinearLayout allColumns,
      @NonNull ProductAmountEditor amountEditor, @NonNull TextView error,
      @NonNull LinearLayout flagsLayout, @NonNull AppCompatImageView fullMark,
      @NonNull ProductFlagImageView imageFlags, @NonNull AppCompatTextView infoString,
      @NonNull AppCompatTextView lastDocumentInfo, @NonNull TextView productIcons,
      @NonNull TextView productName, @NonNull Space space,
      @NonNull CustomGridMerchInfo visibleColumnsView, @NonNull TextView warning) {
    this.rootView = rootView;
    this.actionImage = actionImage;
    this.allColumns = allColumns;
    this.amountEditor = amountEditor;
    this.error = error;
    this.flagsLayout = flagsLayout;
    this.fullMark = fullMark;
    this.imageFlags = imageFlags;
    this.infoString = infoString;
    this.lastDocumentInfo = lastDocumentInfo;
    this.productIcons = productIcons;
    this.productName = productName;
    this.space = space;
    this.visibleColumnsView = visibleColumnsView;
    this.warning = warning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentContentRecognitionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; callers adding the root to a container later do
    // so themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentContentRecognitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching happens afterwards
    // through addView. attachToParent true with a null parent throws a NullPointerException there.
    View root = inflater.inflate(R.layout.item_document_content_recognition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentContentRecognitionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    // A failed lookup breaks out with id naming that view. Lookups follow this fixed order, so if
    // amountEditor and warning are both absent, the message names amountEditor and warning is
    // never looked up.
    missingId: {
      id = R.id.actionImage;
      ImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = R.id.allColumns;
      LinearLayout allColumns = ViewBindings.findChildViewById(rootView, id);
      if (allColumns == null) {
        break missingId;
      }

      id = R.id.amountEditor;
      // The result is cast to ProductAmountEditor on assignment, so a view of another class with
      // this id throws ClassCastException here.
      ProductAmountEditor amountEditor = ViewBindings.findChildViewById(rootView, id);
      if (amountEditor == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.flagsLayout;
      LinearLayout flagsLayout = ViewBindings.findChildViewById(rootView, id);
      if (flagsLayout == null) {
        break missingId;
      }

      id = R.id.fullMark;
      AppCompatImageView fullMark = ViewBindings.findChildViewById(rootView, id);
      if (fullMark == null) {
        break missingId;
      }

      id = R.id.image_flags;
      ProductFlagImageView imageFlags = ViewBindings.findChildViewById(rootView, id);
      if (imageFlags == null) {
        break missingId;
      }

      id = R.id.infoString;
      AppCompatTextView infoString = ViewBindings.findChildViewById(rootView, id);
      if (infoString == null) {
        break missingId;
      }

      id = R.id.lastDocumentInfo;
      AppCompatTextView lastDocumentInfo = ViewBindings.findChildViewById(rootView, id);
      if (lastDocumentInfo == null) {
        break missingId;
      }

      id = R.id.productIcons;
      TextView productIcons = ViewBindings.findChildViewById(rootView, id);
      if (productIcons == null) {
        break missingId;
      }

      id = R.id.productName;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.visibleColumnsView;
      CustomGridMerchInfo visibleColumnsView = ViewBindings.findChildViewById(rootView, id);
      if (visibleColumnsView == null) {
        break missingId;
      }

      id = R.id.warning;
      TextView warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      // Runs only when all fourteen lookups returned non-null; a root that is not a
      // ConstraintLayout throws ClassCastException at this cast.
      return new ItemDocumentContentRecognitionBinding((ConstraintLayout) rootView, actionImage,
          allColumns, amountEditor, error, flagsLayout, fullMark, imageFlags, infoString,
          lastDocumentInfo, productIcons, productName, space, visibleColumnsView, warning);
    }
    // The message carries the resource name in package:id/entry form, for example ending in
    // :id/image_flags when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
