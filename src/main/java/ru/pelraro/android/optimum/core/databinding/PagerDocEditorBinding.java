/*
 * Binds the pager_doc_editor layout, a ConstraintLayout root that is also containerCatalogEditor.
 * The root holds two FrameLayout panes, container_catalog and container_editor, plus a divider
 * made of the FrameLayouts divider, leftDivider and rightDivider and the plain view dividerColor.
 * bind resolves these six children in a fixed order and stops at the first absent one, whose id it
 * reports; otherwise it builds one binding whose fields are set once.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class PagerDocEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout containerCatalog;

  @NonNull
  public final ConstraintLayout containerCatalogEditor;

  @NonNull
  public final FrameLayout containerEditor;

  @NonNull
  public final FrameLayout divider;

  @NonNull
  public final View dividerColor;

  @NonNull
  public final FrameLayout leftDivider;

  @NonNull
  public final FrameLayout rightDivider;

  private PagerDocEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout containerCatalog, @NonNull ConstraintLayout containerCatalogEditor,
      @NonNull FrameLayout containerEditor, @NonNull FrameLayout divider,
      @NonNull View dividerColor, @NonNull FrameLayout leftDivider,
      @NonNull FrameLayout rightDivider) {
    this.rootView = rootView;
    this.containerCatalog = containerCatalog;
    this.containerCatalogEditor = containerCatalogEditor;
    this.containerEditor = containerEditor;
    this.divider = divider;
    this.dividerColor = dividerColor;
    this.leftDivider = leftDivider;
    this.rightDivider = rightDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerDocEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerDocEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps root as the ConstraintLayout itself, so the casts in bind apply to
    // the layout's root and not to parent.
    View root = inflater.inflate(R.layout.pager_doc_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDocEditorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    missingId: {
      // Lookup order decides which id is reported: with container_catalog present but
      // container_editor and divider both absent, the chain stops at container_editor and the
      // message names it, not divider.
      id = R.id.container_catalog;
      // findChildViewById is generic, so the FrameLayout cast happens on assignment and a view of
      // another type with this id throws ClassCastException.
      FrameLayout containerCatalog = ViewBindings.findChildViewById(rootView, id);
      if (containerCatalog == null) {
        break missingId;
      }

      // Taken from the root, not looked up, so it needs no id; the cast throws ClassCastException
      // if the root is not a ConstraintLayout.
      ConstraintLayout containerCatalogEditor = (ConstraintLayout) rootView;

      id = R.id.container_editor;
      FrameLayout containerEditor = ViewBindings.findChildViewById(rootView, id);
      if (containerEditor == null) {
        break missingId;
      }

      id = R.id.divider;
      FrameLayout divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dividerColor;
      // dividerColor is typed as View, so any widget with this id is accepted.
      View dividerColor = ViewBindings.findChildViewById(rootView, id);
      if (dividerColor == null) {
        break missingId;
      }

      id = R.id.leftDivider;
      FrameLayout leftDivider = ViewBindings.findChildViewById(rootView, id);
      if (leftDivider == null) {
        break missingId;
      }

      id = R.id.rightDivider;
      FrameLayout rightDivider = ViewBindings.findChildViewById(rootView, id);
      if (rightDivider == null) {
        break missingId;
      }

      return new PagerDocEditorBinding((ConstraintLayout) rootView, containerCatalog,
          containerCatalogEditor, containerEditor, divider, dividerColor, leftDivider, rightDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
