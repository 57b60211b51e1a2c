/*
 * Binds the print settings dialog layout: a LinearLayout root holding a nested LinearLayout, a
 * spinner and a ClickNumberPickerView from the baseui.view package. inflate creates the tree and
 * passes it to bind. bind resolves the three children by id in order and either returns a binding
 * with all of them or throws naming the first absent id. The fields are public and final, so
 * callers reach the widgets directly through them.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.baseui.view.ClickNumberPickerView;
import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("JavadocReference")
public final class DialogPrintSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout formTypes;

  @NonNull
  public final Spinner formTypesSpinner;

  /**
   * Custom picker type; bind requires the view under number_copies_picker to be this class or a
   * subclass.
   */
  @NonNull
  public final ClickNumberPickerView numberCopiesPicker;

  private DialogPrintSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout formTypes, @NonNull Spinner formTypesSpinner,
      @NonNull ClickNumberPickerView numberCopiesPicker) {
    this.rootView = rootView;
    this.formTypes = formTypes;
    this.formTypesSpinner = formTypesSpinner;
    this.numberCopiesPicker = numberCopiesPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrintSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrintSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_print_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrintSettingsBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one not found is reported by its resource name.
    int id;
    missingId: {
      id = R.id.form_types;
      // The lookup's generic result is cast on assignment, so a view of another type under this id
      // throws ClassCastException rather than being reported as missing.
      LinearLayout formTypes = ViewBindings.findChildViewById(rootView, id);
      if (formTypes == null) {
        break missingId;
      }

      id = R.id.form_types_spinner;
      Spinner formTypesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (formTypesSpinner == null) {
        break missingId;
      }

      id = R.id.number_copies_picker;
      ClickNumberPickerView numberCopiesPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberCopiesPicker == null) {
        break missingId;
      }

      return new DialogPrintSettingsBinding((LinearLayout) rootView, formTypes, formTypesSpinner,
          numberCopiesPicker);
    }
    // Message format: the fixed prefix followed by the full resource name, package:id/entry, of
    // the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
