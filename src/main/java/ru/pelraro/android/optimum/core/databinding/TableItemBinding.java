/*
 * Binds the table_item layout, a LinearLayout root with an icon child and a text child, to typed
 * fields. inflate builds the tree from the layout resource and hands it to bind. bind looks up
 * each required child by id in a fixed order, then either returns a complete binding or throws
 * naming the first id it could not find.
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

public final class TableItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root view. bind takes it from the root cast rather than from a child
   * lookup.
   */
  @NonNull
  public final LinearLayout tableItemBack;

  @NonNull
  public final ImageView tableItemIcon;

  @NonNull
  public final TextView tableItemText;

  private TableItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout tableItemBack,
      @NonNull ImageView tableItemIcon, @NonNull TextView tableItemText) {
    this.rootView = rootView;
    this.tableItemBack = tableItemBack;
    this.tableItemIcon = tableItemIcon;
    this.tableItemText = tableItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the layout parameters here. Attaching is a separate step
    // so that bind always receives the inflated root.
    View root = inflater.inflate(R.layout.table_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each lookup writes its id into id before searching, so a break leaves the id that failed. A
    // successful pass returns from inside the block and never reaches the throw.
    missingId: {
      // A root that is not a LinearLayout throws ClassCastException here, before any child is
      // looked up.
      LinearLayout tableItemBack = (LinearLayout) rootView;
      id = R.id.table_item_icon;
      ImageView tableItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (tableItemIcon == null) {
        break missingId;
      }

      id = R.id.table_item_text;
      TextView tableItemText = ViewBindings.findChildViewById(rootView, id);
      if (tableItemText == null) {
        break missingId;
      }

      return new TableItemBinding((LinearLayout) rootView, tableItemBack, tableItemIcon,
          tableItemText);
    }
    // Example: the icon is found but the text is not, so id is still R.id.table_item_text and the
    // message ends with that id's full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
