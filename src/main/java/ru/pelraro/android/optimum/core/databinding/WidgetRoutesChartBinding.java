/*
 * Wraps the widget_routes_chart layout: a LinearLayout root containing a RightLegendPieChart with
 * ID chart. Both inflate overloads finish in bind, which finds the chart and returns the binding,
 * or throws a NullPointerException naming the ID.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.RightLegendPieChart;

@SuppressWarnings("ALL")
public final class WidgetRoutesChartBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final RightLegendPieChart chart;

  private WidgetRoutesChartBinding(LinearLayout rootView, RightLegendPieChart chart) {
    this.rootView = rootView;
    this.chart = chart;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetRoutesChartBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetRoutesChartBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets the parent for layout params only; attachment is done below, so true with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.widget_routes_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetRoutesChartBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.chart;
      RightLegendPieChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new WidgetRoutesChartBinding((LinearLayout) rootView, chart);
    }
    // The thrown message is the fixed prefix followed by the resource name of the chart ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
