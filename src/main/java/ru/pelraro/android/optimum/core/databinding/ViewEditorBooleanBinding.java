/*
 * Binds the view_editor_boolean layout: a LinearLayout root, also exposed as background, plus a
 * CheckBox and a history TextView. inflate builds the tree and passes it to bind. bind casts the
 * root, then finds checkbox and history in that order, and throws naming the first child not
 * found.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ViewEditorBooleanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root. bind assigns it by casting the root, not by a lookup.
   */
  @NonNull
  public final LinearLayout background;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView history;

  private ViewEditorBooleanBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout background, @NonNull CheckBox checkbox, @NonNull TextView history) {
    this.rootView = rootView;
    this.background = background;
    this.checkbox = checkbox;
    this.history = history;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorBooleanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditorBooleanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attaching out of the inflater call so bind receives the layout's own root. A true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.view_editor_boolean, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditorBooleanBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each step sets id before its lookup, so a break carries out the id of the first missing
    // child.
    missingId: {
      // This cast runs first, so a non-LinearLayout root throws ClassCastException before any
      // child check.
      LinearLayout background = (LinearLayout) rootView;
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.history;
      TextView history = ViewBindings.findChildViewById(rootView, id);
      if (history == null) {
        break missingId;
      }

      return new ViewEditorBooleanBinding((LinearLayout) rootView, background, checkbox, history);
    }
    // Example: when the checkbox is present but history is not, id equals R.id.history and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
