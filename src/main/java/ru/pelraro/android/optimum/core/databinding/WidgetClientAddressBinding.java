/*
 * Binds the client address widget: a TextView for the address and a FrameLayout map container
 * under a LinearLayout root. The inflate overloads inflate the layout and pass the root to bind.
 * bind finds address, then map_container, and throws naming whichever it finds missing first.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("ALL")
public final class WidgetClientAddressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final FrameLayout mapContainer;

  private WidgetClientAddressBinding(@NonNull LinearLayout rootView, @NonNull TextView address,
      @NonNull FrameLayout mapContainer) {
    this.rootView = rootView;
    this.address = address;
    this.mapContainer = mapContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetClientAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetClientAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout's own root; the optional attach below requires parent
    // to be non-null.
    View root = inflater.inflate(R.layout.widget_client_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetClientAddressBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup share one throw; id keeps the ID being searched
    // so the message is accurate.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new WidgetClientAddressBinding((LinearLayout) rootView, address, mapContainer);
    }
    // Turns the numeric ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
