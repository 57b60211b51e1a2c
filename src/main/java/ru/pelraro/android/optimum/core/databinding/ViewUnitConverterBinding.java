/*
 * Binds the unit converter layout: two Spinner and EditText pairs, left and right, inside a
 * LinearLayout root. The inflate overloads create the layout and pass its root to bind. bind
 * resolves the four child views by ID and fails on the first one missing. The root itself is
 * exposed a second time as viewUnitConverter.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("ALL")
public final class ViewUnitConverterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner leftUnits;

  @NonNull
  public final EditText leftValue;

  @NonNull
  public final Spinner rightUnits;

  @NonNull
  public final EditText rightValue;

  @NonNull
  public final LinearLayout viewUnitConverter;

  private ViewUnitConverterBinding(@NonNull LinearLayout rootView, @NonNull Spinner leftUnits,
      @NonNull EditText leftValue, @NonNull Spinner rightUnits, @NonNull EditText rightValue,
      @NonNull LinearLayout viewUnitConverter) {
    this.rootView = rootView;
    this.leftUnits = leftUnits;
    this.leftValue = leftValue;
    this.rightUnits = rightUnits;
    this.rightValue = rightValue;
    this.viewUnitConverter = viewUnitConverter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUnitConverterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewUnitConverterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the LinearLayout root is returned; when attachToParent is true, parent
    // is then required to be non-null for addView.
    View root = inflater.inflate(R.layout.view_unit_converter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewUnitConverterBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run left_units, left_value, right_units, right_value; id tracks the current one so a
    // break leaves it pointing at the missing view.
    missingId: {
      id = R.id.left_units;
      Spinner leftUnits = ViewBindings.findChildViewById(rootView, id);
      if (leftUnits == null) {
        break missingId;
      }

      id = R.id.left_value;
      EditText leftValue = ViewBindings.findChildViewById(rootView, id);
      if (leftValue == null) {
        break missingId;
      }

      id = R.id.right_units;
      Spinner rightUnits = ViewBindings.findChildViewById(rootView, id);
      if (rightUnits == null) {
        break missingId;
      }

      id = R.id.right_value;
      EditText rightValue = ViewBindings.findChildViewById(rootView, id);
      if (rightValue == null) {
        break missingId;
      }

      // viewUnitConverter is not looked up by ID: it is the root view itself, so this field and
      // getRoot() return the same object.
      LinearLayout viewUnitConverter = (LinearLayout) rootView;

      // Both casts require the layout's root to be a LinearLayout; otherwise ClassCastException is
      // thrown instead of the missing-view error.
      return new ViewUnitConverterBinding((LinearLayout) rootView, leftUnits, leftValue, rightUnits,
          rightValue, viewUnitConverter);
    }
    // Built only after a break, with the full resource name of the ID that had no matching view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
