/*
 * Wraps a status row: a LinearLayout root holding the msgStatus TextView. It is built either by
 * inflating item_message_view_status or by binding an existing view. Inflation always ends in
 * bind, which is the only place the child is checked.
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

public final class ItemMessageViewStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView msgStatus;

  private ItemMessageViewStatusBinding(@NonNull LinearLayout rootView,
      @NonNull TextView msgStatus) {
    this.rootView = rootView;
    this.msgStatus = msgStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageViewStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageViewStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the call returns its own root; parent, when given, only
    // provides layout params until addView attaches it. A null parent with attachToParent true
    // makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_message_view_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageViewStatusBinding bind(@NonNull View rootView) {
    int id = R.id.msgStatus;
    TextView msgStatus = ViewBindings.findChildViewById(rootView, id);
    // With a single child there is no labelled block: a miss is reported at once, with a message
    // ending in "id/msgStatus".
    if (msgStatus == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    // rootView must be a LinearLayout; anything else throws ClassCastException.
    return new ItemMessageViewStatusBinding((LinearLayout) rootView, msgStatus);
  }
}
