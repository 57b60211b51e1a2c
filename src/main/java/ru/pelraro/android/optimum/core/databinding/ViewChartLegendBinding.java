/*
 * Binds the view_chart_legend layout, a LinearLayout root with a mark view and a title TextView.
 * Both inflate overloads end in bind. bind looks up mark first and title second, then returns the
 * binding or throws with the resource name of the first one not found.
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

public final class ViewChartLegendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as View, so any view class with this id is accepted.
   */
  @NonNull
  public final View mark;

  @NonNull
  public final TextView title;

  private ViewChartLegendBinding(@NonNull LinearLayout rootView, @NonNull View mark,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.mark = mark;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChartLegendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChartLegendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView gives bind the inflated root itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.view_chart_legend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewChartLegendBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookup order matters for the error. If both children are absent, the message names mark
    // because its lookup runs and breaks first.
    missingId: {
      id = R.id.mark;
      View mark = ViewBindings.findChildViewById(rootView, id);
      if (mark == null) {
        break missingId;
      }

      id = R.id.title;
      // A view with the title id that is not a TextView throws ClassCastException on this
      // assignment instead of reaching the missing-id path.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ViewChartLegendBinding((LinearLayout) rootView, mark, title);
    }
    // Reached only through a break, with id naming either R.id.mark or R.id.title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
