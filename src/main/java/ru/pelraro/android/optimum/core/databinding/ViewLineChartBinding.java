/*
 * Binds the view_line_chart layout, a LinearLayout root holding a LineDateValueChart exposed as
 * chart. inflate builds the tree, and bind finds the chart by id below the root. bind throws if
 * the chart is absent, so any returned binding has both fields set.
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
import ru.pelraro.android.optimum.core.charts.LineDateValueChart;

public final class ViewLineChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LineDateValueChart chart;

  private ViewLineChartBinding(@NonNull LinearLayout rootView,
      @NonNull LineDateValueChart chart) {
    this.rootView = rootView;
    this.chart = chart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLineChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLineChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows the parent's layout parameters. Attaching is a separate addView
    // below that needs a non-null parent.
    View root = inflater.inflate(R.layout.view_line_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLineChartBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // There is one required child, so R.id.chart is the only id the throw below can name.
    missingId: {
      id = R.id.chart;
      // A view found with this id but of another class fails the cast to LineDateValueChart here.
      LineDateValueChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      return new ViewLineChartBinding((LinearLayout) rootView, chart);
    }
    // Reached only when the chart lookup returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
