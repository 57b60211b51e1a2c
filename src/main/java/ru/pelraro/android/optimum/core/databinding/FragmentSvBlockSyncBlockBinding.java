/*
 * Inflates or wraps the fragment_sv_block_sync_block layout and resolves four required children:
 * the ignore and sync buttons, a progress bar and a text view. bind checks them in a fixed order
 * inside a labelled block. The first one missing breaks out to the shared error, so a returned
 * binding means all four were found.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

/**
 * Holds the message, progress and the sync and ignore buttons of the
 * fragment_sv_block_sync_block layout.
 */
public final class FragmentSvBlockSyncBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonIgnore;

  @NonNull
  public final Button buttonSync;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView textView;

  /**
   * Private; only bind constructs it, and only after every child has been found.
   */
  private FragmentSvBlockSyncBlockBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonIgnore, @NonNull Button buttonSync, @NonNull ProgressBar progress,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.buttonIgnore = buttonIgnore;
    this.buttonSync = buttonSync;
    this.progress = progress;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSvBlockSyncBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSvBlockSyncBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching to the parent is done separately below, so a null parent only fails when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sv_block_sync_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSvBlockSyncBlockBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    // id is updated before each lookup, so after a break it still holds the id that failed. For
    // example, with both buttons present but no progress bar, the message names progress.
    missingId: {
      id = R.id.button_ignore;
      Button buttonIgnore = ViewBindings.findChildViewById(rootView, id);
      if (buttonIgnore == null) {
        break missingId;
      }

      id = R.id.button_sync;
      Button buttonSync = ViewBindings.findChildViewById(rootView, id);
      if (buttonSync == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The root cast happens here, so a root of
      // another type throws ClassCastException.
      return new FragmentSvBlockSyncBlockBinding((LinearLayout) rootView, buttonIgnore, buttonSync,
          progress, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
