/*
 * Binds the item_perfect_store_results_table_empty layout, which needs two children: an
 * AppCompatImageView and a TextView. inflate builds the tree and hands it to bind. bind looks up
 * both children in a fixed order and throws NullPointerException naming the first one that is
 * missing; otherwise it wraps them with the ConstraintLayout root in a final, immutable holder.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemPerfectStoreResultsTableEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView iconEmptyData;

  @NonNull
  public final TextView textEmptyData;

  /**
   * Private, so bind is the only way to get an instance, and it passes only views it has already
   * checked.
   */
  private ItemPerfectStoreResultsTableEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView iconEmptyData, @NonNull TextView textEmptyData) {
    this.rootView = rootView;
    this.iconEmptyData = iconEmptyData;
    this.textEmptyData = textEmptyData;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPerfectStoreResultsTableEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPerfectStoreResultsTableEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. A given parent only supplies layout params, and
    // addView below performs the attach.
    View root = inflater.inflate(R.layout.item_perfect_store_results_table_empty, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPerfectStoreResultsTableEmptyBinding bind(@NonNull View rootView) {
    int id;
    // A break carries the last assigned id out of this block. Because icon_empty_data is checked
    // first, it is the one reported if both views are absent.
    missingId: {
      id = R.id.icon_empty_data;
      AppCompatImageView iconEmptyData = ViewBindings.findChildViewById(rootView, id);
      if (iconEmptyData == null) {
        break missingId;
      }

      id = R.id.text_empty_data;
      TextView textEmptyData = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyData == null) {
        break missingId;
      }

      // The root is cast only after both children are found. A root of another type throws
      // ClassCastException here.
      return new ItemPerfectStoreResultsTableEmptyBinding((ConstraintLayout) rootView, iconEmptyData,
          textEmptyData);
    }
    // Converts the failing id into a readable resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
