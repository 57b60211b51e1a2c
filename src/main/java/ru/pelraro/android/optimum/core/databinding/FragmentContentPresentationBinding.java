/*
 * Binds the fragment_content_presentation layout. inflate builds the view tree, and bind finds the
 * info TextView, the keyboard FrameLayout and a ContextMenuRecyclerView by ID, stopping at the
 * first one that is absent. The views are stored in final public fields beside the LinearLayout
 * root that getRoot returns.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.baseui.view.ContextMenuRecyclerView;
import ru.pelraro.android.optimum.core.R;

public final class FragmentContentPresentationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infoString;

  @NonNull
  public final FrameLayout keyboard;

  @NonNull
  public final ContextMenuRecyclerView recyclerView;

  private FragmentContentPresentationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView infoString, @NonNull FrameLayout keyboard,
      @NonNull ContextMenuRecyclerView recyclerView) {
    this.rootView = rootView;
    this.infoString = infoString;
    this.keyboard = keyboard;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentPresentationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentPresentationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root and not the parent. Attaching
    // happens only through addView, and only when requested.
    View root = inflater.inflate(R.layout.fragment_content_presentation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentPresentationBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, in the order infoString, keyboard, recycler_view. On break it
    // still holds the ID that failed, which the code after the block reports.
    missingId: {
      id = R.id.infoString;
      TextView infoString = ViewBindings.findChildViewById(rootView, id);
      if (infoString == null) {
        break missingId;
      }

      id = R.id.keyboard;
      FrameLayout keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // The recycler_view child must be a ContextMenuRecyclerView. The result is assigned without
      // a type check, so a plain RecyclerView there throws ClassCastException.
      ContextMenuRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Succeeds only when the layout root is a LinearLayout.
      return new FragmentContentPresentationBinding((LinearLayout) rootView, infoString, keyboard,
          recyclerView);
    }
    // For example, a missing keyboard view is reported with a resource name ending in id/keyboard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
