/*
 * Holds typed references to the eleven named views of the planogram_page_view layout under a
 * RelativeLayout root: an image viewer, a sliding panel with its drag view, title, description,
 * scroll and table, a thumb image and a snack bar with its title and subtitle. inflate builds the
 * view tree and hands its root to bind, which looks up each view by id in a fixed order. The
 * binding is built only when every lookup succeeds. Otherwise the first absent id becomes a
 * NullPointerException naming that resource. The class holds references only and adds no
 * behaviour.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ru.pelraro.android.optimum.core.R;

public final class PlanogramPageViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final NestedScrollView descriptionScroll;

  @NonNull
  public final ConstraintLayout dragView;

  /**
   * SubsamplingScaleImageView from the subsampling-scale-image-view library draws large images in
   * tiles and supports pan and zoom.
   */
  @NonNull
  public final SubsamplingScaleImageView imageView;

  /**
   * SlidingUpPanelLayout from the sliding-up-panel library hosts a panel that the user drags up
   * from the bottom edge.
   */
  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  @NonNull
  public final ConstraintLayout snackBar;

  @NonNull
  public final TableLayout table;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvSnackbarSubtitle;

  @NonNull
  public final TextView tvSnackbarTitle;

  private PlanogramPageViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView description, @NonNull NestedScrollView descriptionScroll,
      @NonNull ConstraintLayout dragView, @NonNull SubsamplingScaleImageView imageView,
      @NonNull SlidingUpPanelLayout slidingLayout, @NonNull ConstraintLayout snackBar,
      @NonNull TableLayout table, @NonNull ImageView thumb, @NonNull TextView title,
      @NonNull TextView tvSnackbarSubtitle, @NonNull TextView tvSnackbarTitle) {
    this.rootView = rootView;
    this.description = description;
    this.descriptionScroll = descriptionScroll;
    this.dragView = dragView;
    this.imageView = imageView;
    this.slidingLayout = slidingLayout;
    this.snackBar = snackBar;
    this.table = table;
    this.thumb = thumb;
    this.title = title;
    this.tvSnackbarSubtitle = tvSnackbarSubtitle;
    this.tvSnackbarTitle = tvSnackbarTitle;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanogramPageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlanogramPageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so layout params come from the parent without attaching
    // twice; the optional addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.planogram_page_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlanogramPageViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each failed lookup breaks to the throw below, and reaching the return means
    // all eleven views were found. Example: if description and descriptionScroll exist but
    // dragView does not, id still holds R.id.dragView at the break, so the message names dragView
    // and the later ids are never looked up.
    missingId: {
      id = R.id.description;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when no view carries the id.
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.descriptionScroll;
      NestedScrollView descriptionScroll = ViewBindings.findChildViewById(rootView, id);
      if (descriptionScroll == null) {
        break missingId;
      }

      id = R.id.dragView;
      ConstraintLayout dragView = ViewBindings.findChildViewById(rootView, id);
      if (dragView == null) {
        break missingId;
      }

      id = R.id.imageView;
      SubsamplingScaleImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.sliding_layout;
      SlidingUpPanelLayout slidingLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingLayout == null) {
        break missingId;
      }

      id = R.id.snackBar;
      ConstraintLayout snackBar = ViewBindings.findChildViewById(rootView, id);
      if (snackBar == null) {
        break missingId;
      }

      id = R.id.table;
      TableLayout table = ViewBindings.findChildViewById(rootView, id);
      if (table == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvSnackbarSubtitle;
      TextView tvSnackbarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSnackbarSubtitle == null) {
        break missingId;
      }

      id = R.id.tvSnackbarTitle;
      TextView tvSnackbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSnackbarTitle == null) {
        break missingId;
      }

      // The root is cast only now, so a root that is not a RelativeLayout throws
      // ClassCastException even when every child was found.
      return new PlanogramPageViewBinding((RelativeLayout) rootView, description,
          descriptionScroll, dragView, imageView, slidingLayout, snackBar, table, thumb, title,
          tvSnackbarSubtitle, tvSnackbarTitle);
    }
    // getResourceName gives the full package:type/entry name, which makes the message point at the
    // exact id in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
