/*
 * Binds the recognition_progress_dialog layout, whose root is a ConstraintLayout. The layout holds
 * two progress bars, a message and percent text, a custom animation image, and the
 * ConstraintLayout helpers Barrier and Group. As in the other bindings, inflate creates the layout
 * and delegates to bind, which checks eight ids in order and throws on the first missing one.
 * Otherwise it returns an object whose final fields point at those views.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.ui.view.RecognitionProgressImage;

public final class RecognitionProgressDialogBinding implements ViewBinding {
  /**
   * Root ConstraintLayout, returned by getRoot; its type differs from the RelativeLayout roots of
   * the other bindings.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier and Group are ConstraintLayout helper widgets that reference other views by id. Here
   * they are bound only so callers can reach them.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView message;

  @NonNull
  public final ProgressBar progress;

  /**
   * A Group's visibility is applied by ConstraintLayout to the views it references, so changing
   * this field's visibility affects those views, not only the Group itself.
   */
  @NonNull
  public final Group progressAnimation;

  /**
   * Custom image view from the recognition ui view package; the view under this id must be of that
   * class.
   */
  @NonNull
  public final RecognitionProgressImage progressAnimationImage;

  @NonNull
  public final Space progressAnimationSpace;

  /**
   * progress and progressCircle are two separate ProgressBars with different ids, both required.
   */
  @NonNull
  public final ProgressBar progressCircle;

  @NonNull
  public final TextView progressPercent;

  /**
   * Private constructor, reached only from bind once all eight views are non-null.
   */
  private RecognitionProgressDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull TextView message, @NonNull ProgressBar progress,
      @NonNull Group progressAnimation, @NonNull RecognitionProgressImage progressAnimationImage,
      @NonNull Space progressAnimationSpace, @NonNull ProgressBar progressCircle,
      @NonNull TextView progressPercent) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.message = message;
    this.progress = progress;
    this.progressAnimation = progressAnimation;
    this.progressAnimationImage = progressAnimationImage;
    this.progressAnimationSpace = progressAnimationSpace;
    this.progressCircle = progressCircle;
    this.progressPercent = progressPercent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecognitionProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecognitionProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so root is the ConstraintLayout itself, which bind casts.
    View root = inflater.inflate(R.layout.recognition_progress_dialog, parent, false);
    if (attachToParent) {
      // Called only when attachToParent is true, in which case parent has to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecognitionProgressDialogBinding bind(@NonNull View rootView) {
    int id;
    // The block ends either in a return or by a break that leaves id naming the failed view.
    missingId: {
      id = R.id.barrier;
      // The first lookup: a missing barrier is reported before any other absent id.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressAnimation;
      Group progressAnimation = ViewBindings.findChildViewById(rootView, id);
      if (progressAnimation == null) {
        break missingId;
      }

      id = R.id.progressAnimationImage;
      RecognitionProgressImage progressAnimationImage = ViewBindings.findChildViewById(rootView, id);
      if (progressAnimationImage == null) {
        break missingId;
      }

      id = R.id.progressAnimationSpace;
      Space progressAnimationSpace = ViewBindings.findChildViewById(rootView, id);
      if (progressAnimationSpace == null) {
        break missingId;
      }

      id = R.id.progressCircle;
      ProgressBar progressCircle = ViewBindings.findChildViewById(rootView, id);
      if (progressCircle == null) {
        break missingId;
      }

      id = R.id.progress_percent;
      TextView progressPercent = ViewBindings.findChildViewById(rootView, id);
      if (progressPercent == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; a layout with another top view type throws
      // ClassCastException here.
      return new RecognitionProgressDialogBinding((ConstraintLayout) rootView, barrier, message,
          progress, progressAnimation, progressAnimationImage, progressAnimationSpace,
          progressCircle, progressPercent);
    }
    // Reached only after a break. The failed id's resource name goes into the message, and no
    // partial binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
