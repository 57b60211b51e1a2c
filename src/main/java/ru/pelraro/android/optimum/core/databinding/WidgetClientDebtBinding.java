/*
 * Binds the client debt widget, a LinearLayout root with two TextViews for total and overdue debt.
 * The inflate overloads create the layout and call bind. bind looks up debt, then overdue_debt,
 * and it throws naming the first one absent.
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

@SuppressWarnings("ALL")
public final class WidgetClientDebtBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView debt;

  @NonNull
  public final TextView overdueDebt;

  private WidgetClientDebtBinding(@NonNull LinearLayout rootView, @NonNull TextView debt,
      @NonNull TextView overdueDebt) {
    this.rootView = rootView;
    this.debt = debt;
    this.overdueDebt = overdueDebt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetClientDebtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetClientDebtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the LinearLayout root as the result; if attachToParent is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.widget_client_debt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetClientDebtBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id set to the lookup that returned null, and the shared throw below uses it.
    missingId: {
      id = R.id.debt;
      TextView debt = ViewBindings.findChildViewById(rootView, id);
      if (debt == null) {
        break missingId;
      }

      id = R.id.overdue_debt;
      TextView overdueDebt = ViewBindings.findChildViewById(rootView, id);
      if (overdueDebt == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new WidgetClientDebtBinding((LinearLayout) rootView, debt, overdueDebt);
    }
    // Builds the error from the resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
