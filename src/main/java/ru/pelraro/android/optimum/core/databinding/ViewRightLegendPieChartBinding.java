/*
 * Binds the pie chart layout with a legend on the right: a LinearLayout root holding a legend
 * LinearLayout and a StatusPieChart. The inflate overloads create the layout and pass its root to
 * bind. bind looks up legend and then piechart, and it throws naming the first one it cannot find.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.StatusPieChart;

@SuppressWarnings("ALL")
public final class ViewRightLegendPieChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout legend;

  @NonNull
  public final StatusPieChart piechart;

  private ViewRightLegendPieChartBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout legend, @NonNull StatusPieChart piechart) {
    this.rootView = rootView;
    this.legend = legend;
    this.piechart = piechart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRightLegendPieChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRightLegendPieChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is built detached so its own LinearLayout root comes back; addView then attaches
    // it only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_right_legend_pie_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRightLegendPieChartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups stop at the first missing ID; legend is checked before piechart, so a layout
      // lacking both reports legend.
      id = R.id.legend;
      LinearLayout legend = ViewBindings.findChildViewById(rootView, id);
      if (legend == null) {
        break missingId;
      }

      id = R.id.piechart;
      StatusPieChart piechart = ViewBindings.findChildViewById(rootView, id);
      if (piechart == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or the cast throws ClassCastException.
      return new ViewRightLegendPieChartBinding((LinearLayout) rootView, legend, piechart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
