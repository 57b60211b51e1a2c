/*
 * Binds the client info widget, which shows five text views for address, contact, exid, name and
 * phone under a LinearLayout root. The inflate overloads inflate the layout and pass its root to
 * bind. bind resolves all five by ID in a fixed order and throws on the first one missing, so a
 * returned binding always has all five set.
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

@SuppressWarnings("ALL")
public final class WidgetClientInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView contact;

  @NonNull
  public final TextView exid;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView phone;

  private WidgetClientInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView address,
      @NonNull TextView contact, @NonNull TextView exid, @NonNull TextView name,
      @NonNull TextView phone) {
    this.rootView = rootView;
    this.address = address;
    this.contact = contact;
    this.exid = exid;
    this.name = name;
    this.phone = phone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetClientInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetClientInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so its own root comes back for bind; with attachToParent
    // true, parent is then required to be non-null.
    View root = inflater.inflate(R.layout.widget_client_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetClientInfoBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is address, contact, exid, name, phone; if both contact and phone were absent,
    // the error would name contact, because the search stops at the first null.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.exid;
      TextView exid = ViewBindings.findChildViewById(rootView, id);
      if (exid == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root must be a LinearLayout for the
      // cast.
      return new WidgetClientInfoBinding((LinearLayout) rootView, address, contact, exid, name,
          phone);
    }
    // id holds the first ID with no matching view, and getResourceName turns it into a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
