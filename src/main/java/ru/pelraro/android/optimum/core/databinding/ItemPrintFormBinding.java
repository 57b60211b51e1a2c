/*
 * Binds the item_print_form layout: a RelativeLayout root holding an image, an image button and
 * two text views. inflate creates the tree and passes it to bind, which finds the four children in
 * order and throws on the first one missing. The two text views are looked up by the platform ids
 * android.R.id.text1 and text2 rather than by this module's R ids, so the layout must declare them
 * with those ids.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemPrintFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageButton print;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  /**
   * Reached only from bind, once all four views have been found.
   */
  private ItemPrintFormBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon1,
      @NonNull ImageButton print, @NonNull TextView text1, @NonNull TextView text2) {
    this.rootView = rootView;
    this.icon1 = icon1;
    this.print = print;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPrintFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a root with no parent and no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPrintFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; attaching happens in the next step
    // when requested.
    View root = inflater.inflate(R.layout.item_print_form, parent, false);
    // A true flag with a null parent fails on the addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrintFormBinding bind(@NonNull View rootView) {
    int id;
    // The id set before each lookup survives the break, so the throw below reports the first view
    // that was not found.
    missingId: {
      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.print;
      ImageButton print = ViewBindings.findChildViewById(rootView, id);
      if (print == null) {
        break missingId;
      }

      // A framework id, not a module id, so getResourceName below returns a name in the android
      // package if this view is missing.
      id = android.R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = android.R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout. The cast runs only after
      // all lookups succeed.
      return new ItemPrintFormBinding((RelativeLayout) rootView, icon1, print, text1, text2);
    }
    // Reached only after a break. It resolves the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
