/*
 * Wraps an input row: a ConstraintLayout root holding a Barrier, a FrameLayout named editors, a
 * name TextView and a RecyclerView. inflate creates item_multiple_fields_input and passes its root
 * to bind; bind also accepts a view inflated elsewhere from that layout. bind checks all four
 * children in field order and stops at the first missing one. Every field of a returned binding is
 * therefore non-null.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemMultipleFieldsInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final FrameLayout editors;

  @NonNull
  public final TextView name;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Private, so instances exist only after bind has found all four children.
   */
  private ItemMultipleFieldsInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull FrameLayout editors, @NonNull TextView name,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.editors = editors;
    this.name = name;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultipleFieldsInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultipleFieldsInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; parent only supplies layout
    // params until addView. A null parent with attachToParent true makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_multiple_fields_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultipleFieldsInputBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported by name.
    int id;
    // The Barrier is checked first and is as mandatory as the other views. A layout without it
    // fails before editors, name or recycler are looked up.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.editors;
      // The result is cast to FrameLayout on assignment. If the editors id sits on a view of an
      // unrelated type, ClassCastException is thrown here.
      FrameLayout editors = ViewBindings.findChildViewById(rootView, id);
      if (editors == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException.
      return new ItemMultipleFieldsInputBinding((ConstraintLayout) rootView, barrier, editors, name,
          recycler);
    }
    // id keeps the failed lookup, so a missing editors container gives a message ending in
    // "id/editors".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
