/*
 * Inflates or wraps the dialog_recycler_vertical layout and exposes its RecyclerView. Both inflate
 * overloads end in bind, which checks and casts the root, so callers can use getRoot or recycler
 * interchangeably.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;

/**
 * Holds the views of the dialog_recycler_vertical layout (a vertical list), whose root is the RecyclerView itself, so
 * rootView and recycler are the same object.
 */
public final class DialogRecyclerVerticalBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Private, so instances come only from inflate or bind.
   */
  private DialogRecyclerVerticalBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    // Typed as RecyclerView rather than View, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static DialogRecyclerVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecyclerVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below, and a null parent with
    // attachToParent true throws.
    View root = inflater.inflate(R.layout.dialog_recycler_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecyclerVerticalBinding bind(@NonNull View rootView) {
    // No child lookups occur, so a null root is the only failure reported by message. A
    // non-RecyclerView root throws ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same cast view fills both fields, which is why getRoot can return a RecyclerView.
    RecyclerView recycler = (RecyclerView) rootView;
    return new DialogRecyclerVerticalBinding((RecyclerView) rootView, recycler);
  }
}
