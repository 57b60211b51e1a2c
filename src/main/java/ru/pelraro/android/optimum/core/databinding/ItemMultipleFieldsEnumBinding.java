/*
 * Wraps a row made of a ConstraintLayout root with a name TextView and a RecyclerView. inflate
 * creates item_multiple_fields_enum and passes its root to bind; bind also works on a view
 * inflated elsewhere from the same layout. bind requires both children, so a returned binding
 * never holds a null field.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemMultipleFieldsEnumBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final RecyclerView recycler;

  private ItemMultipleFieldsEnumBinding(@NonNull ConstraintLayout rootView, @NonNull TextView name,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.name = name;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultipleFieldsEnumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultipleFieldsEnumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the call returns the ConstraintLayout root. With attachToParent true,
    // parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_multiple_fields_enum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultipleFieldsEnumBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported by name.
    int id;
    // name is looked up before recycler. If both are absent, only name is reported.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.recycler;
      // The result is cast to RecyclerView on assignment, so a recycler id on another widget type
      // throws ClassCastException instead of a missing-view error.
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout only after both children are found means a wrong root
      // type surfaces as ClassCastException here.
      return new ItemMultipleFieldsEnumBinding((ConstraintLayout) rootView, name, recycler);
    }
    // A missing recycler yields a message ending in "id/recycler".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
