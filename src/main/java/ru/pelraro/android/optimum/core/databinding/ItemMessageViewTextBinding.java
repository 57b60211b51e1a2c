/*
 * Wraps a text-message detail view: a LinearLayout root with six TextViews for client, dates, main
 * text, an extended text and its header, and type. inflate creates the item_message_view_text
 * layout and hands its root to bind. bind can also be called on a view inflated elsewhere from the
 * same layout. Either way, a binding exists only once all six children have been found, so callers
 * may use every field without null checks.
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

public final class ItemMessageViewTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView msgClient;

  @NonNull
  public final TextView msgDates;

  @NonNull
  public final TextView msgText;

  @NonNull
  public final TextView msgTextExtended;

  @NonNull
  public final TextView msgTextExtendedHeader;

  @NonNull
  public final TextView msgType;

  /**
   * Private, so instances come only from bind, which passes six non-null children.
   */
  private ItemMessageViewTextBinding(@NonNull LinearLayout rootView, @NonNull TextView msgClient,
      @NonNull TextView msgDates, @NonNull TextView msgText,
      @NonNull TextView msgTextExtended, @NonNull TextView msgTextExtendedHeader,
      @NonNull TextView msgType) {
    this.rootView = rootView;
    this.msgClient = msgClient;
    this.msgDates = msgDates;
    this.msgText = msgText;
    this.msgTextExtended = msgTextExtended;
    this.msgTextExtendedHeader = msgTextExtendedHeader;
    this.msgType = msgType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageViewTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageViewTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root itself. With attachToParent
    // true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_message_view_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageViewTextBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported by name.
    int id;
    // The lookup order decides which id is reported when several are absent. If msgText and
    // msgType are both missing, the block breaks at msgText, and msgType is never looked up.
    missingId: {
      id = R.id.msgClient;
      TextView msgClient = ViewBindings.findChildViewById(rootView, id);
      if (msgClient == null) {
        break missingId;
      }

      id = R.id.msgDates;
      TextView msgDates = ViewBindings.findChildViewById(rootView, id);
      if (msgDates == null) {
        break missingId;
      }

      id = R.id.msgText;
      TextView msgText = ViewBindings.findChildViewById(rootView, id);
      if (msgText == null) {
        break missingId;
      }

      id = R.id.msgTextExtended;
      TextView msgTextExtended = ViewBindings.findChildViewById(rootView, id);
      if (msgTextExtended == null) {
        break missingId;
      }

      id = R.id.msgTextExtendedHeader;
      TextView msgTextExtendedHeader = ViewBindings.findChildViewById(rootView, id);
      if (msgTextExtendedHeader == null) {
        break missingId;
      }

      id = R.id.msgType;
      TextView msgType = ViewBindings.findChildViewById(rootView, id);
      if (msgType == null) {
        break missingId;
      }

      // The cast to LinearLayout happens after all six lookups; a root of another type throws
      // ClassCastException here.
      return new ItemMessageViewTextBinding((LinearLayout) rootView, msgClient, msgDates, msgText,
          msgTextExtended, msgTextExtendedHeader, msgType);
    }
    // id still holds the id of the lookup that failed, so a missing msgTextExtendedHeader produces
    // a message ending in "id/msgTextExtendedHeader".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
