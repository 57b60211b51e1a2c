/*
 * Binds the view_bar_chart layout, a LinearLayout root holding a BarDateValueChart, and exposes
 * the chart as a typed field. inflate builds the tree from the layout resource, and bind finds the
 * chart by id below the root. bind throws if the chart is missing, so a returned binding always
 * has a non-null chart.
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
import ru.pelraro.android.optimum.core.charts.BarDateValueChart;

public final class ViewBarChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BarDateValueChart chart;

  private ViewBarChartBinding(@NonNull LinearLayout rootView, @NonNull BarDateValueChart chart) {
    this.rootView = rootView;
    this.chart = chart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBarChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBarChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the attachToParent flag is honoured just below with
    // addView.
    View root = inflater.inflate(R.layout.view_bar_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBarChartBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // With a single required child, the only id that can reach the throw is R.id.chart.
    missingId: {
      id = R.id.chart;
      // ViewBindings searches below the root, not the root itself. A view with this id that is not
      // a BarDateValueChart fails the cast on assignment.
      BarDateValueChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only once the chart has been found.
      return new ViewBarChartBinding((LinearLayout) rootView, chart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
