/*
 * Wraps the widget_client_visits layout: a LinearLayout root holding a LineDateValueChart with ID
 * chart. The inflate overloads inflate the layout and pass the root to bind, which looks up the
 * chart and builds the binding, or throws when that view is absent.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.LineDateValueChart;

@SuppressWarnings("ALL")
public final class WidgetClientVisitsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LineDateValueChart chart;

  private WidgetClientVisitsBinding(LinearLayout rootView, LineDateValueChart chart) {
    this.rootView = rootView;
    this.chart = chart;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetClientVisitsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetClientVisitsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_client_visits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetClientVisitsBinding bind(View rootView) {
    int id;
    // The labeled block lets a failed lookup skip the return and fall through to the throw, with
    // id still holding the ID that was not found.
    missingId: {
      id = R.id.chart;
      LineDateValueChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed in is not a LinearLayout.
      return new WidgetClientVisitsBinding((LinearLayout) rootView, chart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
