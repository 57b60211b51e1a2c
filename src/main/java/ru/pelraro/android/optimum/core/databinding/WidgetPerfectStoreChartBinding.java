/*
 * Wraps the widget_perfect_store_chart layout, a ConstraintLayout root with eleven child views: a
 * Barrier, a Space, a CustomChartView, four TextViews, an ImageView and three plain Views. bind
 * looks each up by ID in a set order and builds the binding only if all are found; the first
 * missing one ends the search with a NullPointerException naming its ID. The inflate overloads
 * inflate the layout, optionally attach it, and end in bind.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.CustomChartView;

@SuppressWarnings("ALL")
public final class WidgetPerfectStoreChartBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Barrier and Space are layout helper and spacer views, yet they are bound like the others, so
   * removing either from the layout makes bind throw.
   */
  public final Barrier barrier;

  public final TextView buttonMore;

  public final CustomChartView chart;

  public final TextView chartTitle;

  /**
   * Typed as View, so callers get no type-specific methods on it without a cast.
   */
  public final View clickableBackground;

  public final TextView description;

  public final ImageView dropdown;

  public final View rightBorder;

  public final Space space;

  public final TextView textPoints;

  public final View view;

  private WidgetPerfectStoreChartBinding(ConstraintLayout rootView, Barrier barrier,
      TextView buttonMore, CustomChartView chart, TextView chartTitle, View clickableBackground,
      TextView description, ImageView dropdown, View rightBorder, Space space, TextView textPoints,
      View view) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.buttonMore = buttonMore;
    this.chart = chart;
    this.chartTitle = chartTitle;
    this.clickableBackground = clickableBackground;
    this.description = description;
    this.dropdown = dropdown;
    this.rightBorder = rightBorder;
    this.space = space;
    this.textPoints = textPoints;
    this.view = view;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static WidgetPerfectStoreChartBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetPerfectStoreChartBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false and adding below keeps the parent's layout params while
    // the flag alone decides attachment; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.widget_perfect_store_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetPerfectStoreChartBinding bind(View rootView) {
    int id;
    // Lookups run in the order the fields are declared; when a break fires, id holds the failing
    // ID, so if both chart and view are missing the error names chart, the earlier one.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.buttonMore;
      TextView buttonMore = ViewBindings.findChildViewById(rootView, id);
      if (buttonMore == null) {
        break missingId;
      }

      id = R.id.chart;
      CustomChartView chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // The field chartTitle corresponds to the layout ID chart_title, while the other IDs match
      // their field names.
      id = R.id.chart_title;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      id = R.id.clickableBackground;
      View clickableBackground = ViewBindings.findChildViewById(rootView, id);
      if (clickableBackground == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.dropdown;
      ImageView dropdown = ViewBindings.findChildViewById(rootView, id);
      if (dropdown == null) {
        break missingId;
      }

      id = R.id.rightBorder;
      View rightBorder = ViewBindings.findChildViewById(rootView, id);
      if (rightBorder == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.textPoints;
      TextView textPoints = ViewBindings.findChildViewById(rootView, id);
      if (textPoints == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Only reached after all eleven lookups return non-null; the root must be a ConstraintLayout
      // or the cast throws ClassCastException.
      return new WidgetPerfectStoreChartBinding((ConstraintLayout) rootView, barrier, buttonMore,
          chart, chartTitle, clickableBackground, description, dropdown, rightBorder, space,
          textPoints, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
