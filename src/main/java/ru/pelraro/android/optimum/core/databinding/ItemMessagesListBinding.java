/*
 * Wraps one row of a message list: a LinearLayout root holding six TextViews (client, date-time,
 * dates, status, text, type) and three ImageViews (status icon, type icon, unread marker). inflate
 * creates item_messages_list and hands its root to bind; bind also accepts a view inflated
 * elsewhere from that layout. bind checks the nine children in a fixed order and fails on the
 * first absent one. As a result, a returned binding always has every field set.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemMessagesListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView msgClient;

  @NonNull
  public final TextView msgDateTime;

  @NonNull
  public final TextView msgDates;

  @NonNull
  public final TextView msgStatus;

  @NonNull
  public final ImageView msgStatusIcon;

  @NonNull
  public final TextView msgText;

  @NonNull
  public final TextView msgType;

  @NonNull
  public final ImageView msgTypeIcon;

  @NonNull
  public final ImageView unreadIcon;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked all
   * nine views.
   */
  private ItemMessagesListBinding(@NonNull LinearLayout rootView, @NonNull TextView msgClient,
      @NonNull TextView msgDateTime, @NonNull TextView msgDates, @NonNull TextView msgStatus,
      @NonNull ImageView msgStatusIcon, @NonNull TextView msgText, @NonNull TextView msgType,
      @NonNull ImageView msgTypeIcon, @NonNull ImageView unreadIcon) {
    this.rootView = rootView;
    this.msgClient = msgClient;
    this.msgDateTime = msgDateTime;
    this.msgDates = msgDates;
    this.msgStatus = msgStatus;
    this.msgStatusIcon = msgStatusIcon;
    this.msgText = msgText;
    this.msgType = msgType;
    this.msgTypeIcon = msgTypeIcon;
    this.unreadIcon = unreadIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessagesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessagesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the row root rather than the parent, whose
    // layout params still apply. Passing attachToParent true with a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.item_messages_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessagesListBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported by name.
    int id;
    // The nine lookups follow the field order. For example, a layout lacking only unreadIcon
    // passes eight lookups and then breaks at the ninth.
    missingId: {
      id = R.id.msgClient;
      TextView msgClient = ViewBindings.findChildViewById(rootView, id);
      if (msgClient == null) {
        break missingId;
      }

      id = R.id.msgDateTime;
      TextView msgDateTime = ViewBindings.findChildViewById(rootView, id);
      if (msgDateTime == null) {
        break missingId;
      }

      id = R.id.msgDates;
      TextView msgDates = ViewBindings.findChildViewById(rootView, id);
      if (msgDates == null) {
        break missingId;
      }

      id = R.id.msgStatus;
      TextView msgStatus = ViewBindings.findChildViewById(rootView, id);
      if (msgStatus == null) {
        break missingId;
      }

      id = R.id.msgStatusIcon;
      // The generic result is cast to the declared type on assignment. If the msgStatusIcon id
      // sits on a view that is not an ImageView, ClassCastException is thrown here rather than a
      // missing-view error.
      ImageView msgStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (msgStatusIcon == null) {
        break missingId;
      }

      id = R.id.msgText;
      TextView msgText = ViewBindings.findChildViewById(rootView, id);
      if (msgText == null) {
        break missingId;
      }

      id = R.id.msgType;
      TextView msgType = ViewBindings.findChildViewById(rootView, id);
      if (msgType == null) {
        break missingId;
      }

      id = R.id.msgTypeIcon;
      ImageView msgTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (msgTypeIcon == null) {
        break missingId;
      }

      id = R.id.unreadIcon;
      ImageView unreadIcon = ViewBindings.findChildViewById(rootView, id);
      if (unreadIcon == null) {
        break missingId;
      }

      // The root cast runs after every child is found; a root that is not a LinearLayout throws
      // ClassCastException.
      return new ItemMessagesListBinding((LinearLayout) rootView, msgClient, msgDateTime, msgDates,
          msgStatus, msgStatusIcon, msgText, msgType, msgTypeIcon, unreadIcon);
    }
    // id holds the id that failed, so a missing msgTypeIcon gives a message ending in
    // "id/msgTypeIcon".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
