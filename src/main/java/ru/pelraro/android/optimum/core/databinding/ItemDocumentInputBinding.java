/*
 * Wraps an inflated item_document_input view tree in an object holding its LinearLayout root and
 * three child views. inflate builds the tree and delegates to bind. bind looks up columnEditor,
 * columnName and error in that order and calls the private constructor only when all three exist.
 * A missing id ends in a NullPointerException naming it; a root of another type fails with
 * ClassCastException when the object is built.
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

@SuppressWarnings("unchecked")
public final class ItemDocumentInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout columnEditor;

  @NonNull
  public final TextView columnName;

  @NonNull
  public final TextView error;

  private ItemDocumentInputBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout columnEditor, @NonNull TextView columnName, @NonNull TextView error) {
    this.rootView = rootView;
    this.columnEditor = columnEditor;
    this.columnName = columnName;
    this.error = error;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; addView attaches afterwards, and it throws a
    // NullPointerException if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.item_document_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentInputBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    // Leaving this block by break means a lookup failed, and id still holds that view's id. For
    // example, if columnEditor is found but columnName is not, the message names columnName and
    // error is never looked up.
    missingId: {
      id = R.id.columnEditor;
      LinearLayout columnEditor = ViewBindings.findChildViewById(rootView, id);
      if (columnEditor == null) {
        break missingId;
      }

      id = R.id.columnName;
      TextView columnName = ViewBindings.findChildViewById(rootView, id);
      if (columnName == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      return new ItemDocumentInputBinding((LinearLayout) rootView, columnEditor, columnName, error);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
