/*
 * Builds the holder for the item_target layout, whose root is a RelativeLayout. Inflate creates
 * the tree and bind resolves nine children by ID: six text views, an icon image, a ProgressChart
 * from the charts package and a nested ConstraintLayout. All of them are required; the first that
 * is not found ends binding with an exception naming its ID. Callers then fill the item through
 * the public fields.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.ProgressChart;

public final class ItemTargetBinding implements ViewBinding {
  @NonNull
  public final TextView actual;

  /**
   * Unlike the other children, this one is found by the platform ID android.R.id.icon, so the
   * layout must declare the icon with that ID, not one from this module.
   */
  @NonNull
  public final ImageView icon;

  /**
   * The view at R.id.image_chart must be a ProgressChart instance, or the cast in bind throws
   * ClassCastException.
   */
  @NonNull
  public final ProgressChart imageChart;

  @NonNull
  public final TextView left;

  @NonNull
  public final TextView planned;

  /**
   * A container rather than text: the field is typed ConstraintLayout, so the view at
   * R.id.text_description must be that layout type.
   */
  @NonNull
  public final ConstraintLayout textDescription;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textPeriod;

  @NonNull
  public final TextView textType;

  @NonNull
  private final RelativeLayout rootView;

  private ItemTargetBinding(@NonNull RelativeLayout rootView, @NonNull TextView actual,
      @NonNull ImageView icon, @NonNull ProgressChart imageChart, @NonNull TextView left,
      @NonNull TextView planned, @NonNull ConstraintLayout textDescription,
      @NonNull TextView textName, @NonNull TextView textPeriod, @NonNull TextView textType) {
    this.rootView = rootView;
    this.actual = actual;
    this.icon = icon;
    this.imageChart = imageChart;
    this.left = left;
    this.planned = planned;
    this.textDescription = textDescription;
    this.textName = textName;
    this.textPeriod = textPeriod;
    this.textType = textType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTargetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout parameters for the RelativeLayout root; the real attach is the
    // addView below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_target, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTargetBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before testing for null, so a break leaves id at the first
    // missing child in the order actual, icon, image_chart, left, planned, text_description,
    // text_name, text_period, text_type.
    missingId: {
      id = R.id.actual;
      TextView actual = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (actual == null) {
        break missingId;
      }

      // Switching to the platform R here means that, if the icon is missing, the reported name
      // comes from the android package rather than from this module.
      id = android.R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.image_chart;
      ProgressChart imageChart = (ProgressChart) ViewBindings.findChildViewById(rootView, id);
      if (imageChart == null) {
        break missingId;
      }

      id = R.id.left;
      TextView left = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (left == null) {
        break missingId;
      }

      id = R.id.planned;
      TextView planned = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (planned == null) {
        break missingId;
      }

      id = R.id.text_description;
      ConstraintLayout textDescription =
          (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_period;
      TextView textPeriod = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textPeriod == null) {
        break missingId;
      }

      id = R.id.text_type;
      TextView textType = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textType == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type throws ClassCastException here.
      return new ItemTargetBinding((RelativeLayout) rootView, actual, icon, imageChart, left,
          planned, textDescription, textName, textPeriod, textType);
    }
    // getResourceName resolves whichever package the ID belongs to, so a missing icon is reported
    // as android:id/icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
