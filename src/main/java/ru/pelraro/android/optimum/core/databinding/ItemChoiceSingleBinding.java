/*
 * Wraps item_choice_single, whose only view is its CheckedTextView root, so checktext and getRoot
 * both return that one view. No children are searched, and bind only checks and casts the view it
 * is given.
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

public final class ItemChoiceSingleBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView checktext;

  private ItemChoiceSingleBinding(@NonNull CheckedTextView rootView,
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
  public static ItemChoiceSingleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving the caller to add the returned root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChoiceSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_choice_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChoiceSingleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup is needed because the root is the checktext view; a root of another type fails
    // this cast with ClassCastException.
    CheckedTextView checktext = (CheckedTextView) rootView;

    return new ItemChoiceSingleBinding((CheckedTextView) rootView, checktext);
  }
}
