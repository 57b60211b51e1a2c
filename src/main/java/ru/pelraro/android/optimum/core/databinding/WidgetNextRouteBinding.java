/*
 * Wraps the widget_next_route layout, a LinearLayout root with six TextViews: address, debt,
 * last_visit, name, sum and time. Inflation flows through inflate into bind, which looks each view
 * up by ID in a fixed order and builds the binding only when every one is found. Callers then set
 * text on the fields without doing their own lookups.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("ALL")
public final class WidgetNextRouteBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView address;

  public final TextView debt;

  public final TextView lastVisit;

  public final TextView name;

  public final TextView sum;

  public final TextView time;

  private WidgetNextRouteBinding(LinearLayout rootView, TextView address, TextView debt,
      TextView lastVisit, TextView name, TextView sum, TextView time) {
    this.rootView = rootView;
    this.address = address;
    this.debt = debt;
    this.lastVisit = lastVisit;
    this.name = name;
    this.sum = sum;
    this.time = time;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetNextRouteBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetNextRouteBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true the parent must be non-null, since it receives addView; the
    // inflater itself never attaches.
    View root = inflater.inflate(R.layout.widget_next_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetNextRouteBinding bind(View rootView) {
    int id;
    // id is reassigned before each lookup, so when a break leaves the block it names the first
    // view found missing; for example, if debt and time are both absent, the error names debt
    // because it is checked second.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.debt;
      TextView debt = ViewBindings.findChildViewById(rootView, id);
      if (debt == null) {
        break missingId;
      }

      // The Java field lastVisit maps to the layout ID last_visit.
      id = R.id.last_visit;
      TextView lastVisit = ViewBindings.findChildViewById(rootView, id);
      if (lastVisit == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.sum;
      TextView sum = ViewBindings.findChildViewById(rootView, id);
      if (sum == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      return new WidgetNextRouteBinding((LinearLayout) rootView, address, debt, lastVisit, name,
          sum, time);
    }
    // The message joins the fixed prefix with the full resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
