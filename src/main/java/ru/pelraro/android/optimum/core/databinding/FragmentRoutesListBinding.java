/*
 * Wraps the fragment_routes_list layout: a LinearLayout root holding an info text, a list, a
 * progress bar and a plain view named forContextMenu. The inflate overloads inflate the layout and
 * hand the root to bind. bind finds all four children by id in order and throws with the id of the
 * first one missing.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class FragmentRoutesListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any view class in the layout under this id is accepted.
   */
  @NonNull
  public final View forContextMenu;

  @NonNull
  public final TextView infoString;

  @NonNull
  public final ListView list;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentRoutesListBinding(@NonNull LinearLayout rootView, @NonNull View forContextMenu,
      @NonNull TextView infoString, @NonNull ListView list, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.forContextMenu = forContextMenu;
    this.infoString = infoString;
    this.list = list;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoutesListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoutesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_routes_list, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoutesListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    missingId: {
      // The first check, so if several views are missing the reported id is forContextMenu.
      id = R.id.forContextMenu;
      View forContextMenu = ViewBindings.findChildViewById(rootView, id);
      if (forContextMenu == null) {
        break missingId;
      }

      id = R.id.infoString;
      TextView infoString = ViewBindings.findChildViewById(rootView, id);
      if (infoString == null) {
        break missingId;
      }

      // The list uses the platform's android.R.id.list id rather than one from this module.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The progress bar is checked last; it is reported only when the three views before it were
      // all found.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException unless the layout root is a LinearLayout.
      return new FragmentRoutesListBinding((LinearLayout) rootView, forContextMenu, infoString,
          list, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
