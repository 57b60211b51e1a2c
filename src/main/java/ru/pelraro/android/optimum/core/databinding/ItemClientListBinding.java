/*
 * Binds the item_client_list row, a RelativeLayout root holding three TextViews, an ImageView and
 * a plain View, each exposed as a final field. inflate builds the row and calls bind, which looks
 * up the five children in a fixed order. bind either constructs the binding with all of them or
 * throws naming the first absent id. Callers then set row content through the fields without
 * further lookups.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemClientListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView exid;

  @NonNull
  public final ImageView icon;

  /**
   * Typed as plain View, so the layout may use any view class for this id and callers get only
   * View methods.
   */
  @NonNull
  public final View mark;

  @NonNull
  public final TextView title;

  private ItemClientListBinding(@NonNull RelativeLayout rootView, @NonNull TextView address,
      @NonNull TextView exid, @NonNull ImageView icon, @NonNull View mark,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.address = address;
    this.exid = exid;
    this.icon = icon;
    this.mark = mark;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClientListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClientListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_client_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClientListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The first missing child ends the search: for a row lacking both exid and title, id holds
    // R.id.exid and title is never looked up.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.exid;
      TextView exid = ViewBindings.findChildViewById(rootView, id);
      if (exid == null) {
        break missingId;
      }

      id = R.id.icon;
      // The generic lookup is cast to the assigned type here, so a view with this id that is not
      // an ImageView fails with ClassCastException.
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.mark;
      View mark = ViewBindings.findChildViewById(rootView, id);
      if (mark == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemClientListBinding((RelativeLayout) rootView, address, exid, icon, mark, title);
    }
    // The id is resolved to its name only on the failure path, so a successful bind performs no
    // resource name lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
