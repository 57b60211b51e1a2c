/*
 * Wraps the dialog_event_status layout, a LinearLayout root with a comment EditText and a statuses
 * Spinner. inflate builds the tree, and bind resolves both into final public fields.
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

public final class DialogEventStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText comment;

  @NonNull
  public final Spinner statuses;

  private DialogEventStatusBinding(@NonNull LinearLayout rootView, @NonNull EditText comment,
      @NonNull Spinner statuses) {
    this.rootView = rootView;
    this.comment = comment;
    this.statuses = statuses;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEventStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent here, so the root has no container layout params and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEventStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the parent supplies layout params only. The manual addView below
    // attaches when asked and fails on a null parent.
    View root = inflater.inflate(R.layout.dialog_event_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEventStatusBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // comment is looked up before statuses, and a break keeps id on the failed one. So a root with
    // only the spinner reports R.id.comment.
    missingId: {
      id = R.id.comment;
      EditText comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.statuses;
      Spinner statuses = ViewBindings.findChildViewById(rootView, id);
      if (statuses == null) {
        break missingId;
      }

      // Throws ClassCastException if the supplied root is not a LinearLayout.
      return new DialogEventStatusBinding((LinearLayout) rootView, comment, statuses);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
