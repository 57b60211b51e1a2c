/*
 * Builds the holder for the item_target_child layout, a RelativeLayout root with six required
 * children. These are actual, left, planned and text_name as text views, a ProgressChart at
 * image_chart and a ConstraintLayout at text_description. It is the same set as ItemTargetBinding
 * minus the icon, textPeriod and textType views. Inflate creates the tree and bind resolves the
 * children into final fields, throwing with the ID of the first one missing.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.ProgressChart;

public final class ItemTargetChildBinding implements ViewBinding {
  @NonNull
  public final TextView actual;

  /**
   * The cast in bind requires the view at R.id.image_chart to be a ProgressChart.
   */
  @NonNull
  public final ProgressChart imageChart;

  @NonNull
  public final TextView left;

  @NonNull
  public final TextView planned;

  /**
   * Held as a ConstraintLayout, so the view at R.id.text_description must be that container type
   * and not a text view.
   */
  @NonNull
  public final ConstraintLayout textDescription;

  @NonNull
  public final TextView textName;

  @NonNull
  private final RelativeLayout rootView;

  private ItemTargetChildBinding(@NonNull RelativeLayout rootView, @NonNull TextView actual,
      @NonNull ProgressChart imageChart, @NonNull TextView left, @NonNull TextView planned,
      @NonNull ConstraintLayout textDescription, @NonNull TextView textName) {
    this.rootView = rootView;
    this.actual = actual;
    this.imageChart = imageChart;
    this.left = left;
    this.planned = planned;
    this.textDescription = textDescription;
    this.textName = textName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTargetChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTargetChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below so that the inflater only uses the parent for layout
    // parameters; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_target_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTargetChildBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run actual, image_chart, left, planned, text_description, text_name; id is set
    // before each check, so a break leaves it at the first one not found.
    missingId: {
      id = R.id.actual;
      TextView actual = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (actual == null) {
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

      // The root cast requires a RelativeLayout root; other roots throw ClassCastException even
      // with every child present.
      return new ItemTargetChildBinding((RelativeLayout) rootView, actual, imageChart, left,
          planned, textDescription, textName);
    }
    // The ID is turned into its resource name so the exception message is readable; this line runs
    // only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
