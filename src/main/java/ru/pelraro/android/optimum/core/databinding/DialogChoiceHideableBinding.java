/*
 * Wraps the dialog_choice_hideable layout, a LinearLayout root with a CheckBox, a ListView and a
 * search EditText. inflate builds the tree, and bind resolves the three children into final public
 * fields in the order checkbox, list, search.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class DialogChoiceHideableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkboxHide;

  @NonNull
  public final ListView list;

  @NonNull
  public final EditText search;

  private DialogChoiceHideableBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkboxHide, @NonNull ListView list, @NonNull EditText search) {
    this.rootView = rootView;
    this.checkboxHide = checkboxHide;
    this.list = list;
    this.search = search;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChoiceHideableBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no container layout params and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChoiceHideableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is kept false so the parent only lends layout params. The manual addView below
    // attaches when requested and fails if parent is null.
    View root = inflater.inflate(R.layout.dialog_choice_hideable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChoiceHideableBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // If both the checkbox and the list are absent, only checkboxHide is reported, because the
      // first failure breaks out before later lookups run.
      id = R.id.checkboxHide;
      CheckBox checkboxHide = ViewBindings.findChildViewById(rootView, id);
      if (checkboxHide == null) {
        break missingId;
      }

      // This child uses the platform ID android.R.id.list, so the layout must give the ListView
      // that exact ID.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.search;
      EditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      return new DialogChoiceHideableBinding((LinearLayout) rootView, checkboxHide, list, search);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
