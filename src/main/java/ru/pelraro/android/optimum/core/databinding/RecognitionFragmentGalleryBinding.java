/*
 * Binds the recognition_fragment_gallery layout, a RelativeLayout holding a help button and a
 * pager. Inflating goes through bind, which requires both ids to be present and fails with a
 * NullPointerException naming the first absent one.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.baseui.view.ExtendedViewPager;
import ru.pelraro.android.optimum.core.R;

public final class RecognitionFragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnHelp;

  @NonNull
  public final ExtendedViewPager viewpager;

  private RecognitionFragmentGalleryBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnHelp, @NonNull ExtendedViewPager viewpager) {
    this.rootView = rootView;
    this.btnHelp = btnHelp;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecognitionFragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecognitionFragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is the layout root rather than the parent.
    View root = inflater.inflate(R.layout.recognition_fragment_gallery, parent, false);
    if (attachToParent) {
      // Manual attach keeps root as the value bind receives.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecognitionFragmentGalleryBinding bind(@NonNull View rootView) {
    int id;
    // Only two lookups: btn_help first, then viewpager, and the first failure decides the reported
    // id.
    missingId: {
      id = R.id.btn_help;
      ImageButton btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.viewpager;
      // The view must be the pager class from the baseui package, or the cast at assignment
      // throws.
      ExtendedViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new RecognitionFragmentGalleryBinding((RelativeLayout) rootView, btnHelp, viewpager);
    }
    // Reached only by a break, with id holding the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
