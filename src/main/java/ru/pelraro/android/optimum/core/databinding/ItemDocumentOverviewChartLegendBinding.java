/*
 * Binds the item_document_overview_chart_legend layout: a ConstraintLayout root holding a plain
 * View and a TextView. inflate creates the tree and passes it to bind. bind looks up both children
 * by id and constructs the object only when both are present; otherwise it throws, naming the
 * missing id.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("unchecked")
public final class ItemDocumentOverviewChartLegendBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any widget class placed under colorView in the layout satisfies the
   * lookup.
   */
  @NonNull
  public final View colorView;

  @NonNull
  public final TextView title;

  private ItemDocumentOverviewChartLegendBinding(@NonNull ConstraintLayout rootView,
      @NonNull View colorView, @NonNull TextView title) {
    this.rootView = rootView;
    this.colorView = colorView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentOverviewChartLegendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentOverviewChartLegendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachToParent true with a null parent ends in a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_document_overview_chart_legend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentOverviewChartLegendBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    missingId: {
      id = R.id.colorView;
      View colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when both lookups returned non-null; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ItemDocumentOverviewChartLegendBinding((ConstraintLayout) rootView, colorView,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
