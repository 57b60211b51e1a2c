/*
 * Binds the recognition documents selection dialog layout: a LinearLayout root with a check box
 * and a list. inflate creates the tree and passes it to bind. bind finds both children by id and
 * returns a binding only when both exist, otherwise throwing with the missing id's name.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("JavadocReference")
public final class DialogRecognitionDocsSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Resolved with the same id name as the check box in DialogRecognotionDocsSelectItemBinding, but
   * under this dialog's root.
   */
  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ListView listView;

  private DialogRecognitionDocsSelectBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkbox, @NonNull ListView listView) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecognitionDocsSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecognitionDocsSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate, so bind receives the new root and not the parent; a true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_recognition_docs_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecognitionDocsSelectBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one not found is reported by its resource name.
    int id;
    missingId: {
      id = R.id.checkbox;
      // Checked before listView, so a layout missing both reports checkbox.
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Both lookups passed; the cast fails if the root is not a LinearLayout.
      return new DialogRecognitionDocsSelectBinding((LinearLayout) rootView, checkbox, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
