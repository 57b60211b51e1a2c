/*
 * Wraps the dialog_create_message layout, a LinearLayout root holding two Spinners and an
 * EditText. inflate builds the tree, and bind resolves the client spinner, the text field and the
 * type spinner, in that order, into final public fields, failing on the first one that is absent.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class DialogCreateMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner createMessageClient;

  @NonNull
  public final EditText createMessageText;

  @NonNull
  public final Spinner createMessageType;

  private DialogCreateMessageBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner createMessageClient, @NonNull EditText createMessageText,
      @NonNull Spinner createMessageType) {
    this.rootView = rootView;
    this.createMessageClient = createMessageClient;
    this.createMessageText = createMessageText;
    this.createMessageType = createMessageType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is inflated without container layout params and not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params, with attach false. Attachment is
    // the explicit addView below, which throws NullPointerException if parent is null while
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_create_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateMessageBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // id tracks the lookup in progress, so after a break it names the failing view. For example,
    // if the client and text views are found but create_message_type is missing, the message names
    // R.id.create_message_type.
    missingId: {
      id = R.id.create_message_client;
      Spinner createMessageClient = ViewBindings.findChildViewById(rootView, id);
      if (createMessageClient == null) {
        break missingId;
      }

      id = R.id.create_message_text;
      EditText createMessageText = ViewBindings.findChildViewById(rootView, id);
      if (createMessageText == null) {
        break missingId;
      }

      id = R.id.create_message_type;
      Spinner createMessageType = ViewBindings.findChildViewById(rootView, id);
      if (createMessageType == null) {
        break missingId;
      }

      // Arguments follow the field order client, text, type. A root that is not a LinearLayout
      // throws ClassCastException here.
      return new DialogCreateMessageBinding((LinearLayout) rootView, createMessageClient,
          createMessageText, createMessageType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
