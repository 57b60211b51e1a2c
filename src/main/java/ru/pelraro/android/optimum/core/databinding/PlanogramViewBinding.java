/*
 * Gives typed access to the planogram_view layout: a ConstraintLayout root with a ViewPager and a
 * zoom panel holding a seek bar. bind resolves the three children in the order pager, zoom_panel,
 * zoom_progress. It either returns a binding that holds all of them or throws for the first one it
 * cannot find.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import ru.pelraro.android.optimum.core.R;

public final class PlanogramViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ConstraintLayout zoomPanel;

  /**
   * Only the reference is held here; any range, progress or listener is up to the caller.
   */
  @NonNull
  public final AppCompatSeekBar zoomProgress;

  private PlanogramViewBinding(@NonNull ConstraintLayout rootView, @NonNull ViewPager pager,
      @NonNull ConstraintLayout zoomPanel, @NonNull AppCompatSeekBar zoomProgress) {
    this.rootView = rootView;
    this.pager = pager;
    this.zoomPanel = zoomPanel;
    this.zoomProgress = zoomProgress;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanogramViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlanogramViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the view is added by hand below, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.planogram_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlanogramViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Example: if pager is found but zoom_panel is not, the break leaves id at R.id.zoom_panel, so
    // zoom_progress is never searched for and the error names zoom_panel.
    missingId: {
      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.zoom_panel;
      ConstraintLayout zoomPanel = ViewBindings.findChildViewById(rootView, id);
      if (zoomPanel == null) {
        break missingId;
      }

      id = R.id.zoom_progress;
      AppCompatSeekBar zoomProgress = ViewBindings.findChildViewById(rootView, id);
      if (zoomProgress == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException after the
      // lookups succeed.
      return new PlanogramViewBinding((ConstraintLayout) rootView, pager, zoomPanel, zoomProgress);
    }
    // Resources are read only on this failure path, so a successful bind never resolves names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
