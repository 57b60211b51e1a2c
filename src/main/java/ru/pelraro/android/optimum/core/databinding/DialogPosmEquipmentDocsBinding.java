/*
 * Binds the equipment documents dialog layout: a LinearLayout root with a list and three text
 * views. inflate builds the view tree from the layout resource and hands it to bind. bind resolves
 * the four children in the fixed order listView, text_date, text_doc_name, text_status, stopping
 * at the first one absent. A returned binding therefore never holds a null field, and its fields
 * are final, so they keep pointing at the views found at bind time.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("JavadocReference")
public final class DialogPosmEquipmentDocsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listView;

  /**
   * Resolved by the same id name as in DialogPosmEquipmentDocsItemBinding, but here under the
   * dialog root.
   */
  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textDocName;

  @NonNull
  public final TextView textStatus;

  private DialogPosmEquipmentDocsBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listView, @NonNull TextView textDate, @NonNull TextView textDocName,
      @NonNull TextView textStatus) {
    this.rootView = rootView;
    this.listView = listView;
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
  public static DialogPosmEquipmentDocsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPosmEquipmentDocsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_posm_equipment_docs, parent, false);
    // The root is added only when asked, after inflating detached; attachToParent true needs a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPosmEquipmentDocsBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one not found is reported by its resource name.
    int id;
    missingId: {
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.text_date;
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

      return new DialogPosmEquipmentDocsBinding((LinearLayout) rootView, listView, textDate,
          textDocName, textStatus);
    }
    // If listView is absent the message names listView, even when the text views are missing too,
    // since lookup stops at the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
