/*
 * Binds the table_item_header layout, a RelativeLayout root with an icon and a text child, to
 * typed fields. inflate builds the tree and passes it to bind. bind checks the icon, then the
 * text, and throws for the first one absent. Unlike the item layout, the root is reachable only
 * through getRoot.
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

public final class TableItemHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView tableItemIcon;

  @NonNull
  public final TextView tableItemText;

  private TableItemHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView tableItemIcon, @NonNull TextView tableItemText) {
    this.rootView = rootView;
    this.tableItemIcon = tableItemIcon;
    this.tableItemText = tableItemText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent's layout parameters apply. A true attachToParent
    // requires a non-null parent for the addView call below.
    View root = inflater.inflate(R.layout.table_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableItemHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // id always holds the id being searched for, so breaking out of this block tells the code
    // below which child was absent.
    missingId: {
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

      // The root is cast only after both children are found. A root of the wrong type with a
      // missing child therefore reports the missing id rather than a ClassCastException.
      return new TableItemHeaderBinding((RelativeLayout) rootView, tableItemIcon, tableItemText);
    }
    // Turns the numeric id into its resource name, for example ending in table_item_icon when the
    // first lookup fails, so the exception names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
