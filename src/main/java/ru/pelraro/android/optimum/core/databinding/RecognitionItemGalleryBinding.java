/*
 * Binds the recognition_item_gallery layout, giving typed fields for its buttons, image, message
 * texts and a LinearLayout. Both inflate overloads inflate without attaching, optionally add the
 * root to the parent, and then call bind. bind looks up eight ids under the root in a fixed order
 * and builds the binding only if every view exists; otherwise it throws with the name of the first
 * absent id.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.ui.RecognitionGalleryImageView;

public final class RecognitionItemGalleryBinding implements ViewBinding {
  /**
   * Root RelativeLayout of the item, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * buttonDelete and buttonOk are Material FloatingActionButtons, while buttonNext and buttonPrev
   * are plain ImageButtons, so the views in the layout must match these classes.
   */
  @NonNull
  public final FloatingActionButton buttonDelete;

  @NonNull
  public final ImageButton buttonNext;

  @NonNull
  public final FloatingActionButton buttonOk;

  @NonNull
  public final ImageButton buttonPrev;

  @NonNull
  public final LinearLayout descriptionBadQuality;

  /**
   * Custom image view from the recognition ui package; the view under R.id.image must be of this
   * class.
   */
  @NonNull
  public final RecognitionGalleryImageView image;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView title;

  /**
   * Private, so every instance holds views that bind has already found.
   */
  private RecognitionItemGalleryBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton buttonDelete, @NonNull ImageButton buttonNext,
      @NonNull FloatingActionButton buttonOk, @NonNull ImageButton buttonPrev,
      @NonNull LinearLayout descriptionBadQuality, @NonNull RecognitionGalleryImageView image,
      @NonNull TextView textMessage, @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonNext = buttonNext;
    this.buttonOk = buttonOk;
    this.buttonPrev = buttonPrev;
    this.descriptionBadQuality = descriptionBadQuality;
    this.image = image;
    this.textMessage = textMessage;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecognitionItemGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecognitionItemGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the item's own top view. The parent, when non-null,
    // only shapes its layout params.
    View root = inflater.inflate(R.layout.recognition_item_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Whichever overload is used, construction passes through bind's id checks.
    return bind(root);
  }

  @NonNull
  public static RecognitionItemGalleryBinding bind(@NonNull View rootView) {
    int id;
    // Each check stores its id before the lookup, so a break always leaves the failing id behind.
    missingId: {
      id = R.id.button_delete;
      // The first check: if button_delete is missing, the later ids are never looked up.
      FloatingActionButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_next;
      ImageButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.button_ok;
      FloatingActionButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.button_prev;
      ImageButton buttonPrev = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrev == null) {
        break missingId;
      }

      id = R.id.description_bad_quality;
      LinearLayout descriptionBadQuality = ViewBindings.findChildViewById(rootView, id);
      if (descriptionBadQuality == null) {
        break missingId;
      }

      id = R.id.image;
      // findChildViewById searches below the root; its result is cast to
      // RecognitionGalleryImageView on assignment.
      RecognitionGalleryImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root view passed to bind must be a RelativeLayout, or this cast throws even with all
      // children present.
      return new RecognitionItemGalleryBinding((RelativeLayout) rootView, buttonDelete, buttonNext,
          buttonOk, buttonPrev, descriptionBadQuality, image, textMessage, title);
    }
    // getResourceName gives the entry name of the failed id, so the exception message shows which
    // layout view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
