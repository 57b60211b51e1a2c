/*
 * Wraps the widget_routes layout, a LinearLayout root holding an MPAndroidChart BarChart with ID
 * chart and a TextView with ID total. bind looks up the chart first, then total, and builds the
 * binding only when both are found.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("ALL")
public final class WidgetRoutesBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final BarChart chart;

  public final TextView total;

  private WidgetRoutesBinding(LinearLayout rootView, BarChart chart, TextView total) {
    this.rootView = rootView;
    this.chart = chart;
    this.total = total;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetRoutesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetRoutesBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // A true attachToParent needs a non-null parent, since attaching is done with addView below.
    View root = inflater.inflate(R.layout.widget_routes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetRoutesBinding bind(View rootView) {
    int id;
    // A null lookup breaks out of the block to the throw, with id naming the view checked; if both
    // are missing the message names chart, since it is looked up first.
    missingId: {
      id = R.id.chart;
      BarChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      return new WidgetRoutesBinding((LinearLayout) rootView, chart, total);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
