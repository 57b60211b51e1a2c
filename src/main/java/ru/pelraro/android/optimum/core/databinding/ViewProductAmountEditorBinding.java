/*
 * Holds typed references to the product amount editor layout: two image buttons and two text views
 * under a ConstraintLayout root. The inflate overloads build the layout and hand its root to bind.
 * Callers may also pass an already inflated root straight to bind. bind looks each child up by ID
 * in a fixed order and throws on the first one it cannot find, so an instance exists only when all
 * four views were found.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

/**
 * Every view field is final and set once by the private constructor, which only bind calls, so a
 * binding never changes after creation.
 */
@SuppressWarnings("ALL")
public final class ViewProductAmountEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton minus;

  @NonNull
  public final AppCompatImageButton plus;

  @NonNull
  public final AppCompatTextView text;

  @NonNull
  public final AppCompatTextView text2;

  private ViewProductAmountEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton minus, @NonNull AppCompatImageButton plus,
      @NonNull AppCompatTextView text, @NonNull AppCompatTextView text2) {
    this.rootView = rootView;
    this.minus = minus;
    this.plus = plus;
    this.text = text;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProductAmountEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProductAmountEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from parent
    // without adding the view; attaching is done below, so the returned root is the inflated
    // layout either way.
    View root = inflater.inflate(R.layout.view_product_amount_editor, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProductAmountEditorBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID currently being looked up, so after a break it names the first
    // missing view; the lookups run minus, plus, text, then text2.
    missingId: {
      id = R.id.minus;
      AppCompatImageButton minus = ViewBindings.findChildViewById(rootView, id);
      if (minus == null) {
        break missingId;
      }

      id = R.id.plus;
      AppCompatImageButton plus = ViewBindings.findChildViewById(rootView, id);
      if (plus == null) {
        break missingId;
      }

      id = R.id.text;
      AppCompatTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.text2;
      AppCompatTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      return new ViewProductAmountEditorBinding((ConstraintLayout) rootView, minus, plus, text,
          text2);
    }
    // getResourceName turns the numeric ID into its full name in package:type/entry form, so the
    // message says which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
