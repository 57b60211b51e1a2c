/*
 * Binds one item layout of the recognition documents selection list: a LinearLayout root with a
 * check box and five text views. An instance comes from inflate, which builds the tree, or from
 * bind on an existing item view. bind finds the six children by id in order and throws at the
 * first missing one, so each field is non-null. Fields are final, so a binding stays tied to the
 * views it was built from.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("JavadocReference")
public final class DialogRecognotionDocsSelectItemBinding implements ViewBinding {
  /**
   * The view passed to bind, returned as-is by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same id name as the dialog's check box in DialogRecognitionDocsSelectBinding; each binding
   * searches only under its own root.
   */
  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView textClient;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textDocType;

  @NonNull
  public final TextView textNumber;

  @NonNull
  public final TextView textShowcase;

  /**
   * Parameter order must match the call in bind; the five TextView parameters share a type, so a
   * swap would compile.
   */
  private DialogRecognotionDocsSelectItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkbox, @NonNull TextView textClient, @NonNull TextView textDate,
      @NonNull TextView textDocType, @NonNull TextView textNumber,
      @NonNull TextView textShowcase) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.textClient = textClient;
    this.textDate = textDate;
    this.textDocType = textDocType;
    this.textNumber = textNumber;
    this.textShowcase = textShowcase;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecognotionDocsSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecognotionDocsSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the item root rather than the parent; the flag is
    // applied via addView afterwards.
    View root = inflater.inflate(R.layout.dialog_recognotion_docs_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecognotionDocsSelectItemBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one not found is reported by its resource name.
    int id;
    missingId: {
      // With six lookups, a layout missing text_number and text_showcase reports text_number, the
      // earlier of the two.
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.text_client;
      TextView textClient = ViewBindings.findChildViewById(rootView, id);
      if (textClient == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_doc_type;
      TextView textDocType = ViewBindings.findChildViewById(rootView, id);
      if (textDocType == null) {
        break missingId;
      }

      id = R.id.text_number;
      TextView textNumber = ViewBindings.findChildViewById(rootView, id);
      if (textNumber == null) {
        break missingId;
      }

      id = R.id.text_showcase;
      TextView textShowcase = ViewBindings.findChildViewById(rootView, id);
      if (textShowcase == null) {
        break missingId;
      }

      return new DialogRecognotionDocsSelectItemBinding((LinearLayout) rootView, checkbox, textClient,
          textDate, textDocType, textNumber, textShowcase);
    }
    // id is the one whose lookup returned null; getResourceName turns it into the package:id/entry
    // string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
