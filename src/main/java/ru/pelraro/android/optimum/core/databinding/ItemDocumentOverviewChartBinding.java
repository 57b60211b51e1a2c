/*
 * Gives typed access to four child views of the item_document_overview_chart layout under its
 * ConstraintLayout root: a StatusPieChart, a TextView, an ImageView and a RecyclerView. inflate
 * creates the view tree and hands it to bind. bind resolves each child by id and builds the object
 * only when every lookup succeeds; otherwise it throws, naming the first missing id. No chart
 * data, adapter or layout manager is set here; callers configure those through the public fields.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.StatusPieChart;

@SuppressWarnings("unchecked")
public final class ItemDocumentOverviewChartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StatusPieChart chart;

  @NonNull
  public final TextView chartTitle;

  @NonNull
  public final ImageView dropdown;

  @NonNull
  public final RecyclerView recycler;

  private ItemDocumentOverviewChartBinding(@NonNull ConstraintLayout rootView,
      @NonNull StatusPieChart chart, @NonNull TextView chartTitle, @NonNull ImageView dropdown,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.chart = chart;
    this.chartTitle = chartTitle;
    this.dropdown = dropdown;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentOverviewChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentOverviewChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attachment is done by addView,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_document_overview_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentOverviewChartBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    missingId: {
      id = R.id.chart;
      StatusPieChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // The id chart_title maps to the field chartTitle, so a failure here shows the underscored
      // id name in the message.
      id = R.id.chart_title;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      id = R.id.dropdown;
      ImageView dropdown = ViewBindings.findChildViewById(rootView, id);
      if (dropdown == null) {
        break missingId;
      }

      id = R.id.recycler;
      // Lookups run chart, chart_title, dropdown, recycler, so when only recycler is absent the
      // three earlier lookups all succeed first and the message names recycler.
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      return new ItemDocumentOverviewChartBinding((ConstraintLayout) rootView, chart, chartTitle,
          dropdown, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
