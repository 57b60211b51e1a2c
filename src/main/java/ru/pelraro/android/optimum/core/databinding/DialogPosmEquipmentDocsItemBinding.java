/*
 * Binds one row layout for the equipment documents list: a LinearLayout root with three text
 * views. A row is built with inflate or wrapped from an existing view with bind. Either way the
 * three views are found once by id and kept in final fields, and bind throws rather than return a
 * binding with a gap.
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

@SuppressWarnings("JavadocReference")
public final class DialogPosmEquipmentDocsItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same view object passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textDocName;

  @NonNull
  public final TextView textStatus;

  private DialogPosmEquipmentDocsItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textDate, @NonNull TextView textDocName, @NonNull TextView textStatus) {
    this.rootView = rootView;
    this.textDate = textDate;
    this.textDocName = textDocName;
    this.textStatus = textStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPosmEquipmentDocsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPosmEquipmentDocsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent here gives the row the parent's layout params without adding it, unless
    // attachToParent asks for that below.
    View root = inflater.inflate(R.layout.dialog_posm_equipment_docs_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPosmEquipmentDocsItemBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one not found is reported by its resource name.
    int id;
    missingId: {
      id = R.id.text_date;
      // First lookup; a missing text_date is reported before any later id is checked.
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_doc_name;
      TextView textDocName = ViewBindings.findChildViewById(rootView, id);
      if (textDocName == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      // Casting after the lookups means a non-LinearLayout root with all three children still
      // throws ClassCastException here.
      return new DialogPosmEquipmentDocsItemBinding((LinearLayout) rootView, textDate, textDocName,
          textStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
