/*
 * Wraps the widget_events_chart layout: a LinearLayout root holding a StatusPieChart with ID
 * chart. bind resolves the chart once so callers reach it as a field, and throws a
 * NullPointerException naming the ID when the layout lacks it.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.StatusPieChart;

@SuppressWarnings("ALL")
public final class WidgetEventsChartBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final StatusPieChart chart;

  private WidgetEventsChartBinding(LinearLayout rootView, StatusPieChart chart) {
    this.rootView = rootView;
    this.chart = chart;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetEventsChartBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetEventsChartBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_events_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetEventsChartBinding bind(View rootView) {
    int id;
    // Breaking out of the labeled block skips the return and reaches the throw below, with id set
    // to the ID whose lookup came back null.
    missingId: {
      id = R.id.chart;
      StatusPieChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException for a view that is not a LinearLayout.
      return new WidgetEventsChartBinding((LinearLayout) rootView, chart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
