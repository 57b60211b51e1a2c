/*
 * Binds the pager_doc_attachments layout, whose root FrameLayout is itself the attachments
 * container, so containerAttachments and getRoot() return the same view. bind does no child lookup
 * and fails only on a null view or a root of another type.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;

public final class PagerDocAttachmentsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerAttachments;

  private PagerDocAttachmentsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerAttachments) {
    this.rootView = rootView;
    this.containerAttachments = containerAttachments;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerDocAttachmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerDocAttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pager_doc_attachments, parent, false);
    // A null parent with attachToParent true makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDocAttachmentsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root itself rather than a child, so no id search is needed here.
    FrameLayout containerAttachments = (FrameLayout) rootView;

    return new PagerDocAttachmentsBinding((FrameLayout) rootView, containerAttachments);
  }
}
