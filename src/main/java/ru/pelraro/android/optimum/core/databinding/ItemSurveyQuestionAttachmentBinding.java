/*
 * Inflates or wraps item_survey_question_attachment, a FrameLayout holding one image view, and
 * returns a binding that exposes it. Every path goes through bind, which fails when the image is
 * missing.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

/**
 * Holds the views of item_survey_question_attachment: the thumbnail of one attached file.
 */
public final class ItemSurveyQuestionAttachmentBinding implements ViewBinding {
  @NonNull
  public final AppCompatImageView image;

  @NonNull
  private final FrameLayout rootView;

  private ItemSurveyQuestionAttachmentBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSurveyQuestionAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSurveyQuestionAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when a parent is given, so the parent only shapes the layout params;
    // attaching happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_survey_question_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSurveyQuestionAttachmentBinding bind(@NonNull View rootView) {
    int id;
    // A single-check form of the labelled block: a missing image breaks out, and the code after
    // the block names R.id.image by its resource name.
    missingId: {
      id = R.id.image;
      AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with ClassCastException, after the image was
      // found.
      return new ItemSurveyQuestionAttachmentBinding((FrameLayout) rootView, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
