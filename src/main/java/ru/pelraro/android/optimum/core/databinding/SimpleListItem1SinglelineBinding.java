/*
 * Gives typed access to the simple_list_item_1_singleline layout, whose root view is itself the
 * TextView exposed as text1. Both inflate overloads build the tree and pass it to bind, which
 * casts the root directly instead of searching for a child.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;

public final class SimpleListItem1SinglelineBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private SimpleListItem1SinglelineBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleListItem1SinglelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleListItem1SinglelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the parent only supplies layout
    // parameters. Attaching happens just below, and a true flag with a null parent throws there.
    View root = inflater.inflate(R.layout.simple_list_item_1_singleline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleListItem1SinglelineBinding bind(@NonNull View rootView) {
    // Fails fast with the parameter name as the message before the root is cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a TextView or this cast throws ClassCastException. rootView and text1 then
    // refer to the same object.
    TextView _text1 = (TextView) rootView;
    return new SimpleListItem1SinglelineBinding((TextView) rootView, _text1);
  }
}
