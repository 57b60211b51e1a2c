/*
 * Binds the fragment_countdown_timer layout, which needs one view: a TextView with ID timer under
 * a LinearLayout root. inflate builds the tree and hands it to bind, which throws if the timer
 * view is absent.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class FragmentCountdownTimerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView timer;

  private FragmentCountdownTimerBinding(@NonNull LinearLayout rootView, @NonNull TextView timer) {
    this.rootView = rootView;
    this.timer = timer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCountdownTimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCountdownTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root, and addView attaches it only when
    // requested.
    View root = inflater.inflate(R.layout.fragment_countdown_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCountdownTimerBinding bind(@NonNull View rootView) {
    // With only one required view there is no labelled block; the check throws directly with a
    // message ending in id/timer.
    int id = R.id.timer;
    TextView timer = ViewBindings.findChildViewById(rootView, id);
    if (timer == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The cast fails with ClassCastException unless the root is a LinearLayout.
    return new FragmentCountdownTimerBinding((LinearLayout) rootView, timer);
  }
}
