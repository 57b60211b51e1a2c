/*
 * Binds a layout whose root is a single RecyclerView, exposed both as the root and as recycler. No
 * children are looked up.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("ALL")
public final class WidgetClientImagesBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recycler;

  private WidgetClientImagesBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetClientImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetClientImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the RecyclerView itself; attaching afterwards needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.widget_client_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetClientImagesBinding bind(@NonNull View rootView) {
    // The only guard here, since no ID lookup runs; a null root fails with this named
    // NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // recycler is the root itself, so both fields refer to the same view.
    RecyclerView recycler = (RecyclerView) rootView;

    return new WidgetClientImagesBinding((RecyclerView) rootView, recycler);
  }
}
