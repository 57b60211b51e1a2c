/*
 * Wraps one row of a payments list: a LinearLayout root holding four TextViews (amount, document
 * date, document name, payment type), two AppCompatImageButtons (QR and cancel), an ImageView
 * marking payment, and two ImageButtons (print and print form). inflate creates item_payments_list
 * and hands its root to bind; bind also accepts a view inflated elsewhere from that layout. bind
 * checks all nine children in field order and throws on the first missing one. A returned binding
 * therefore always has every field set.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemPaymentsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final AppCompatImageButton btnQr;

  @NonNull
  public final AppCompatImageButton cancel;

  @NonNull
  public final TextView documentDate;

  @NonNull
  public final TextView documentName;

  @NonNull
  public final ImageView paid;

  @NonNull
  public final TextView paymentType;

  @NonNull
  public final ImageButton print;

  @NonNull
  public final ImageButton printForm;

  /**
   * Private, so the only source of instances is bind, after all nine views were found.
   */
  private ItemPaymentsListBinding(@NonNull LinearLayout rootView, @NonNull TextView amount,
      @NonNull AppCompatImageButton btnQr, @NonNull AppCompatImageButton cancel,
      @NonNull TextView documentDate, @NonNull TextView documentName, @NonNull ImageView paid,
      @NonNull TextView paymentType, @NonNull ImageButton print, @NonNull ImageButton printForm) {
    this.rootView = rootView;
    this.amount = amount;
    this.btnQr = btnQr;
    this.cancel = cancel;
    this.documentDate = documentDate;
    this.documentName = documentName;
    this.paid = paid;
    this.paymentType = paymentType;
    this.print = print;
    this.printForm = printForm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPaymentsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPaymentsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the row root; parent only supplies layout
    // params. Passing attachToParent true with a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_payments_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPaymentsListBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported by name.
    int id;
    // Lookup order decides which id is reported. If both cancel and print are missing, the block
    // breaks at cancel and print is never looked up.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      // The resource id uses the underscore form while the field is camel case. Error messages
      // report the resource name, so a missing QR button gives a message ending in "id/btn_qr",
      // not "btnQr".
      id = R.id.btn_qr;
      // The result is cast to AppCompatImageButton on assignment. A plain ImageButton under this
      // id throws ClassCastException, since it is not that subclass.
      AppCompatImageButton btnQr = ViewBindings.findChildViewById(rootView, id);
      if (btnQr == null) {
        break missingId;
      }

      id = R.id.cancel;
      AppCompatImageButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.document_date;
      TextView documentDate = ViewBindings.findChildViewById(rootView, id);
      if (documentDate == null) {
        break missingId;
      }

      id = R.id.document_name;
      TextView documentName = ViewBindings.findChildViewById(rootView, id);
      if (documentName == null) {
        break missingId;
      }

      id = R.id.paid;
      ImageView paid = ViewBindings.findChildViewById(rootView, id);
      if (paid == null) {
        break missingId;
      }

      id = R.id.payment_type;
      TextView paymentType = ViewBindings.findChildViewById(rootView, id);
      if (paymentType == null) {
        break missingId;
      }

      id = R.id.print;
      // Declared as ImageButton, so an AppCompatImageButton, which extends it, is also accepted
      // under the print id.
      ImageButton print = ViewBindings.findChildViewById(rootView, id);
      if (print == null) {
        break missingId;
      }

      id = R.id.printForm;
      ImageButton printForm = ViewBindings.findChildViewById(rootView, id);
      if (printForm == null) {
        break missingId;
      }

      // The root is cast only after every child is found; a root that is not a LinearLayout throws
      // ClassCastException.
      return new ItemPaymentsListBinding((LinearLayout) rootView, amount, btnQr, cancel,
          documentDate, documentName, paid, paymentType, print, printForm);
    }
    // id still holds the lookup that failed. A missing document date, for instance, gives a
    // message ending in "id/document_date".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
