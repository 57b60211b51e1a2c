/*
 * Wraps a layout whose only view is a CheckedTextView serving as the root. bind does no child
 * lookup: the same object becomes both the root and the checktext field.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;

public final class ItemMultipleChoiceBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView checktext;

  private ItemMultipleChoiceBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView checktext) {
    this.rootView = rootView;
    this.checktext = checktext;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultipleChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultipleChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the CheckedTextView itself is returned. A null parent with
    // attachToParent true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_multiple_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultipleChoiceBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null rootView would be stored in the
    // binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // checktext is the root object itself. A root that is not a CheckedTextView throws
    // ClassCastException.
    CheckedTextView checktext = (CheckedTextView) rootView;

    return new ItemMultipleChoiceBinding((CheckedTextView) rootView, checktext);
  }
}
