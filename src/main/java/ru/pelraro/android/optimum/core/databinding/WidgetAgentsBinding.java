/*
 * Binds the agents widget layout, which holds an agents count TextView and two RightLegendPieChart
 * views, one for agents and one for routes, under a LinearLayout root. The inflate overloads
 * create the layout and call bind. bind finds the three children by ID and throws with the name of
 * the first one absent.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.RightLegendPieChart;

@SuppressWarnings("ALL")
public final class WidgetAgentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView agentsCount;

  @NonNull
  public final RightLegendPieChart chartAgents;

  @NonNull
  public final RightLegendPieChart chartRoutes;

  private WidgetAgentsBinding(@NonNull LinearLayout rootView, @NonNull TextView agentsCount,
      @NonNull RightLegendPieChart chartAgents, @NonNull RightLegendPieChart chartRoutes) {
    this.rootView = rootView;
    this.agentsCount = agentsCount;
    this.chartAgents = chartAgents;
    this.chartRoutes = chartRoutes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetAgentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetAgentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so its own root is returned for bind; attaching
    // with addView needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_agents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetAgentsBinding bind(@NonNull View rootView) {
    int id;
    // Order matters only for the error: agents_count, then chart_agents, then chart_routes, and
    // the first null lookup ends the search.
    missingId: {
      id = R.id.agents_count;
      TextView agentsCount = ViewBindings.findChildViewById(rootView, id);
      if (agentsCount == null) {
        break missingId;
      }

      id = R.id.chart_agents;
      RightLegendPieChart chartAgents = ViewBindings.findChildViewById(rootView, id);
      if (chartAgents == null) {
        break missingId;
      }

      id = R.id.chart_routes;
      RightLegendPieChart chartRoutes = ViewBindings.findChildViewById(rootView, id);
      if (chartRoutes == null) {
        break missingId;
      }

      // Reached only when all three lookups returned views; the root is cast to LinearLayout,
      // which throws if the layout root has another type.
      return new WidgetAgentsBinding((LinearLayout) rootView, agentsCount, chartAgents,
          chartRoutes);
    }
    // id still names the failed lookup, which is turned into a readable resource name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
