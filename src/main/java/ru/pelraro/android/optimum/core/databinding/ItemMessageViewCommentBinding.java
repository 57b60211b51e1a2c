/*
 * Wraps a comment-message row: a RelativeLayout root holding a date-time TextView and a text
 * TextView, both exposed as final fields. Callers can inflate the item_message_view_comment
 * layout, which passes its fresh root to bind. They can also call bind on a view already inflated
 * from that layout. bind does every lookup, so both routes fail the same way when a child is
 * absent.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemMessageViewCommentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView msgDateTime;

  @NonNull
  public final TextView msgText;

  private ItemMessageViewCommentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView msgDateTime, @NonNull TextView msgText) {
    this.rootView = rootView;
    this.msgDateTime = msgDateTime;
    this.msgText = msgText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageViewCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageViewCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, while the
    // parent still supplies layout params. Attaching is then done by hand below. If attachToParent
    // is true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_message_view_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageViewCommentBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported by name.
    int id;
    // Lookups run in field order and stop at the first miss. If both children are absent, only
    // msgDateTime is named in the error.
    missingId: {
      id = R.id.msgDateTime;
      TextView msgDateTime = ViewBindings.findChildViewById(rootView, id);
      if (msgDateTime == null) {
        break missingId;
      }

      id = R.id.msgText;
      TextView msgText = ViewBindings.findChildViewById(rootView, id);
      if (msgText == null) {
        break missingId;
      }

      // The cast runs only after both children are found; a root that is not a RelativeLayout
      // throws ClassCastException here.
      return new ItemMessageViewCommentBinding((RelativeLayout) rootView, msgDateTime, msgText);
    }
    // Reached only through a break, with id still holding the failed lookup. A missing msgText
    // yields a message ending in "id/msgText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
