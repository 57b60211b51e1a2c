/*
 * Binds the view_editor_value layout, a LinearLayout root with an edit TextView and a history
 * TextView. Either inflate overload builds the tree and hands it to bind. bind looks up edit first
 * and history second, returning a full binding or throwing with the first missing id's resource
 * name.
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

public final class ViewEditorValueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView edit;

  @NonNull
  public final TextView history;

  private ViewEditorValueBinding(@NonNull LinearLayout rootView, @NonNull TextView edit,
      @NonNull TextView history) {
    this.rootView = rootView;
    this.edit = edit;
    this.history = history;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditorValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater and then calling addView means bind always gets the layout's
    // root, not the parent.
    View root = inflater.inflate(R.layout.view_editor_value, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditorValueBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Any break leaves id set to the child whose lookup came back null.
    missingId: {
      id = R.id.edit;
      TextView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.history;
      // A view with the history id that is not a TextView raises ClassCastException on assignment
      // instead of the missing-id error.
      TextView history = ViewBindings.findChildViewById(rootView, id);
      if (history == null) {
        break missingId;
      }

      return new ViewEditorValueBinding((LinearLayout) rootView, edit, history);
    }
    // Reached only via break. The resource name replaces the bare integer id in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
