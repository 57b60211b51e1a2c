/*
 * Binds the realogram view settings dialog layout: a ScrollView root with two radio groups, four
 * radio buttons, four SwitchCompat toggles and two text views. inflate creates the tree and hands
 * it to bind. bind resolves the twelve children by id in a fixed order and throws at the first one
 * absent, so no half-filled binding is ever returned. Callers read and set checked states through
 * the public final fields; the class attaches no listeners and keeps no state beyond these
 * references.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("JavadocReference")
public final class DialogRealogramViewSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Bound by id alone; nothing here checks which RadioGroup each button belongs to, since that
   * comes from the layout.
   */
  @NonNull
  public final RadioButton radioButtonCircles;

  @NonNull
  public final RadioButton radioButtonColumns;

  @NonNull
  public final RadioButton radioButtonFaces;

  @NonNull
  public final RadioButton radioButtonRectangles;

  /**
   * Looked up after all four buttons, so a missing group is only reported when every button was
   * found.
   */
  @NonNull
  public final RadioGroup rgFaces;

  @NonNull
  public final RadioGroup rgProducts;

  /**
   * SwitchCompat from AppCompat; the view under this id must be that class or a subclass, else the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchIndexes;

  @NonNull
  public final SwitchCompat switchPOSMs;

  @NonNull
  public final SwitchCompat switchShelves;

  @NonNull
  public final SwitchCompat switchUnknown;

  /**
   * Plain label views, required like the rest: a layout without them cannot be bound.
   */
  @NonNull
  public final TextView textViewFaces;

  @NonNull
  public final TextView textViewProducts;

  /**
   * Private, so bind is the only way in and every field is checked before construction.
   */
  private DialogRealogramViewSettingsBinding(@NonNull ScrollView rootView,
      @NonNull RadioButton radioButtonCircles, @NonNull RadioButton radioButtonColumns,
      @NonNull RadioButton radioButtonFaces, @NonNull RadioButton radioButtonRectangles,
      @NonNull RadioGroup rgFaces, @NonNull RadioGroup rgProducts,
      @NonNull SwitchCompat switchIndexes, @NonNull SwitchCompat switchPOSMs,
      @NonNull SwitchCompat switchShelves, @NonNull SwitchCompat switchUnknown,
      @NonNull TextView textViewFaces, @NonNull TextView textViewProducts) {
    this.rootView = rootView;
    this.radioButtonCircles = radioButtonCircles;
    this.radioButtonColumns = radioButtonColumns;
    this.radioButtonFaces = radioButtonFaces;
    this.radioButtonRectangles = radioButtonRectangles;
    this.rgFaces = rgFaces;
    this.rgProducts = rgProducts;
    this.switchIndexes = switchIndexes;
    this.switchPOSMs = switchPOSMs;
    this.switchShelves = switchShelves;
    this.switchUnknown = switchUnknown;
    this.textViewFaces = textViewFaces;
    this.textViewProducts = textViewProducts;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView passed to bind, not a copy.
    return rootView;
  }

  @NonNull
  public static DialogRealogramViewSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: no container layout params, no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRealogramViewSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the new root instead of the parent, which bind
    // requires; the flag is honoured by the addView below.
    View root = inflater.inflate(R.layout.dialog_realogram_view_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRealogramViewSettingsBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one not found is reported by its resource name.
    int id;
    missingId: {
      // Lookup order follows the constructor's parameter order, radio buttons first and text views
      // last; for example, if both switchShelves and textViewProducts are gone, switchShelves is
      // named.
      id = R.id.radioButtonCircles;
      RadioButton radioButtonCircles = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonCircles == null) {
        break missingId;
      }

      id = R.id.radioButtonColumns;
      RadioButton radioButtonColumns = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonColumns == null) {
        break missingId;
      }

      id = R.id.radioButtonFaces;
      RadioButton radioButtonFaces = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonFaces == null) {
        break missingId;
      }

      id = R.id.radioButtonRectangles;
      RadioButton radioButtonRectangles = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonRectangles == null) {
        break missingId;
      }

      id = R.id.rgFaces;
      RadioGroup rgFaces = ViewBindings.findChildViewById(rootView, id);
      if (rgFaces == null) {
        break missingId;
      }

      id = R.id.rgProducts;
      RadioGroup rgProducts = ViewBindings.findChildViewById(rootView, id);
      if (rgProducts == null) {
        break missingId;
      }

      id = R.id.switchIndexes;
      SwitchCompat switchIndexes = ViewBindings.findChildViewById(rootView, id);
      if (switchIndexes == null) {
        break missingId;
      }

      id = R.id.switchPOSMs;
      SwitchCompat switchPOSMs = ViewBindings.findChildViewById(rootView, id);
      if (switchPOSMs == null) {
        break missingId;
      }

      id = R.id.switchShelves;
      SwitchCompat switchShelves = ViewBindings.findChildViewById(rootView, id);
      if (switchShelves == null) {
        break missingId;
      }

      id = R.id.switchUnknown;
      SwitchCompat switchUnknown = ViewBindings.findChildViewById(rootView, id);
      if (switchUnknown == null) {
        break missingId;
      }

      id = R.id.textViewFaces;
      TextView textViewFaces = ViewBindings.findChildViewById(rootView, id);
      if (textViewFaces == null) {
        break missingId;
      }

      id = R.id.textViewProducts;
      TextView textViewProducts = ViewBindings.findChildViewById(rootView, id);
      if (textViewProducts == null) {
        break missingId;
      }

      // The twelve found views are passed in the constructor's order; swapping two same-typed
      // arguments, such as the two RadioGroups, would compile yet bind the wrong views.
      return new DialogRealogramViewSettingsBinding((ScrollView) rootView, radioButtonCircles,
          radioButtonColumns, radioButtonFaces, radioButtonRectangles, rgFaces, rgProducts,
          switchIndexes, switchPOSMs, switchShelves, switchUnknown, textViewFaces, textViewProducts);
    }
    // The message holds the full resource name of the failed id: the package, then :id/, then the
    // entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
