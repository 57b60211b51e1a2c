/*
 * Binds the widget_team_visits layout: a LinearLayout root holding left and right ImageButtons and
 * an ExtendedViewPager. inflate loads the layout, optionally attaches it, and passes the root to
 * bind. bind looks up the three children in a fixed order and stores them in final public fields
 * for the caller to wire up.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.baseui.view.ExtendedViewPager;
import ru.pelraro.android.optimum.core.R;

public final class WidgetTeamVisitsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton left;

  @NonNull
  public final ImageButton right;

  @NonNull
  public final ExtendedViewPager viewPager;

  private WidgetTeamVisitsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton left,
      @NonNull ImageButton right, @NonNull ExtendedViewPager viewPager) {
    this.rootView = rootView;
    this.left = left;
    this.right = right;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTeamVisitsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTeamVisitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the call returns the inflated root for bind, not the parent.
    View root = inflater.inflate(R.layout.widget_team_visits, parent, false);
    // A true flag needs a non-null parent, because the view is added to it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTeamVisitsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup overwrites id before it runs, so a break leaves id holding the first missing
    // view. For example, if left and right are found but viewPager is not, the exception names the
    // resource for R.id.viewPager and the found buttons are dropped.
    missingId: {
      id = R.id.left;
      ImageButton left = ViewBindings.findChildViewById(rootView, id);
      if (left == null) {
        break missingId;
      }

      id = R.id.right;
      ImageButton right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ExtendedViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout root is not a LinearLayout.
      return new WidgetTeamVisitsBinding((LinearLayout) rootView, left, right, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
