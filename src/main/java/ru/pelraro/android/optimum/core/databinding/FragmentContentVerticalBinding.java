/*
 * Binds the fragment_content_vertical layout. inflate builds the tree, and bind resolves the
 * previous and next ImageButtons, a title TextView, the keyboard FrameLayout and a ListView by ID.
 * An absent view stops binding with a NullPointerException that carries the view's resource name.
 * Otherwise the views are stored in final fields next to the LinearLayout root.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class FragmentContentVerticalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton headerNext;

  @NonNull
  public final ImageButton headerPrev;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final FrameLayout keyboard;

  @NonNull
  public final ListView list;

  private FragmentContentVerticalBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton headerNext, @NonNull ImageButton headerPrev,
      @NonNull TextView headerTitle, @NonNull FrameLayout keyboard, @NonNull ListView list) {
    this.rootView = rootView;
    this.headerNext = headerNext;
    this.headerPrev = headerPrev;
    this.headerTitle = headerTitle;
    this.keyboard = keyboard;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without LayoutParams from a container, and the caller must
    // attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind expects, not the
    // parent. addView attaches it afterwards when asked.
    View root = inflater.inflate(R.layout.fragment_content_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentVerticalBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order headerNext, headerPrev, headerTitle, keyboard, list. When several
    // views are missing, only the first in this order is reported.
    missingId: {
      id = R.id.headerNext;
      ImageButton headerNext = ViewBindings.findChildViewById(rootView, id);
      if (headerNext == null) {
        break missingId;
      }

      id = R.id.headerPrev;
      ImageButton headerPrev = ViewBindings.findChildViewById(rootView, id);
      if (headerPrev == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.keyboard;
      FrameLayout keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other type throws ClassCastException.
      return new FragmentContentVerticalBinding((LinearLayout) rootView, headerNext, headerPrev,
          headerTitle, keyboard, list);
    }
    // For example, a missing headerTitle view is reported with a name ending in id/headerTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
