/*
 * Holds typed references to the views of the realogram_page layout, so callers do not repeat id
 * lookups. A caller either inflates the layout through one of the two inflate overloads or passes
 * an already inflated view to bind. Both paths end in bind, which resolves every required id
 * beneath the root and hands the results to the private constructor. The resulting object cannot
 * be changed: every view field is final and set once, and getRoot exposes the RelativeLayout at
 * the top of the layout. If any listed id is absent, no binding is built and bind throws instead.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPinView;

public final class RealogramPageBinding implements ViewBinding {
  /**
   * Outermost view of the inflated layout, kept private and reached only through getRoot, which
   * the ViewBinding interface requires.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton addPriceTag;

  @NonNull
  public final ImageButton changeManualProduct;

  @NonNull
  public final CheckBox checkDuplicate;

  @NonNull
  public final LinearLayout delAddLayout;

  @NonNull
  public final ImageButton deletePriceTag;

  /**
   * A RelativeLayout found by its own id inside the layout, distinct from the root even though
   * both have the same class.
   */
  @NonNull
  public final RelativeLayout dragView;

  @NonNull
  public final EditText editPriceTag;

  @NonNull
  public final ImageView ivA;

  @NonNull
  public final ImageView ivM;

  @NonNull
  public final View ivMdivider;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final View manualDivider;

  @NonNull
  public final TextView pageHeader;

  /**
   * Custom view from the recognition ui package, so the view under R.id.pinView must be of this
   * class or bind fails on the cast.
   */
  @NonNull
  public final RealogramPinView pinView;

  @NonNull
  public final LinearLayout priceTagLayout;

  @NonNull
  public final ImageButton productScan;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final LinearLayout rlRealogram;

  @NonNull
  public final ImageButton selectDifferentPriceTag;

  /**
   * Panel from the third-party sliding-up-panel library, looked up like any other child view.
   */
  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  @NonNull
  public final TextView textSliderHeader;

  @NonNull
  public final TextView tvAuto;

  @NonNull
  public final TextView tvManual;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; parameters follow the field order one to one.
   */
  private RealogramPageBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton addPriceTag,
      @NonNull ImageButton changeManualProduct, @NonNull CheckBox checkDuplicate,
      @NonNull LinearLayout delAddLayout, @NonNull ImageButton deletePriceTag,
      @NonNull RelativeLayout dragView, @NonNull EditText editPriceTag, @NonNull ImageView ivA,
      @NonNull ImageView ivM, @NonNull View ivMdivider, @NonNull LinearLayout ll,
      @NonNull View manualDivider, @NonNull TextView pageHeader, @NonNull RealogramPinView pinView,
      @NonNull LinearLayout priceTagLayout, @NonNull ImageButton productScan,
      @NonNull RecyclerView recycler, @NonNull LinearLayout rlRealogram,
      @NonNull ImageButton selectDifferentPriceTag, @NonNull SlidingUpPanelLayout slidingLayout,
      @NonNull TextView textSliderHeader, @NonNull TextView tvAuto, @NonNull TextView tvManual) {
    // Plain assignments only: no listener, text or visibility is set here, so building the binding
    // leaves the views as the layout defined them.
    this.rootView = rootView;
    this.addPriceTag = addPriceTag;
    this.changeManualProduct = changeManualProduct;
    this.checkDuplicate = checkDuplicate;
    this.delAddLayout = delAddLayout;
    this.deletePriceTag = deletePriceTag;
    this.dragView = dragView;
    this.editPriceTag = editPriceTag;
    this.ivA = ivA;
    this.ivM = ivM;
    this.ivMdivider = ivMdivider;
    this.ll = ll;
    this.manualDivider = manualDivider;
    this.pageHeader = pageHeader;
    this.pinView = pinView;
    this.priceTagLayout = priceTagLayout;
    this.productScan = productScan;
    this.recycler = recycler;
    this.rlRealogram = rlRealogram;
    this.selectDifferentPriceTag = selectDifferentPriceTag;
    this.slidingLayout = slidingLayout;
    this.textSliderHeader = textSliderHeader;
    this.tvAuto = tvAuto;
    this.tvManual = tvManual;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RealogramPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RealogramPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so inflate returns the layout's own
    // root and not the parent. A non-null parent is still used to build fitting layout params for
    // that root.
    View root = inflater.inflate(R.layout.realogram_page, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps root pointing at the inflated view, which bind needs as its search
      // root. Had inflate attached it, inflate would have returned the parent instead.
      parent.addView(root);
    }
    // Both inflate overloads funnel into bind, so the id checks run the same way whether the
    // caller inflates here or elsewhere.
    return bind(root);
  }

  @NonNull
  public static RealogramPageBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed.
    int id;
    // Every lookup below follows one pattern: store the id, search for the view, and break on
    // null. Reaching the end of the block means all 23 views were found. Any break skips the
    // constructor call and lands on the error path after the block.
    missingId: {
      id = R.id.add_priceTag;
      // findChildViewById searches below rootView, and its generic result is cast to the declared
      // type at assignment. A view of another class under this id therefore throws
      // ClassCastException rather than taking the break.
      ImageButton addPriceTag = ViewBindings.findChildViewById(rootView, id);
      if (addPriceTag == null) {
        break missingId;
      }

      id = R.id.change_manual_product;
      ImageButton changeManualProduct = ViewBindings.findChildViewById(rootView, id);
      if (changeManualProduct == null) {
        break missingId;
      }

      id = R.id.checkDuplicate;
      CheckBox checkDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (checkDuplicate == null) {
        break missingId;
      }

      id = R.id.del_add_layout;
      LinearLayout delAddLayout = ViewBindings.findChildViewById(rootView, id);
      if (delAddLayout == null) {
        break missingId;
      }

      id = R.id.delete_priceTag;
      ImageButton deletePriceTag = ViewBindings.findChildViewById(rootView, id);
      if (deletePriceTag == null) {
        break missingId;
      }

      id = R.id.dragView;
      RelativeLayout dragView = ViewBindings.findChildViewById(rootView, id);
      if (dragView == null) {
        break missingId;
      }

      id = R.id.edit_PriceTag;
      EditText editPriceTag = ViewBindings.findChildViewById(rootView, id);
      if (editPriceTag == null) {
        break missingId;
      }

      id = R.id.ivA;
      ImageView ivA = ViewBindings.findChildViewById(rootView, id);
      if (ivA == null) {
        break missingId;
      }

      id = R.id.ivM;
      ImageView ivM = ViewBindings.findChildViewById(rootView, id);
      if (ivM == null) {
        break missingId;
      }

      id = R.id.ivMdivider;
      View ivMdivider = ViewBindings.findChildViewById(rootView, id);
      if (ivMdivider == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.manual_divider;
      View manualDivider = ViewBindings.findChildViewById(rootView, id);
      if (manualDivider == null) {
        break missingId;
      }

      id = R.id.pageHeader;
      TextView pageHeader = ViewBindings.findChildViewById(rootView, id);
      if (pageHeader == null) {
        break missingId;
      }

      id = R.id.pinView;
      RealogramPinView pinView = ViewBindings.findChildViewById(rootView, id);
      if (pinView == null) {
        break missingId;
      }

      id = R.id.price_tag_layout;
      LinearLayout priceTagLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceTagLayout == null) {
        break missingId;
      }

      id = R.id.product_scan;
      ImageButton productScan = ViewBindings.findChildViewById(rootView, id);
      if (productScan == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.rlRealogram;
      LinearLayout rlRealogram = ViewBindings.findChildViewById(rootView, id);
      if (rlRealogram == null) {
        break missingId;
      }

      id = R.id.select_different_priceTag;
      ImageButton selectDifferentPriceTag = ViewBindings.findChildViewById(rootView, id);
      if (selectDifferentPriceTag == null) {
        break missingId;
      }

      id = R.id.sliding_layout;
      SlidingUpPanelLayout slidingLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingLayout == null) {
        break missingId;
      }

      id = R.id.textSliderHeader;
      TextView textSliderHeader = ViewBindings.findChildViewById(rootView, id);
      if (textSliderHeader == null) {
        break missingId;
      }

      id = R.id.tvAuto;
      TextView tvAuto = ViewBindings.findChildViewById(rootView, id);
      if (tvAuto == null) {
        break missingId;
      }

      id = R.id.tvManual;
      TextView tvManual = ViewBindings.findChildViewById(rootView, id);
      if (tvManual == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a RelativeLayout. Any other root type
      // throws ClassCastException here, even when all ids were found.
      return new RealogramPageBinding((RelativeLayout) rootView, addPriceTag, changeManualProduct,
          checkDuplicate, delAddLayout, deletePriceTag, dragView, editPriceTag, ivA, ivM, ivMdivider,
          ll, manualDivider, pageHeader, pinView, priceTagLayout, productScan, recycler, rlRealogram,
          selectDifferentPriceTag, slidingLayout, textSliderHeader, tvAuto, tvManual);
    }
    // Reached only after a break, with id set to the first missing view in lookup order. For
    // example, if both tvAuto and tvManual are absent, only tvAuto is reported. getResourceName
    // turns the int into a readable package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The binding is never partly built: a missing view always ends in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
