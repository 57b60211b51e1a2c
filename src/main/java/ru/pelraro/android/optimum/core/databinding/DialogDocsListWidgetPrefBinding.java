/*
 * Wraps the dialog_docs_list_widget_pref layout, a LinearLayout root holding one
 * ClickNumberPickerView with ID edit. inflate builds the tree, and bind resolves the picker into a
 * final public field.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.baseui.view.ClickNumberPickerView;
import ru.pelraro.android.optimum.core.R;

public final class DialogDocsListWidgetPrefBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClickNumberPickerView edit;

  private DialogDocsListWidgetPrefBinding(@NonNull LinearLayout rootView,
      @NonNull ClickNumberPickerView edit) {
    this.rootView = rootView;
    this.edit = edit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDocsListWidgetPrefBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the root is inflated without container layout params and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDocsListWidgetPrefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params since attach is false. The addView below attaches on
    // request and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.dialog_docs_list_widget_pref, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDocsListWidgetPrefBinding bind(@NonNull View rootView) {
    // Looks up the required child; if missing, it is reported by its resource name.
    int id;
    // With one lookup, the throw can only name R.id.edit, and a root that lacks it never yields a
    // binding.
    missingId: {
      id = R.id.edit;
      ClickNumberPickerView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      return new DialogDocsListWidgetPrefBinding((LinearLayout) rootView, edit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
