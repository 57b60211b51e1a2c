/*
 * Wraps the widget_courses_chart layout, a LinearLayout root with a StatusPieChart child under ID
 * chart. inflate builds the view tree, optionally adds it to the parent, and hands it to bind,
 * which resolves the chart once so callers can read it from a field.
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
public final class WidgetCoursesChartBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final StatusPieChart chart;

  private WidgetCoursesChartBinding(LinearLayout rootView, StatusPieChart chart) {
    this.rootView = rootView;
    this.chart = chart;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetCoursesChartBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetCoursesChartBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is applied by hand after inflation, so true needs a non-null parent; a null
    // parent is fine when the flag is false.
    View root = inflater.inflate(R.layout.widget_courses_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetCoursesChartBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.chart;
      StatusPieChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      return new WidgetCoursesChartBinding((LinearLayout) rootView, chart);
    }
    // getResourceName turns the numeric ID into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
