/*
 * Wraps the PIN entry dialog layout, a LinearLayout root with two text views and an edit field, as
 * typed references. Both inflate overloads end in bind, which looks up each child by id and throws
 * if one is absent, so every constructed binding holds three non-null views.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("JavadocReference")
public final class DialogPinInsertBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout; bind throws ClassCastException if the root is
   * another type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView dateTitle;

  @NonNull
  public final EditText pin;

  private DialogPinInsertBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull TextView dateTitle, @NonNull EditText pin) {
    this.rootView = rootView;
    this.date = date;
    this.dateTitle = dateTitle;
    this.pin = pin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinInsertBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinInsertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding by hand below keeps the parent's layout params while leaving
    // attaching to the flag; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_pin_insert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinInsertBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one not found is reported by its resource name.
    int id;
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.dateTitle;
      TextView dateTitle = ViewBindings.findChildViewById(rootView, id);
      if (dateTitle == null) {
        break missingId;
      }

      id = R.id.pin;
      EditText pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      return new DialogPinInsertBinding((LinearLayout) rootView, date, dateTitle, pin);
    }
    // id still holds the id that failed, so the message names the first missing view in lookup
    // order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
