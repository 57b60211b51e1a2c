/*
 * Wraps the widget_messages_chart layout, a LinearLayout root containing a StatusPieChart under ID
 * chart. The single-argument inflate delegates with a null parent and no attachment; the
 * three-argument form inflates and passes the root to bind, which looks the chart up.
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
public final class WidgetMessagesChartBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final StatusPieChart chart;

  private WidgetMessagesChartBinding(LinearLayout rootView, StatusPieChart chart) {
    this.rootView = rootView;
    this.chart = chart;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetMessagesChartBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetMessagesChartBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_messages_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetMessagesChartBinding bind(View rootView) {
    int id;
    // If the chart is not found, control leaves the labeled block and the throw below reports the
    // resource name of id.
    missingId: {
      id = R.id.chart;
      StatusPieChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // Only reached after the lookup succeeded; the root must be a LinearLayout or the cast
      // throws.
      return new WidgetMessagesChartBinding((LinearLayout) rootView, chart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
