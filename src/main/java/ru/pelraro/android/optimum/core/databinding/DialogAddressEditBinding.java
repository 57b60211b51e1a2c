/*
 * Wraps the dialog_address_edit layout, binding two EditText views, ip_edit and port_edit, under a
 * LinearLayout root. inflate creates the tree and hands its root to bind, which resolves both
 * views once into final public references.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class DialogAddressEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText ipEdit;

  @NonNull
  public final EditText portEdit;

  private DialogAddressEditBinding(@NonNull LinearLayout rootView, @NonNull EditText ipEdit,
      @NonNull EditText portEdit) {
    this.rootView = rootView;
    this.ipEdit = ipEdit;
    this.portEdit = portEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddressEditBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without container layout params and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddressEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps the parent's layout params while
    // attaching only when asked. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_address_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddressEditBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A break jumps straight to the throw with id holding the lookup that failed. If ip_edit is
    // found but port_edit is not, the message names port_edit.
    missingId: {
      id = R.id.ip_edit;
      EditText ipEdit = ViewBindings.findChildViewById(rootView, id);
      if (ipEdit == null) {
        break missingId;
      }

      id = R.id.port_edit;
      EditText portEdit = ViewBindings.findChildViewById(rootView, id);
      if (portEdit == null) {
        break missingId;
      }

      return new DialogAddressEditBinding((LinearLayout) rootView, ipEdit, portEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
