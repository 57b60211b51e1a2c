/*
 * Binds item_client_perfect_store, a ConstraintLayout holding a CustomChartView and two TextViews,
 * to final fields. inflate creates the layout and bind resolves the chart first, then the
 * subtitle, then the title. If any of them is absent, bind throws with the missing id's name. The
 * fields stay fixed once the binding is built.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.CustomChartView;

public final class ItemClientPerfectStoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomChartView chart;

  @NonNull
  public final TextView chartSubtitle;

  @NonNull
  public final TextView chartTitle;

  private ItemClientPerfectStoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomChartView chart, @NonNull TextView chartSubtitle,
      @NonNull TextView chartTitle) {
    this.rootView = rootView;
    this.chart = chart;
    this.chartSubtitle = chartSubtitle;
    this.chartTitle = chartTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClientPerfectStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClientPerfectStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_client_perfect_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClientPerfectStoreBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.chart;
      // Resolved from the layout's chart id; the assignment fails with ClassCastException if that
      // view is not a CustomChartView.
      CustomChartView chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // The ids here use underscores, chart_subtitle and chart_title, while the fields use camel
      // case; renaming an id in the layout changes the R.id constant this line needs.
      id = R.id.chart_subtitle;
      TextView chartSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (chartSubtitle == null) {
        break missingId;
      }

      id = R.id.chart_title;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout, and all three children are non-null
      // by this point.
      return new ItemClientPerfectStoreBinding((ConstraintLayout) rootView, chart, chartSubtitle,
          chartTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
