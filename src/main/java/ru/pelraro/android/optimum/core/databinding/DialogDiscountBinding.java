/*
 * Wraps the dialog_discount layout, a LinearLayout root with an EditText, dlg_discount_percent,
 * and a CheckBox, dlg_discount_setmax. inflate builds the tree, and bind resolves both into final
 * public fields, refusing to build a binding when either is absent.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class DialogDiscountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText dlgDiscountPercent;

  @NonNull
  public final CheckBox dlgDiscountSetmax;

  private DialogDiscountBinding(@NonNull LinearLayout rootView,
      @NonNull EditText dlgDiscountPercent, @NonNull CheckBox dlgDiscountSetmax) {
    this.rootView = rootView;
    this.dlgDiscountPercent = dlgDiscountPercent;
    this.dlgDiscountSetmax = dlgDiscountSetmax;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDiscountBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the parent supplies layout params only. Attaching is the addView below,
    // which fails with NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.dialog_discount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDiscountBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The percent field is looked up first, and a break leaves id on the failed lookup. So a
    // layout with the field but no checkbox reports R.id.dlg_discount_setmax.
    missingId: {
      id = R.id.dlg_discount_percent;
      EditText dlgDiscountPercent = ViewBindings.findChildViewById(rootView, id);
      if (dlgDiscountPercent == null) {
        break missingId;
      }

      id = R.id.dlg_discount_setmax;
      CheckBox dlgDiscountSetmax = ViewBindings.findChildViewById(rootView, id);
      if (dlgDiscountSetmax == null) {
        break missingId;
      }

      return new DialogDiscountBinding((LinearLayout) rootView, dlgDiscountPercent,
          dlgDiscountSetmax);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
