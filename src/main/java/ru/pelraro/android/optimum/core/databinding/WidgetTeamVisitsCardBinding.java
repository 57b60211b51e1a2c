/*
 * Binds the widget_team_visits_card layout: a LinearLayout root with two RightLegendPieChart
 * views, for time and visits, and four TextViews, for last sync, name, profit and unique points.
 * bind resolves the six children in declaration order. It either returns a binding with all of
 * them set or throws naming the first one not found; there is no partial binding. Both inflate
 * overloads end in bind, so every field of a returned binding is non-null.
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

public final class WidgetTeamVisitsCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RightLegendPieChart chartTime;

  @NonNull
  public final RightLegendPieChart chartVisits;

  @NonNull
  public final TextView lastSync;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView profit;

  @NonNull
  public final TextView uniquePoints;

  private WidgetTeamVisitsCardBinding(@NonNull LinearLayout rootView,
      @NonNull RightLegendPieChart chartTime, @NonNull RightLegendPieChart chartVisits,
      @NonNull TextView lastSync, @NonNull TextView name, @NonNull TextView profit,
      @NonNull TextView uniquePoints) {
    this.rootView = rootView;
    this.chartTime = chartTime;
    this.chartVisits = chartVisits;
    this.lastSync = lastSync;
    this.name = name;
    this.profit = profit;
    this.uniquePoints = uniquePoints;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTeamVisitsCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTeamVisitsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so it returns the card's own root; the parent, when given,
    // only supplies layout parameters.
    View root = inflater.inflate(R.layout.widget_team_visits_card, parent, false);
    // Because attaching comes after inflation, a true flag with a null parent fails here, before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTeamVisitsCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run chart_time, chart_visits, last_sync, name, profit, unique_points, and id is
    // reassigned before each one. When a lookup comes back null, the break leaves id on that view.
    // For example, if name is missing, chartTime, chartVisits and lastSync have already been found
    // but are discarded, and the message uses the resource name for R.id.name.
    missingId: {
      id = R.id.chart_time;
      RightLegendPieChart chartTime = ViewBindings.findChildViewById(rootView, id);
      if (chartTime == null) {
        break missingId;
      }

      id = R.id.chart_visits;
      RightLegendPieChart chartVisits = ViewBindings.findChildViewById(rootView, id);
      if (chartVisits == null) {
        break missingId;
      }

      id = R.id.last_sync;
      TextView lastSync = ViewBindings.findChildViewById(rootView, id);
      if (lastSync == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.profit;
      TextView profit = ViewBindings.findChildViewById(rootView, id);
      if (profit == null) {
        break missingId;
      }

      id = R.id.unique_points;
      TextView uniquePoints = ViewBindings.findChildViewById(rootView, id);
      if (uniquePoints == null) {
        break missingId;
      }

      // Fields are passed in the constructor's parameter order; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new WidgetTeamVisitsCardBinding((LinearLayout) rootView, chartTime, chartVisits,
          lastSync, name, profit, uniquePoints);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
